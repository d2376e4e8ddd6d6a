/*
 * Keeps one Twitter access token and secret in a private preferences file named twitter_pref.
 * EverforthAndroidTwitterLogin reads the pair to skip the web sign-in and writes it after a
 * sign-in succeeds.
 */
package com.quanovo.libv2.sns;

import android.content.Context;
import android.content.SharedPreferences;

public class TwitterAccessTokenManager {
    private final SharedPreferences mPref;
    public static final String TWITTER_PREF_NAME = "twitter_pref";
    public static final String PREF_TWITTER_ACCESS_TOKEN = "pref_twitter_access_token";
    public static final String PREF_TWITTER_ACCESS_SECRET = "pref_twitter_access_secret";
    
    public TwitterAccessTokenManager(Context context) {
        mPref = context.getSharedPreferences(TWITTER_PREF_NAME, Context.MODE_PRIVATE);
    }
    
    public boolean hasAccessToken() {
        // Only the token decides; the secret is not checked.
        return !"".equals(mPref.getString(PREF_TWITTER_ACCESS_TOKEN, ""));
    }
    
    public String getAccessToken() {
        return mPref.getString(PREF_TWITTER_ACCESS_TOKEN, "");
    }
    
    public String getAccessSecret() {
        return mPref.getString(PREF_TWITTER_ACCESS_SECRET, "");
    }
    
    public void updateAccessTokenPair(String token, String secret) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_TWITTER_ACCESS_TOKEN, token);
        editor.putString(PREF_TWITTER_ACCESS_SECRET, secret);
        // Both values are written in one commit, so they are stored together.
        editor.commit();
    }
    
    public void clearAccessToken() {
        SharedPreferences.Editor editor = mPref.edit();
        // Clears every key in the twitter_pref file, not only these two.
        editor.clear();
        editor.commit();
    }
}
