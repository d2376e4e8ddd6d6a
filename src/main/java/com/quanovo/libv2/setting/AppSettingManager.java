/*
 * Wraps a private preferences file named setting_pref with typed getters and setters keyed by the
 * public KEY constants. Every setter commits at once, so a value is on disk when the call returns,
 * and each getter supplies its own default for a missing key.
 */
package com.quanovo.libv2.setting;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettingManager {

    public static final String SETTING_PREF_NAME = "setting_pref";

    public final static String KEY_LAST_ITEM_LIST_NUMBER = "key_last_item_list_number";
    public final static String KEY_CACHE_LAST_FLASH_DATE_IN_LONG = "cache_last_flash_date_in_long";
    public final static String KEY_COOKIE = "key_cookie";
    public final static String KEY_IS_ENABLE_PUSH_MESSAGE = "is_enable_push_message";
    public final static String KEY_IS_ENABLE_PUSH_VIBRATE = "is_enable_push_vibrate";
    public final static String KEY_DONE_ID = "key_done_id";
    public final static String KEY_REGISTRATIOIN_ID = "registrationId";
    
    private final SharedPreferences mPref;

    public AppSettingManager(Context context) {
        mPref = context.getSharedPreferences(SETTING_PREF_NAME, Context.MODE_PRIVATE);
    }
    
    public void setString(String key, String value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    /**
     * A missing key reads as an empty string, so this cannot tell a missing key from a stored
     * empty one; contains does that.
     */
    public String getString(String key) {
        return mPref.getString(key, "");
    }
    
    public String getString(String key, String defaultString) {
        return mPref.getString(key, defaultString);
    }
    
    /**
     * Default for getInt and getLong when the key is missing, so a stored -1 cannot be told apart
     * from no value.
     */
    public static final int EMPTY_VALUE = -1;
    public void setInt(String key, int value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public int getInt(String key) {
        return mPref.getInt(key, EMPTY_VALUE);
    }
    /**
     * Lets the caller pick the default when -1 could be a real stored value.
     */
    public int getIntWithDefault(String key, int defaultInt) {
        return mPref.getInt(key, defaultInt);
    }
    
    public void setLong(String key, long value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    public long getLong(String key) {
        return mPref.getLong(key, (long) EMPTY_VALUE);
    }
    
    public void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    
    public boolean getBoolean(String key) {
        // Missing keys read as false.
        return mPref.getBoolean(key, false);
    }
    
    public boolean contains(String key) {
    	return mPref.contains(key);
    }
}
