/*
 * Signs a user in to Twitter with the jtwitter library and hands subclasses a ready Twitter
 * client. openSession reuses an access token pair already saved in the twitter preferences.
 * Otherwise it opens a full-screen dialog whose web view shows the authorization page. When the
 * web view starts loading the callback URL, the verifier from that URL is exchanged for a token
 * pair on a background thread; the pair is then saved and onSuccess receives the client. A missing
 * verifier or a failed fetch of the authorization URL goes to onFail. The sign-in path builds a
 * Dialog and a no-argument Handler, so it needs a thread with a Looper.
 */
package com.quanovo.libv2.sns;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quanovo.libv2.util.Log;

import java.net.URI;

import com.seldezo.androidstudiotemplate.R;

import winterwell.jtwitter.OAuthSignpostClient;
import winterwell.jtwitter.Twitter;

/**
 * <p></p>
 * 
 * jtwitterを使用してTwitter認証を実装する。<br>
 * WebViewClientのonPageStarted内でコールバック処理を実現する。<br>
 * 
 */
public abstract class EverforthAndroidTwitterLogin extends TwitterAccessTokenManager {

    /**
     * A separate manager over the same twitter preferences file; every token read and write in
     * this class goes through it rather than the inherited methods.
     */
    private final TwitterAccessTokenManager mManager;
    private static final String TAG = "EverforthAndroidTwitterLogin";
    private final Activity mContext;
    /**
     * Replaced on each openSession call. The web view callback and background tasks read the
     * field, so they use the client made by the latest call.
     */
    private OAuthSignpostClient mClient;
    private final String mConsumerKey;
    private final String mConsumerSecret;
    private final String mCallbackUrl;

    /**
     * An empty message means no toast is shown before the authorization page loads.
     */
    private String mAuthoriseMessage = "";

    public EverforthAndroidTwitterLogin(Activity context, String consumerKey,
            String consumerSecret, String callbackUrl) {
        super(context);
        mContext = context;
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
        mCallbackUrl = callbackUrl;
        mManager = new TwitterAccessTokenManager(context);
    }

    public void setAuthoriseMessage(String authoriseMessage) {
        mAuthoriseMessage = authoriseMessage;
    }

    public void openSession() {

        Log.i("jtwitter", "TwitterAuth run!");

        // Only the access token is checked; a missing secret reads as an empty string.
        if (mManager.hasAccessToken()) {
            // 保存済みのアクセストークンを使用する
            final String token = mManager.getAccessToken();
            final String secret = mManager.getAccessSecret();
            mClient = new OAuthSignpostClient(mConsumerKey, mConsumerSecret, token, secret);
            Twitter xtwitter = new Twitter(null, mClient);
            // With a saved pair, onSuccess runs at once on the calling thread, with no dialog and
            // no network call.
            onSuccess(xtwitter);
        } else {
            getNewAccessTokenPair();
        };
    }

    private void getNewAccessTokenPair() {
        // The three-argument client carries the callback URL that the authorization page redirects
        // to once the user decides.
        mClient = new OAuthSignpostClient(mConsumerKey, mConsumerSecret, mCallbackUrl);
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_twitter_login);

        final ProgressBar progress = (ProgressBar) dialog
                .findViewById(R.id.dialog_twitter_login_progressbar);
        progress.setVisibility(ProgressBar.VISIBLE);

        final WebView webview = (WebView) dialog
                .findViewById(R.id.dialog_twitter_login_webview);
        webview.setBackgroundColor(Color.BLACK);
        // The web view stays hidden, with only the progress bar showing, until the authorization
        // URL has been fetched and loaded.
        webview.setVisibility(WebView.GONE);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("jtwitter", "url: " + url);
                progress.setVisibility(ProgressBar.VISIBLE);
                //　コールバックによる処理なので、Callbackのコンテンツ画面が表示される前にonPageStartで処理を実行させる
                if (url.contains(mCallbackUrl)) {
                    // The test above is a substring match, so a callback URL carrying a query
                    // string still matches; the verifier is read from that query.
                    Uri uri = Uri.parse(url);
                    final String verifier = uri.getQueryParameter("oauth_verifier");

                    //　OAuth認証としては拒否された場合
                    if (verifier == null) {
                        Log.i("jtwitter", "Auth-fail: " + url);
                        // On denial the dialog is closed, and onFail gets an Exception whose
                        // message is the callback URL.
                        dialog.dismiss();
                        onFail(new Exception(url));
                        return;
                    }
                    // The verifier must be set on the client before getAccessToken, which
                    // exchanges it for the token pair.
                    mClient.setAuthorizationCode(verifier);
                    // Exchanging the verifier for the access token is a network call: it runs on a
                    // background thread and the result is handled on the UI thread.
                    new AsyncTask<Void, Void, String[]>() {
                        @Override
                        protected String[] doInBackground(Void... params) {
                            return mClient.getAccessToken();
                        }

                        @Override
                        protected void onPostExecute(String[] accessPair) {
                            // Index 0 is the token and index 1 the secret; saving them lets the
                            // next openSession skip the web flow.
                            mManager.updateAccessTokenPair(accessPair[0], accessPair[1]);

                            final Twitter xtwitter = new Twitter(null, mClient);
                            Log.i("jtwitter", "Authorised :)");
                            dialog.dismiss();
                            onSuccess(xtwitter);
                        }
                    }.execute();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("jtwitter", "url finished: " + url);
                // The bar is hidden on every finished load and shown again on every started one,
                // so it tracks each page of the flow.
                progress.setVisibility(ProgressBar.INVISIBLE);
            }
        });

        webview.requestFocus(View.FOCUS_DOWN);
        // On touch down and up, the web view is given focus if it lacks it, so fields on the
        // loaded page can take focus. Returning false leaves the touch event to the web view.
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    if (!view.hasFocus()) {
                        view.requestFocus();
                    }
                }
                return false;
            }
        });

        // ログイン承認備考のトースト
        Handler handler = new Handler();
        // authorizeUrl is a network call, fetched on a background thread started from a posted
        // runnable, so it runs after dialog.show has been called; failures there go to onFail and
        // leave the dialog open.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!"".equals(mAuthoriseMessage)) {
                    Toast.makeText(mContext, mAuthoriseMessage, Toast.LENGTH_LONG).show();
                }

                // doInBackground returns either the URI or the caught Exception as an Object, and
                // onPostExecute tells them apart with instanceof on the UI thread.
                new AsyncTask<Void, Void, Object>() {
                    @Override
                    protected Object doInBackground(Void... params) {
                        try {
                            return mClient.authorizeUrl();
                        } catch (Exception ex) {
                            return ex;
                        }
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof Exception) {
                            onFail((Exception) result);
                            return;
                        }
                        final URI authUrl = (URI) result;
                        Log.d(TAG, "authUrl: " + authUrl.toString());
                        // The page is loaded and the web view shown together, once the URL is
                        // known.
                        webview.loadUrl(authUrl.toString());
                        webview.setVisibility(WebView.VISIBLE);
                    }
                }.execute();
            }
        }, 10);
        // show runs before the posted runnable, which waits at least 10 ms on this thread's
        // Handler.
        dialog.show();
    }

    /**
     * Called on the UI thread in the web flow, and on openSession's thread when a saved pair is
     * reused.
     */
    protected abstract void onSuccess(Twitter xtwitter);

    /**
     * Receives an Exception holding the callback URL on denial, or the exception thrown while
     * fetching the authorization URL.
     */
    protected abstract void onFail(Exception ex);
}
