/*
 * Persists OAuth 2.0 token data and a device UUID in a private preferences file, and keeps the
 * latest values in memory as an OAuthStatusHolder. A single instance is created on the first
 * getInstance call. Its constructor loads the stored values and, when no UUID exists yet,
 * generates one and saves it with the need-to-register status. set writes a holder to storage and
 * makes it the cached one that get returns, while the three login checks read the status straight
 * from storage.
 */
package com.quanovo.libv2.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanovo.libv2.net.OAuthStatusHolder;

import java.util.UUID;

public class EverforthOAuth20StatusManager {
    
    /**
     * Created lazily by getInstance and kept for the process; later calls return it whatever
     * context they pass.
     */
    private static EverforthOAuth20StatusManager sInstance = null;
    private static final String EVERFORTH_AUTH_PREF_NAME = "everforth_auth_pref";
    private final SharedPreferences mPref;
    private OAuthStatusHolder mStatus;
    
    private static final String PREF_ACCESS_TOKEN = "pref_aceess_token";
    private static final String PREF_TOKEN_TYPE = "pref_token_type";
    private static final String PREF_EXPIRES_IN = "pref_expires_in";
    private static final String PREF_REFRESH_TOKEN = "pref_refresh_token";
    
    private static final String PREF_UUID = "pref_uuid";

    private static final String PREF_AUTH_STATUS = "pref_auth_status";
    public static final String PREF_AUTH_STATUS_LOGINED = "pref_auth_status_logined"; //　ユーザが認証しているとき
    public static final String PREF_AUTH_STATUS_NEED_TO_REGIST = "pref_auth_status_need_to_regist"; //  UUIDがサーバ側に登録されていない状態
    public static final String PREF_AUTH_STATUS_UUID = "pref_auth_status_uuid"; //  UUID認証状態

    private static final String PREF_EXPIRES_IN_UTC = "pref_expires_in_utc";

    private EverforthOAuth20StatusManager(Context context) {
        mPref = context.getSharedPreferences(EVERFORTH_AUTH_PREF_NAME, Context.MODE_PRIVATE);
        // load may call set, which assigns mStatus too; the assignment here then stores the same
        // holder.
        mStatus = load();
    }

    public static EverforthOAuth20StatusManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EverforthOAuth20StatusManager(context);
        }
        return sInstance;
    }

    private OAuthStatusHolder load() {
        OAuthStatusHolder OAuth20 = new OAuthStatusHolder();
        OAuth20.access_token = mPref.getString(PREF_ACCESS_TOKEN, "");
        OAuth20.token_type = mPref.getString(PREF_TOKEN_TYPE, "");
        OAuth20.expires_in = mPref.getString(PREF_EXPIRES_IN, "");
        OAuth20.refresh_token = mPref.getString(PREF_REFRESH_TOKEN, "");
        OAuth20.uuid = mPref.getString(PREF_UUID, "");
        OAuth20.auth_status = mPref.getString(PREF_AUTH_STATUS, "");
        // 0 means no expiry time has been stored.
        OAuth20.expires_in_utc = mPref.getLong(PREF_EXPIRES_IN_UTC, 0);
        // On first run, or after storage is cleared, a new random UUID is created and saved at
        // once, so later loads return the same UUID.
        if ("".equals(OAuth20.uuid)) {
            OAuth20.uuid = UUID.randomUUID().toString();
            OAuth20.auth_status = PREF_AUTH_STATUS_NEED_TO_REGIST;
            set(OAuth20);
        }
        return OAuth20;
    }

    //　UUIDだけが残った状態で値をリセットする
    public void reset() {
        OAuthStatusHolder OAuth20 = new OAuthStatusHolder();
        // Keeps the stored UUID. The remaining fields hold whatever a new OAuthStatusHolder has by
        // default, and set writes them over the stored tokens.
        OAuth20.uuid = mPref.getString(PREF_UUID, "");
        OAuth20.auth_status = PREF_AUTH_STATUS_NEED_TO_REGIST;
        set(OAuth20);
    }
    
    // OAuth認証にて取得したトークン情報をセットする。
    public void set(OAuthStatusHolder OAuth20) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_ACCESS_TOKEN, OAuth20.access_token);
        editor.putString(PREF_TOKEN_TYPE, OAuth20.token_type);
        editor.putString(PREF_EXPIRES_IN, OAuth20.expires_in);
        editor.putString(PREF_REFRESH_TOKEN, OAuth20.refresh_token);
        editor.putString(PREF_UUID, OAuth20.uuid);
        editor.putString(PREF_AUTH_STATUS, OAuth20.auth_status);
        // The absolute expiry is recomputed from the current time on every set with a non-empty
        // expires_in, so setting the same holder again moves the expiry later. With an empty
        // expires_in, the previously stored expiry is left in storage.
        if (!"".equals(OAuth20.expires_in)) {
            OAuth20.expires_in_utc = calcExpiresInUTCLong(OAuth20.expires_in);
            editor.putLong(PREF_EXPIRES_IN_UTC, OAuth20.expires_in_utc);
        }
        editor.commit();
        // The passed holder itself becomes the cached status, and its expires_in_utc field is
        // updated in place.
        mStatus = OAuth20;
    }

    public OAuthStatusHolder get() {
        return mStatus;
    }

    /**
     * Returns an absolute time in epoch milliseconds, or 0 for an empty string.
     */
    public static long calcExpiresInUTCLong(final String expires_in) {
        if ("".equals(expires_in)) return 0;
        // expires_in is in seconds and is added to the current time in milliseconds, e.g. "3600"
        // at time T gives T+3600000; a non-numeric string throws NumberFormatException.
        return Long.valueOf(expires_in) * 1000L + System.currentTimeMillis();
    }
    
    public boolean isNotLogined() {
        // A missing status key counts as need-to-register, so before anything is stored this
        // returns true and the other two checks return false; all three read storage, not the
        // cached holder.
        return PREF_AUTH_STATUS_NEED_TO_REGIST.equals(mPref.getString(PREF_AUTH_STATUS, PREF_AUTH_STATUS_NEED_TO_REGIST));
    }
    
    public boolean isLoginedByUUID() {
        return PREF_AUTH_STATUS_UUID.equals(mPref.getString(PREF_AUTH_STATUS, PREF_AUTH_STATUS_NEED_TO_REGIST));
    }

    public boolean isLoginedByUsernameAndPassword() {
        return PREF_AUTH_STATUS_LOGINED.equals(mPref.getString(PREF_AUTH_STATUS, PREF_AUTH_STATUS_NEED_TO_REGIST));
    }

}
