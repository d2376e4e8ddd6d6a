package com.seldezo.androidstudiotemplate.util;

import android.app.Activity;
import android.content.res.Resources;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import timber.log.Timber;

/**
 * Resizes a WebView to the height of its content through a JavaScript bridge. The page must
 * contain SCRIPT_BLOCK, and the bridge must be registered before fixWebViewHeight is called.
 */
public class WebViewHeightFixJSI {

    private static final String NAME = "WebViewHeightFixJSI";
    private static final String TRIGGER_METHOD = "getWebViewHeight";
    private static final String CALLBACK_METHOD = "onGetWebViewHeight";

    /**
     * If you load content with loadUrl or loadData as normal, the WebView will not
     * resize itself to the height of rendered content, so this script block
     * needs to be injected before loading the content in order to have access
     * when we request the layout from the JavaScriptInterface
     */
    private final static String SCRIPT_BLOCK =
            "<script type=\"text/javascript\">" +
                    "  function getWebViewHeight(){" +
                    "    WebViewHeightFixJSI." + CALLBACK_METHOD + "(Math.max(" +
                    "document.body.scrollHeight," +
                    "document.body.offsetHeight," +
                    "document.documentElement.clientHeight," +
                    "document.documentElement.scrollHeight," +
                    "document.documentElement.offsetHeight" +
                    "));" +
                    "  }" +
                    "</script>";

    private Activity mActivity;
    private WebView mWebView;

    private WebViewHeightFixJSI(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    /**
     * This is called from JavaScript on a non-UI thread, so any change to views has to be posted
     * to the UI thread.
     */
    @JavascriptInterface
    public void onGetWebViewHeight(final int heightDP) {
        Timber.d("JSInterface.%s(%d)", CALLBACK_METHOD, heightDP);
        // obviously, this should be off the UI thread, so when we want to change
        // the height of the webview we need to ask Android to run the code in the
        // UI thread.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // layout is a LinearLayout object that we can extract
                // the LinearLayout.LayoutParams from to resize the WebView
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mWebView.getLayoutParams();
                // convert the height from dp to px using the display density
                int heightPX = (int) (heightDP * Resources.getSystem().getDisplayMetrics().density);
                Timber.d("setting height to %dpx (%ddp)", heightPX, heightDP);
                params.height = heightPX;
                mWebView.setLayoutParams(params);
            }

        });
    }

    public static void addToWebView(Activity activity, WebView webView) {
        // The name must stay "WebViewHeightFixJSI", because the injected script calls the bridge
        // by that global name.
        webView.addJavascriptInterface(new WebViewHeightFixJSI(activity, webView), NAME);
    }

    /**
     * Trigger WebView height detection and callback.
     */
    public static void fixWebViewHeight(WebView webView) {
        // This only works after the page containing SCRIPT_BLOCK has loaded; before that,
        // getWebViewHeight is undefined and no callback occurs.
        webView.loadUrl("javascript:" + TRIGGER_METHOD + "();");
    }

    /**
     * To invoke {@link #fixWebViewHeight(WebView)} after loading, need to inject JavaScript to compute WebView height
     */
    public static String injectJavascript (String html) {
        // The script is added after the given HTML instead of being placed inside head or body.
        return html + SCRIPT_BLOCK;
    }
}
