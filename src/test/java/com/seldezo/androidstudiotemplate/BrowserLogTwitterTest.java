/*
 * Drives the app through a host helper and checks what reaches the server, other apps and the
 * views. The cases are a side-menu link handed to the browser, the in-app browser tab filling in
 * the member login and logging the visit, failed requests reported together once the logger's
 * timer fires, a tweet posted through the login and post screens and through the post dialog, and
 * the licences page. Most tests start from toTop(), open a screen by tab, menu or name, then let
 * the main looper run with host.run, until or waitFor before asserting on recorded events, started
 * intents and views.
 */
package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.sns.TwitterPostDialog;
import com.seldezo.androidstudiotemplate.custom.AppTemplateConfig;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import winterwell.jtwitter.OAuthSignpostClient;
import winterwell.jtwitter.Twitter;

@RunWith(RobolectricTestRunner.class)
public class BrowserLogTwitterTest extends StandInPathBase {

    @Test
    public void sideMenuLinkHandsItsUrlWithUtmToTheBrowser() throws Exception {
        toTop();
        host.tap("header_button_menu");
        host.run(1000);
        ((View) find(host.current().getWindow().getDecorView(), "ONLINE SHOP").getParent()).performClick();
        // host.run returns the activity in front afterwards; still being on TopActivity shows that
        // the link left the app instead of opening a screen in it.
        assertTrue(host.run(2000) instanceof TopActivity);
        Intent view = host.toOtherApps.get(host.toOtherApps.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppCustomizedConfig.ONLINE_SITE_URL, view.getDataString());
        // The data string must already equal ONLINE_SITE_URL exactly, so this passes only if that
        // configured URL itself carries utm_source and is handed on unchanged.
        assertTrue(view.getDataString().contains("utm_source="));
    }

    @Test
    public void storeTabLoadsItsUrlLogsItAndFillsInTheMemberLogin() throws Exception {
        // The plan is set before toTop() so that the top screen is built with the V2 template.
        AppTemplateConfig.plan = AppTemplateConfig.Plan.EFTPlanV2Template;
        String url = AppCustomizedConfig.MYPAGE_URL;
        // Navigation entry 6 is pointed at the member page, which is the entry that
        // showFragment(6) then opens.
        AppConfig.getConfig().globalNavigationSettings.get(6).fragmentBundleUrl = url;
        // commit() writes the account id and password synchronously, so they are stored before the
        // browser screen reads them to fill in the login form.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting_pref", Context.MODE_PRIVATE).edit()
                .putString("pref_customasynchttpclient_members_account_id", "member1")
                .putString("pref_customasynchttpclient_members_password", "secret1").commit();
        TopActivity top = toTop();
        top.showFragment(6);
        host.run(1000);
        InAppBrowzerFragment browser = (InAppBrowzerFragment) top.getSupportFragmentManager().findFragmentById(R.id.content);
        WebView web = browser.mWebView;
        // the host has let the page finish loading, and the member page ran the script
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:") && script.contains("'pwd'") && script.contains("'secret1'"));

        int sent = server.api.userEvents.size();
        // Only events after the count taken above are matched. Streaming a copy means rows
        // appended while the check runs do not disturb the iteration.
        BooleanSupplier logged = () -> new ArrayList<>(server.api.userEvents).stream().skip(sent)
                .anyMatch(row -> row.contains("kind:browse") && row.contains("onlineshop") && row.contains(url));
        until(logged);

        // a link followed in the page, then the app left and opened again: the page stays
        web.loadUrl("https://www.brand-store.example/shop/item1.html");
        // Leaving the app and coming back must not reload the tab's configured URL over the page
        // the user navigated to.
        host.home();
        host.comeBack();
        assertEquals("https://www.brand-store.example/shop/item1.html", web.getUrl());
    }

