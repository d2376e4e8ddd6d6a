package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.ISO8601Parser;
import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.custom.AppTemplateConfig;
import com.seldezo.androidstudiotemplate.model.CouponModel;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CouponTest extends StandInPathBase {

    /**
     * Taps the view with that id, then gives the app 3 s to load and redraw before the next check.
     */
    private void step(String id) throws Exception {
        host.tap(id);
        host.run(3000);
    }

    /**
     * Pushes the screen onto the top activity's own stack with the coupon id in its arguments, so
     * the current activity must be TopActivity or the cast fails; the base class's overload taking
     * an Intent goes through SubActivity instead.
     */
    private void openByName(String fragment, String couponId) throws Exception {
        Bundle params = new Bundle();
        params.putString("extras_coupon_id", couponId);
        ((TopActivity) host.current()).addSubFragment(new StackEntry(fragment, params));
        host.run(3000);
    }

    @Test
    public void sideMenuListsCouponsByExpiryAndAHeldUseMarksAOneTimeCouponUsed() throws Exception {
        toTop(AppTemplateConfig.Plan.EFTPlanV1Template);
        step("header_button_menu");
        step("fragment_setting_group_check_coupon");
        List<String> texts = host.texts();
        // coupon.json lists c1 first; c4 runs out first
        assertTrue(texts.indexOf("Autumn 500 yen off") < texts.indexOf("10% off everything"));
        // The text that follows a title on screen is that row's comment line, so this checks the
        // comment of the coupon listed first.
        assertEquals(string(R.string.coupon_list_comment_3), texts.get(texts.indexOf("Autumn 500 yen off") + 1));

        // The row tapped here is the one whose use is recorded below as c1.
        step("list_row_coupon_text_title#1");
        WebView notes = host.current().findViewById(R.id.fragment_coupon_detail_webview);
        // Robolectric's shadow keeps the last loadDataWithBaseURL call, so the notes' HTML is read
        // without rendering.
        String html = shadowOf(notes).getLastLoadDataWithBaseURL().data;
        // The limit is parsed with its +0900 offset and formatted in the JVM's default time zone,
        // so in a +0900 zone the expected text is 2029/09/30 23:59, and elsewhere it shifts with
        // the zone.
        String limit = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(ISO8601Parser.parse("2029-09-30T23:59:00+0900"));
        // The HTML itself is the failure message, to show what was rendered instead.
        assertTrue(html, html.contains("10% off every item") && html.contains("Valid until " + limit)
                && html.contains(string(R.string.coupon_comment_5)));

        // A press held 3.5 s on the consume button brings up the confirmation, and the use reaches
        // the server only after its positive button.
        host.hold("fragment_coupon_button_consume", 3500);
        assertTrue(host.texts().contains(string(R.string.coupon_comment_8)));
        step("dialog_button_positive");
        assertEquals(List.of("c1"), server.api.device().couponUses);
        assertTrue(host.texts().contains(string(R.string.coupon_comment_1)));
        // a phone link in the notes is handed on as it is
        int apps = host.toOtherApps.size();
        // The WebView client is called directly with a tel: URL, as when such a link in the notes
        // is tapped.
        shadowOf(notes).getWebViewClient().shouldOverrideUrlLoading(notes, "tel:03-1234-5678");
        // Intents are counted from the size taken before the call, so only the one this link
        // starts is checked; until fails with the screen's texts after 20 s.
        until(() -> host.toOtherApps.size() > apps);
        assertEquals("tel:03-1234-5678", host.toOtherApps.get(apps).getDataString());

        // what the server now says of it, read through the app's own client
        CouponModel[] reply = new CouponModel[1];
        // The array lets the anonymous listener hand its model back; if onLoad never runs,
        // reply[0] stays null and the check below fails with a NullPointerException.
        JsonCacheManagerBuilder.build(host.current()).requestCachelessGet(AppConfig.getURLCouponBaseForGET() + "c1",
                CouponModel.class, new FailOverOnLoadListener<CouponModel>(null, null) {
                    @Override
                    public void onLoad(String url, CouponModel model) {
                        reply[0] = model;
                    }
                });
        host.run(3000);
        assertTrue(reply[0].getData().isShown());
    }

    @Test
    public void detailShowsNotStartedExpiredAndUsableAndARepeatableCouponStaysUsable() throws Exception {
        toTop(AppTemplateConfig.Plan.EFTPlanV1Template);
        // c3 has not started yet: its start, formatted with the app's format_date_1 pattern, is
        // filled into coupon_comment_9, and the consume button is off.
        openByName("CouponDetailFragment", "c3");
        String from = new SimpleDateFormat(string(R.string.format_date_1)).format(ISO8601Parser.parse("2035-01-10T10:00:00+0900"));
        assertTrue(host.texts().contains(string(R.string.coupon_comment_9, from)));
        assertFalse(host.current().findViewById(R.id.fragment_coupon_button_consume).isEnabled());

        // c4 is expired, so its button stays off too.
        openByName("CouponDetailFragment", "c4");
        assertTrue(host.texts().contains(string(R.string.coupon_comment_2)));
        assertFalse(host.current().findViewById(R.id.fragment_coupon_button_consume).isEnabled());

        // Each openByName pushes a new detail on top, so the texts read are those of the newest
        // one.
        openByName("CouponDetailFragment", "c2");
        assertTrue(host.texts().contains(string(R.string.coupon_comment_4)));
        host.hold("fragment_coupon_button_consume", 3500);
        step("dialog_button_positive");
        assertEquals(List.of("c2"), server.api.device().couponUses);
        assertTrue(host.texts().contains(string(R.string.coupon_comment_7)));

        // Reopened after its use, c2 can be used again and no longer shows coupon_comment_7,
        // unlike the one-time c1 in the first test.
        openByName("CouponDetailFragment", "c2");
        assertTrue(host.current().findViewById(R.id.fragment_coupon_button_consume).isEnabled());
        assertFalse(host.texts().contains(string(R.string.coupon_comment_7)));
    }

    @Test
    public void planV2CouponTabListsCouponsWithoutABackButtonAndOpensTheirDetail() throws Exception {
        // Plan V2 reaches the coupon list through a menu tab instead of the side menu, and the
        // check below finds no Back on it.
        toTop(AppTemplateConfig.Plan.EFTPlanV2Template);
        step("gl_menu_title_image_id#3");
        List<String> texts = host.texts();
        assertTrue(texts.indexOf("Autumn 500 yen off") < texts.indexOf("10% off everything"));
        assertFalse(texts.contains("Back"));
        step("list_row_coupon_text_title#1");
        assertTrue(host.texts().contains(string(R.string.coupon_comment_5)));
    }

    @Test
    public void memberExtraDetailOpenedByNameIsUsedByALongPress() throws Exception {
        toTop(AppTemplateConfig.Plan.EFTPlanV1Template);
        // one left before its coupon comes
        CountDownLatch answer = holdAnswers("api.brand-app.example");
        // Opens c2 through SubActivity while that site's answers are held, then leaves with Back
        // before the answer comes.
        openByName("MemberExtraDetailFragment", new Intent().putExtra("extras_coupon_id", "c2"));
        host.run(1000);
        host.tap("header_button_back");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Released only after a second of idle main looper, the held answer reaches the app once
        // its requesting screen is gone; the latch is then at zero, so later requests pass
        // straight through the wrapped handler.
        answer.countDown();
        host.run(2000);
        // Back has closed the SubActivity, so the current activity is TopActivity again, as this
        // overload's cast needs.
        openByName("MemberExtraDetailFragment", "c5");
        assertTrue(host.texts().contains(string(R.string.extra_comment_7)));
        // Here a 1 s hold is enough to bring up the confirmation.
        host.hold("fragment_extra_button_consume", 1000);
        step("dialog_button_positive");
        assertEquals(List.of("c5"), server.api.device().couponUses);
        assertTrue(host.texts().contains(string(R.string.extra_comment_10)));
        step("header_button_back");
        // Back from the detail leaves InfoFragment in the top activity's content.
        assertTrue(((TopActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content) instanceof InfoFragment);
    }

    @Test
    public void aFailedUserRequestEndsLoadingAndTheNextLoadClearsTheError() throws Exception {
        toTop(AppTemplateConfig.Plan.EFTPlanV2Template);
        // With the server stopped, the coupon tab's request fails and the screen shows
        // warning_empty2 instead of a list.
        server.stop();
        step("gl_menu_title_image_id#3");
        assertTrue(host.texts().contains(string(R.string.warning_empty2)));

        server.open();
        // Leaving the tab and coming back makes the list load again, now from the reopened server.
        step("menu_bg_image_id#1");
        step("menu_bg_image_id#0");
        assertFalse(host.texts().contains(string(R.string.warning_empty2)));
        assertTrue(host.texts().contains("10% off everything"));
    }
}
