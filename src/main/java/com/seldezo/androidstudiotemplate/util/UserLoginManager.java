/*
 * Keeps one shared helper that signs a user in, signs out or unregisters through the JSON client,
 * with an optional modal spinner while each request runs. Each public call stores its caller's
 * listener and spinner in fields and starts the request. One of three callback objects built in
 * the constructor later dismisses the spinner, refreshes the push token on success and passes the
 * outcome on. Because those fields are shared, a newer call replaces the listener and dialog of
 * one still in flight. Package name and version are read once at construction for the push-token
 * request.
 */
package com.seldezo.androidstudiotemplate.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.R;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.model.OAuthResponseModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.setting.EverforthOAuth20StatusManager;
import com.quanovo.libv2.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginManager {
    private static String TAG = "UserLoginManager";

    /**
     * Created lazily by getInstance under the class lock and then reused by every later call.
     */
    private static UserLoginManager instance = null;

    private EverforthOAuth20StatusManager oAuth;
    private JsonCacheManager mClient;
    private AppSettingManager mSetting;
    private RequestPoolManager mRPM;

    /**
     * Shared by login, logout and unregister: each call replaces it, and whichever callback fires
     * dismisses and clears the current one.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Credentials of the last login request, kept so that a repeat login with the same pair while
     * signed in succeeds without a network call.
     */
    private String mUsername = "";

    private String mPassword = "";

    /**
     * Each is set by the latest matching call and read by the callbacks; null means the outcome is
     * not reported.
     */
    private OnLoginListener mLoginListener;
    private OnLogoutListener mLogoutListener;
    private OnUnregisterListener mUnregisterListener;
    private JsonCacheManager.OnLoadListener<OAuthResponseModel> mOauthLoginListener;
    private FailOverOnLoadListener<BaseCacheModel> mOauthLogoutListener;
    private FailOverOnLoadListener<BaseCacheModel> mOauthUnregisterListener;

    private String app_name = null;
    private String app_version = null;
    /**
     * Part of the version name after the first dash, or production; see getAppInfo.
     */
    private String app_status = null;

    public interface OnLoginListener {
        public void onFirstLoginSuccess(int i);
        public void onFirstLoginFail(int i);
        public void onLoginSuccess();
        public void onLoginFail();
    }

    public interface OnLogoutListener {
        public void onLogoutSuccess();
        public void onLogoutFail();
    }

    public interface OnUnregisterListener {
        public void onUnregisterSuccess();
        public void onUnregisterFail();
    }

    /**
     * A null context never creates the instance, so a null first call returns null; once one
     * exists, later calls may pass null and still get it.
     */
    public static UserLoginManager getInstance(Context context) {
        if (context != null) {
            synchronized (UserLoginManager.class) {
                if (instance == null) {
                    instance = null;
                    instance = new UserLoginManager(
                            context
                    );
                }
            }
        }

        return instance;
    }

    private UserLoginManager(Context context) {

        // The client is built before the request pool, which receives it, and the logout and
        // unregister callbacks also get it for their base-class failure handling.
        oAuth = EverforthOAuth20StatusManager.getInstance(context);
        mClient = JsonCacheManagerBuilder.build (context);
        mRPM = RequestPoolManager.getInstance(context, mClient);
        mSetting = new AppSettingManager(context);
        // Fills app_name, app_version and app_status before any callback can reach
        // updatePushToken.
        getAppInfo(context);

        mOauthLoginListener = new JsonCacheManager.OnLoadListener<OAuthResponseModel>() {
            @Override
            public void onLoad(String url, OAuthResponseModel model) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // Registers the device push token for the new session before the caller hears of
                // success.
                updatePushToken();

                if (mLoginListener != null)
                    mLoginListener.onFirstLoginSuccess(0);
            }

            @Override
            public void onFailAccess(String url, String body, int status_code, boolean fromCache) {
                JSONObject obj = null;
                // Error bodies may carry a JSON payload after a literal marker; the text taken
                // runs from just after it to the first closing double brace.
                int start = body != null ? body.indexOf("body:") : -1;
                if (start >= 0) {
                    String s = body.substring(start + 5); // length of string "body:"
                    // Example: for 'x body:{"a":{"b":1}} y', s is '{"a":{"b":1}} y' and x is
                    // '{"a":{"b":1}}'. With no double brace, indexOf gives -1, the cut keeps one
                    // character, parsing fails and only a stack trace is printed.
                    String x = s.substring(0, Math.min(s.length(), s.indexOf("}}") + 2));
                    try {
                        obj = new JSONObject (x);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (obj != null) {
                    try {
                        obj.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The spinner is cleared whatever the parse gave, and the caller gets the fixed
                // code 99, not the HTTP status.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                if (mLoginListener != null)
                    mLoginListener.onFirstLoginFail(99);
            }
        };

        mOauthLogoutListener = new FailOverOnLoadListener<BaseCacheModel>(
                context, mClient
        ) {
            @Override
            public void onLoad(String url, BaseCacheModel model) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                updatePushToken();

                if (mLogoutListener != null)
                    mLogoutListener.onLogoutSuccess();
            }

            @Override
            public void onFailAccess(String url, String body, int status_code, boolean fromCache) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // With no listener set, the failure goes to the base class instead of being
                // dropped.
                if (mLogoutListener != null)
                    mLogoutListener.onLogoutFail();
                else
                    super.onFailAccess(url, body, status_code, fromCache);
            }
        };

        mOauthUnregisterListener = new FailOverOnLoadListener<BaseCacheModel>(
                context, mClient
        ) {
            @Override
            public void onLoad(String url, BaseCacheModel model) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // The push token is refreshed after unregister just as after login and logout.
                updatePushToken();

                if (mUnregisterListener != null)
                    mUnregisterListener.onUnregisterSuccess();
            }

            @Override
            public void onFailAccess(String url, String body, int status_code, boolean fromCache) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // Same fallback as logout: the base class handles the failure only when no
                // listener is set.
                if (mUnregisterListener != null)
                    mUnregisterListener.onUnregisterFail();
                else
                    super.onFailAccess(url, body, status_code, fromCache);
            }
        };
    }

    public void login(
            final Context context,
            final String username,
            final String password) {
        // Silent login: no spinner and no listener, so the outcome is never reported.
        login(context, username, password, false, null);
    }

    public void login(
            final Context context,
            final String username,
            final String password,
            OnLoginListener loginListener) {
        // This overload always shows the spinner.
        login(context, username, password, true, loginListener);
    }

    public void login(
            final Context context,
            final String username,
            final String password,
            final boolean progressEnabled,
            OnLoginListener loginListener) {
        // Without a context no spinner can be built, so the call is ignored and no listener fires.
        if (context == null) {
            return;
        }

        // Already signed in: the same credentials succeed at once through onLoginSuccess, while
        // different ones force a logout first.
        if (isLogin()) {
            if (mUsername.equals(username)
                    && mPassword.equals(password)) {
                // second login success

                if (loginListener != null)
                    loginListener.onLoginSuccess();

                return;
            }

            logout(new OnLogoutListener() {
                @Override
                public void onLogoutSuccess() {
                    // Runs the whole login again once the old session has ended; the credentials
                    // and listener are stored only when a call reaches the request path below.
                    login(context, username, password, progressEnabled, loginListener);
                }

                @Override
                public void onLogoutFail() {
                    // This reports to loginListener passed to this call.
                    if (loginListener != null)
                        loginListener.onLoginFail();
                }
            });


            return;
        }

        // Stored before the request returns, so they hold the attempted pair even if the login
        // then fails.
        mUsername = username;
        mPassword = password;

        mLoginListener = loginListener;

        if (context != null && progressEnabled) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(context.getResources().getString(R.string.login_label));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot close it while the request runs; only the
            // callbacks dismiss it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        } else {
            mProgressDialog = null;
        }

        // Form fields of the login request; ostype is fixed to android.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("username", username);
        parameters.put("password", password);
        parameters.put("ostype", "android");

        mClient.requestLogin(
                OAuthResponseModel.class,
                parameters,
                mOauthLoginListener
        );

    }

    public void logout(OnLogoutListener logoutListener) {
        // No context means no spinner.
        logout(null, false, logoutListener);
    }

    public void logout(Context context, OnLogoutListener logoutListener) {
        logout(context, true, logoutListener);
    }

    public void logout(Context context,
                       boolean showProgress,
                       OnLogoutListener logoutListener) {
        // When not signed in there is nothing to end, so success is reported at once and no
        // request is sent.
        if (isLogin()) {
            if (context != null && showProgress) {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setMessage(context.getResources().getString(R.string.logout_label));
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            } else {
                mProgressDialog = null;
            }

            // Stored before sending so the callback finds the caller's listener.
            mLogoutListener = logoutListener;

            mClient.requestLogout(
                    BaseCacheModel.class,
                    mOauthLogoutListener
            );
        } else {
            if (logoutListener != null) {
                logoutListener.onLogoutSuccess();
            }
        }
    }

    public void unregister(OnUnregisterListener unregisterListener) {
        unregister(null, false, unregisterListener);
    }

    public void unregister(Context context, OnUnregisterListener unregisterListener) {
        unregister(context, true, unregisterListener);
    }

    public void unregister(Context context,
                           boolean showProgress,
                           OnUnregisterListener unregisterListener) {
        // Unregister needs an active session; without one it reports success at once, like logout.
        if (isLogin()) {
            if (context != null && showProgress) {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setMessage(context.getResources().getString(R.string.unregister_label));
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            } else {
                mProgressDialog = null;
            }

            mUnregisterListener = unregisterListener;
            mClient.requestUnregister(BaseCacheModel.class, mOauthUnregisterListener);
        } else {
            if (unregisterListener != null) {
                unregisterListener.onUnregisterSuccess();
            }
        }
    }

    public boolean isLogin() {
        // True only while the status manager reports a session from username and password.
        return oAuth != null && oAuth.isLoginedByUsernameAndPassword();
    }

    public String getUuid() {
        String uuid = null;
        if (oAuth != null) {
            // Null when the manager is absent; otherwise the uuid of its current state.
            uuid = oAuth.get().uuid;
        }
        return uuid;
    }

    public void getAppInfo(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            app_name = context.getPackageName();
            app_version = packageInfo.versionName;

            // Example: versionName 1.4-staging splits into 1.4 and staging, so app_status is
            // staging; 1.4 alone, or 1.4- whose trailing empty part split drops, gives production.
            String[] split_app_status = app_version.split("-");
            if (split_app_status != null && split_app_status.length >=2 && !"".equals(split_app_status[1])) {
                app_status = split_app_status[1];
            } else
                app_status = "production";

        } catch (PackageManager.NameNotFoundException e) {
            // On this failure the three fields keep their earlier values, null on first
            // construction, and updatePushToken sends them as they are.
            e.printStackTrace();
        }

    }

    public void updatePushToken () {

        // Uses the stored registration id; when there is none yet, nothing is sent.
        String id = mSetting.getString("registrationId");
        if (null != id && id.length() > 0) {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("pushtoken", id);

            parameters.put("app_name", app_name);
            parameters.put("app_version", app_version);
            parameters.put("app_status", app_status);

            Log.d(TAG, "url:" + AppConfig.getURLUpdatePushTokenForPOST());
            // Queued through the request pool rather than sent directly; the URL comes from
            // AppConfig.
            mRPM.addRequest( AppConfig.getURLUpdatePushTokenForPOST(),
                    "POST",
                    parameters);
        }
    }


}
