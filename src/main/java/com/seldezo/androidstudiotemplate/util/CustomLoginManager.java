/*
 * Keeps one process-wide login helper that stores the member account ID and password in app
 * settings and sends a login request through CustomAsyncHttpClient. extraLogin saves the
 * credentials first and then sends the request; a failed request clears them again. isExtraLogin
 * treats the user as logged in exactly when both stored values are non-empty. The context of the
 * first non-null getInstance call supplies the settings and HTTP client, and is kept as the top
 * activity when it is one.
 */
package com.seldezo.androidstudiotemplate.util;

import android.content.Context;

import com.seldezo.androidstudiotemplate.TopActivity;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.Log;

public class CustomLoginManager
{
    private static String TAG = CustomLoginManager.class.getSimpleName();

    public static final String UTF_8 = "UTF-8";

    private static CustomLoginManager instance;
    private AppSettingManager mSetting;
    private static TopActivity mTopActivity;
    private CustomAsyncHttpClient mCustomAsyncHttpClient;

    /**
     * Settings keys for the stored credentials; an empty string in either one counts as logged
     * out.
     */
    public static final String PREF_CUSTOMASYNCHTTPCLIENT_MEMBERS_ACCOUNT_ID = "pref_customasynchttpclient_members_account_id";
    public static final String PREF_CUSTOMASYNCHTTPCLIENT_MEMBERS_PASSWORD = "pref_customasynchttpclient_members_password";

    private String mStringUserData = "";
    /**
     * Changed only through setmUserData; the login callbacks pass their result to the listener
     * without storing it here.
     */
    private ExtraServerTransportModel mUserData;

    public ExtraServerTransportModel getmUserData() {
        return mUserData;
    }

    public void setmUserData(ExtraServerTransportModel mUserData) {
        this.mUserData = mUserData;
    }

    /**
     * getInstance only calls this with a non-null context; with a null one, every field would stay
     * null.
     */
    private CustomLoginManager(Context context)
    {
        if(context == null)
        {
            Log.d(TAG, "Contextを設定してください");
            return;
        }

        mSetting = new AppSettingManager(context);
        mCustomAsyncHttpClient = CustomAsyncHttpClient.getInstance(context);

        // A context that is not a TopActivity throws ClassCastException, which is caught and
        // leaves mTopActivity as it was.
        try {
            mTopActivity = (TopActivity) context;
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Creates the instance on the first call with a non-null context, and later contexts are
     * ignored. A null context skips creation and returns the existing instance, which is null if
     * none was made yet.
     */
    public static CustomLoginManager getInstance(Context context)
    {
        if(context != null)
        {
            synchronized (CustomLoginManager.class)
            {
                if (instance == null)
                {
                    instance = null;
                    instance = new CustomLoginManager(context);
                }
            }
        }
        return instance;
    }

    public void extraLogin(Context context, String accountId, String password, final OnExtraLoginListener elLisner)
    {
        if(context == null)
        {
            Log.d(TAG, "Contextを設定してください");
            return;
        }

        // The credentials are written before the request is sent, so isExtraLogin reports true
        // while the request is pending.
        mSetting.setString(PREF_CUSTOMASYNCHTTPCLIENT_MEMBERS_ACCOUNT_ID, accountId);
        mSetting.setString(PREF_CUSTOMASYNCHTTPCLIENT_MEMBERS_PASSWORD, password);

        mCustomAsyncHttpClient.requestLogin(mSetting, new CustomAsyncHttpClient.CustomAsyncHttpListenerForLogin() {

            @Override
            public void onAsyncHttpListenerForLoginFailure(int statusCode) {
                Log.d(TAG, "ユーザ情報取得（API）：通信失敗");

                // The listener hears of the failure before the stored credentials are cleared, so
                // isExtraLogin still returns true inside onCustomLoginFail.
                elLisner.onCustomLoginFail(statusCode);

                extraLogout();
            }

            @Override
            public void onAsyncHttpListenerForLoginSuccess(int statusCode, ExtraServerTransportModel extraServerTransportModel) {
                Log.d(TAG, "ユーザ情報取得（API）：通信成功");

                elLisner.onCustomLoginSuccess(statusCode, extraServerTransportModel);
            }
        });
    }

    /**
     * Writing empty strings instead of removing the keys is enough to make isExtraLogin return
     * false.
     */
    public void extraLogout()
    {
        mSetting.setString(PREF_CUSTOMASYNCHTTPCLIENT_MEMBERS_ACCOUNT_ID, "");
        mSetting.setString(PREF_CUSTOMASYNCHTTPCLIENT_MEMBERS_PASSWORD, "");
    }

    public boolean isExtraLogin()
    {
        boolean isLogin = false;

        String memberId = mSetting.getString(PREF_CUSTOMASYNCHTTPCLIENT_MEMBERS_ACCOUNT_ID);
        String password = mSetting.getString(PREF_CUSTOMASYNCHTTPCLIENT_MEMBERS_PASSWORD);

        if((memberId != null) && (0 != memberId.length())
                && (password != null) && (0 != password.length()))
        {
            isLogin = true;
        }
        else
        {
            isLogin = false;
        }

        return isLogin;
    }

    public interface OnExtraLoginListener
    {
        void onCustomLoginSuccess(int statusCode, ExtraServerTransportModel extraServerTransportModel);
        void onCustomLoginFail(int statusCode);
    }
}