    @Test
    public void failedRequestUrlsReachAddAsyncLogInABatch() throws Exception {
        toTop();
        Context app = RuntimeEnvironment.getApplication();
        JsonCacheManager client = JsonCacheManagerBuilder.build(app);
        String[] urls = {AppConfig.API_BASE_URL + "/no_such_list", AppConfig.API_BASE_URL + "/no_such_detail/1"};
        for (String url : urls) {
            // The toast count is taken before each request. A new toast is the sign that the
            // failure listener has handled that URL, so the next request only starts after it.
            int toasts = ShadowToast.shownToastCount();
            client.requestGet(url, BaseCacheModel.class, new FailOverOnLoadListener<>(app, client));
            waitFor(() -> ShadowToast.shownToastCount() != toasts);
        }
        // Nothing has been sent yet, because the failures are held back and sent together later.
        assertTrue(server.api.asyncLogs.urls.isEmpty());
        // the logger's ten-minute timer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        waitFor(() -> server.api.asyncLogs.urls.size() >= 2);
        // Both URLs arrive in one batch, in the order they were requested.
        assertEquals(List.of(urls), server.api.asyncLogs.urls);
    }

    @Test
    public void twitterPostSignsInStoresTheTokensAndPostsTheTweet() throws Exception {
        toTop();
        // The extras name the layout and the view ids that the post screen binds to its title,
        // text field, counter and buttons.
        openByName("TwitterPostFragment", new Intent()
                .putExtra("extras_layoutid", R.layout.dialog_twitter_post)
                .putExtra("extras_title_text_id", R.id.dialog_twitter_post_title)
                .putExtra("extras_tweet_edit_id", R.id.dialog_twitter_post_edit)
                .putExtra("extras_counter_id", R.id.dialog_twitter_post_counter)
                .putExtra("extras_back_button_id", R.id.dialog_twitter_post_close)
                .putExtra("extras_post_button_id", R.id.dialog_twitter_post_submit));
        Activity sub = host.run(1000);
        Dialog login = ShadowDialog.getLatestDialog();
        WebView web = login.findViewById(R.id.dialog_twitter_login_webview);
        // the WebView reaches the page Twitter sends the user back to
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        host.run(500);
        // After the redirect the login dialog is closed and the post button becomes usable.
        assertTrue(!login.isShowing() && sub.findViewById(R.id.dialog_twitter_post_submit).isEnabled());
        // The sign-in leaves a non-empty access token under twitter_pref.
        assertTrue(!sub.getSharedPreferences("twitter_pref", 0).getString("pref_twitter_access_token", "").isEmpty());

        ((EditText) sub.findViewById(R.id.dialog_twitter_post_edit)).setText("New arrivals today");
        host.tap("dialog_twitter_post_submit");
        host.run(1000);
        assertEquals("New arrivals today", Twitter.statuses.get(Twitter.statuses.size() - 1).text);
    }

    @Test
    public void twitterPostDialogPostsTheTweetWithItsPhoto() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-byte temporary file is enough for the attachment; it is removed when the JVM
        // exits.
        File photo = File.createTempFile("photo", ".png");
        photo.deleteOnExit();
        Files.write(photo.toPath(), new byte[]{1});
        // The client already holds an access token pair, so the dialog is shown with no sign-in
        // step and with a plain Activity instead of the app's top screen.
        TwitterPostDialog dialog = new TwitterPostDialog(activity).setDialogIds(R.layout.dialog_twitter_post,
                R.id.dialog_twitter_post_image, R.id.dialog_twitter_post_edit, R.id.dialog_twitter_post_counter,
                R.id.dialog_twitter_post_close, R.id.dialog_twitter_post_submit)
                .setInitialText("Our new shop").setTwitterClient(new Twitter(null, new OAuthSignpostClient("", "", "token", "secret")));
        dialog.setFile(photo);
        dialog.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_twitter_post_submit).performClick();
        // The dialog closes once posting has finished, so its closing is what the test waits for.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Twitter.Status status = Twitter.statuses.get(Twitter.statuses.size() - 1);
        assertEquals("Our new shop", status.text);
        assertEquals(photo, status.media);
    }

    @Test
    public void licencesScreenShowsTheLicencePageInTheWrapper() throws Exception {
        toTop();
        openByName("LicensesFragment", new Intent());
        Activity sub = host.run(1000);
        WebView web = sub.findViewById(R.id.fragment_licenses_webview);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.startsWith("<html>") && page.contains("Open source licences") && page.endsWith("</html>"));
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string, checking
     * children in index order. contentEquals compares styled CharSequence text by its characters.
     * Returns null if nothing matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
