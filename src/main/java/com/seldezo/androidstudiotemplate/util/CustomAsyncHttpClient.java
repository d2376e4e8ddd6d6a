/*
 * Keeps one shared wrapper around an async HTTP client and uses it to log a customer in.
 * getInstance builds the wrapper from the first non-null Context, and the client's cookies persist
 * through that Context. requestLogin reads the stored account id and password and passes the
 * password through EncryptionUtil.encrypt. It then posts both as JSON and decodes a JSON object
 * reply into ExtraServerTransportModel. Every failure path reports -1 to the listener, and success
 * reports 0.
 */
package com.seldezo.androidstudiotemplate.util;

import android.content.Context;
import android.util.Log;

import com.quanovo.libv2.setting.AppSettingManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import net.arnx.jsonic.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomAsyncHttpClient {
    private static final String TAG = "CustomAsyncHttpClient";

    /**
     * 事業オーナー
     */

    private static final String API_BASE_URL = "https://www.brand-store.example";

    private static final String API_BASE_URL_COMMON = "http://www.brand-store.example";

    /**
     * ユーザー情報取得APIのコマンド
     */
    private static final String API_USER_LOGIN_COMMAND = "/services/posapi/apcloud_cusinfo.aspx";
    
    /**
     * Both fields stay null when the constructor gets a null Context, and requestLogin checks
     * mContext to catch that case.
     */
    private Context mContext;
    private AsyncHttpClient mAsyncHttpClient = null;

    /**
     * インスタンス
     */
    private static CustomAsyncHttpClient instance = null;

    /**
     * 有効期限（ミリ秒）
     */
    private static final long EFFECTIVE_TIME = 5 * 60 * 1000;

    private CustomAsyncHttpClient(final Context context) {
        if (context == null) {
            Log.d(TAG, "Contextを設定してください");
            return;
        }
        mAsyncHttpClient = new AsyncHttpClient();
        this.mContext = context;
        // PersistentCookieStore saves cookies on the device, so cookies set by the login response
        // are sent again on later requests, even after the app restarts.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        mAsyncHttpClient.setCookieStore(myCookieStore);
    }

    /**
     * A null Context never creates an instance; it returns whatever exists, which may be null. The
     * first non-null call builds the instance under the class lock, and later Contexts are
     * ignored.
     */
    public static CustomAsyncHttpClient getInstance(final Context context) {
        if (context == null) {
            return instance;
        }
        synchronized (CustomAsyncHttpClient.class) {
            if (instance == null) {
                instance = null;
                instance = new CustomAsyncHttpClient(context);
            }
            return instance;
        }
    }

    /**
     * お客様IDベースのログイン（認証）機能をリクエストする
     * @param appSetting アプリ内部データを永続化する機能
     * @param listener リスナー
     */
    public void requestLogin(final AppSettingManager appSetting, final CustomAsyncHttpListenerForLogin listener){
        // Memberユーザーを認証して、お客様IDを取得する
        String userId = appSetting.getString("pref_customasynchttpclient_members_account_id");
        String unHashToken = appSetting.getString("pref_customasynchttpclient_members_password");
        // Only this transformed value is put in the request; the stored plain value is never sent.
        String hashToken = EncryptionUtil.encrypt(unHashToken);

        // JSONデータのエンコーディング
        StringEntity params = null;
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put( "uid", userId );
            jsonParams.put( "pwd", hashToken );

            // If building the JSON throws, params stays null and the check below reports failure
            // without sending anything.
            params = new StringEntity(jsonParams.toString(), "utf-8");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // This failure is reported synchronously on the caller's thread, before any network work.
        if(mContext == null || params == null) {
            listener.onAsyncHttpListenerForLoginFailure(-1);
        }
        else {
            // The body goes to the HTTPS base URL with an application/json content type.
            mAsyncHttpClient.post(mContext, API_BASE_URL  + API_USER_LOGIN_COMMAND ,
                    params,
                    "application/json", new JsonHttpResponseHandler() {
                // The three onFailure overloads cover an error body parsed as an object, left as a
                // raw string, or parsed as an array. All three report -1 to the listener.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d(TAG, "ユーザー情報取得（API）：通信失敗");
                    listener.onAsyncHttpListenerForLoginFailure(-1);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.d(TAG, "ユーザー情報取得（API）：通信失敗");
                    listener.onAsyncHttpListenerForLoginFailure(-1);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d(TAG, "ユーザー情報取得（API）：通信失敗");
                    listener.onAsyncHttpListenerForLoginFailure(-1);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d(TAG, "ユーザー情報取得（API）：通信成功");
                    // A success callback with no parsed object is still treated as a failure.
                    if(response == null) {
                        listener.onAsyncHttpListenerForLoginFailure(-1);
                        return;
                    }
                    else {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            Log.d("", "");
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The decode runs outside the try. Any exception it throws leaves this
                        // callback without reaching either listener method.
                        ExtraServerTransportModel extraServerTransportModel
                                = JSON.decode(response.toString(), ExtraServerTransportModel.class);
                        listener.onAsyncHttpListenerForLoginSuccess(0, extraServerTransportModel);
                    }
                }
            } );
        }
    }

    /**
     * Its methods take org.apache.http.Header, not the cz.msebera Header used by the handler
     * above.
     */
    public interface CustomOnLoadListener {
        void onloadSuccess(int statusCode, int headersSize, org.apache.http.Header[] headers, byte[] responseBody);

        void onloadFail(int statusCode, int headersSize, org.apache.http.Header[] headers, byte[] responseBody);
    }

    public interface CustomAsyncHttpListenerForLogin {
        /**
         * 通信成功時に呼ばれる。resultCodeは0
         * @param extraServerTransportModel レスポンスをデコードしたデータ
         */
        void onAsyncHttpListenerForLoginSuccess(int resultCode, ExtraServerTransportModel extraServerTransportModel);

        /**
         * requestLogin passes -1 here for every failure: a local setup error, a network or HTTP
         * error, and a null response.
         */
        void onAsyncHttpListenerForLoginFailure(int errorCode);
    }

    public interface OnAuthListener {
        void onAuthSuccess(int authResult, String sessionToken);
        void onAuthFail(int errResult);
    }

    /**
     * Has the same shape as CustomAsyncHttpListenerForLogin: a result code with the decoded model
     * on success, or an error code on failure.
     */
    public interface OnExtraLoginListener {
        void onCustomLoginSuccess(int resultCode, ExtraServerTransportModel extraServerTransportModel);

        void onCustomLoginFail(int errorCode);
    }
}
