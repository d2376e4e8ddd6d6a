/*
 * Abstract fragment that hosts a WebView, sends its page events to overridable hooks, and keeps
 * its state across stops. initializeWebView needs the fragment's view to exist, and it must run
 * before startWebViewWithUrl, which returns early while mWebView is null. Each onStop saves the
 * WebView into mWebState. startWebViewWithUrl restores that state when it exists and
 * mShouldUseWebState allows it; otherwise it loads the URL mapped through getActualUrl.
 */
package com.quanovo.libv2.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class EFBrowserFragment extends EFBaseFragment {
    protected WebView mWebView;
    protected Bundle mWebState;
    private boolean mShouldUseWebState = true;

    public void initializeWebView(int resId) {
        // getView() is null before onCreateView returns, so this must be called from onViewCreated
        // or later.
        mWebView = (WebView) getView().findViewById(resId);
        final WebSettings settings = mWebView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url,
                                          Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    onWebPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view,
                                                        String url) {
                    // Every navigation goes through shouldWebOverrideUrlLoading, so a subclass can
                    // change routing without replacing the client.
                    return shouldWebOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    onWebPageFinished(view, url);
                }
            });
    }

    public abstract String getActualUrl(String url);

    public void onWebPageFinished(WebView view, String url) {}

    public void onWebPageStarted(WebView view, String url, Bitmap favicon) {}

    public boolean shouldWebOverrideUrlLoading(WebView view, String url) {
        // Loads the mapped URL into the same view and returns true, so the WebView does not also
        // load the raw URL.
        view.loadUrl(getActualUrl(url));
        return true;
    }

    public static String urlWithAppendedParams(String targetUrl,
                                               String[] params) {
        // Params are key/value pairs, so an odd-length array returns targetUrl unchanged.
        if (params.length % 2 != 0) { return targetUrl; }
        String[] separated = targetUrl.split("\\?");
        String paramString = "?";
        String url = separated[0];
        // Everything after the first "?" is joined with any further "?" characters removed. For
        // example, "h/p?a=1" gives url "h/p" and paramString "?a=1".
        for (int i = 1; i < separated.length; ++i) {
            paramString += separated[i];
        }

        for (int k = 0; k < params.length; k += 2) {
            String key = params[k];
            String val = params[k+1];
            // A key that is already present keeps its value. With "h/p?a=1" and params
            // {"a","2","b","3"}, a is skipped and b is added, giving "h/p?a=1&b=3".
            if (!paramString.contains(key+"=")) {
                // A length above 1 means something already follows "?", so a separator is needed.
                if (paramString.length() > 1) {
                    paramString += "&";
                }
                paramString += key + "=" + val;
            }
        }

        return url + paramString;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The bundle is created on the first stop and reused, so each later stop writes into the
        // same bundle.
        if (mWebState == null) {
            mWebState = new Bundle();
        }
        // mWebView stays null if initializeWebView was never called, and then nothing is saved.
        if (mWebView != null) { mWebView.saveState(mWebState); }
    }

    public boolean getShouldUseWebState() {
        return mShouldUseWebState;
    }

    public void setShouldUseWebState(boolean val) {
        mShouldUseWebState = val;
    }

    protected void startWebViewWithUrl(String url) {
        if (mWebView == null) return;

        // mWebState is non-null only after an onStop, so the first start always loads the URL.
        // When state is restored, url is ignored.
        if (mWebState != null && mShouldUseWebState) {
            mWebView.restoreState(mWebState);
        } else {
            mWebView.loadUrl(getActualUrl(url));
        }
    }
}
