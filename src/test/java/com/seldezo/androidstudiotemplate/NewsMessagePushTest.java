package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.MessageData;

import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsMessagePushTest {
    private StandInServer server;
    private AppHost host;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        host = new AppHost();
        host.launch(5000);
        host.tap("btn_start");
        host.run(3000);
        host.tap("android:id/button1");
        host.run(3000);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void newsTabPagesRefreshesAndOpensDetail() throws Exception {
        host.tap("gl_menu_title_image_id#4");
        until(() -> host.texts().contains("Spring sale starts"));
        ListView list = ((PullToRefreshListView) host.current().findViewById(R.id.fragment_news_list_list)).getRefreshableView();
        int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
        assertEquals(40 + rows, list.getCount());
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        until(() -> list.getCount() == 45 + rows);
        list.setSelection(0);
        host.run(500);
        pullDown(list);
        until(() -> list.getCount() == 40 + rows);

        host.tap("list_row_news_text_title");
        until(() -> shown(R.id.fragment_news_detail_image_thrumb));
        assertTrue(host.texts().containsAll(List.of("Spring sale starts", "2026/12/10", "North Line　Ginza Store")));
        WebView body = host.current().findViewById(R.id.fragment_news_detail_webview);
        String html = shadowOf(body).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<html>") && html.contains("The spring sale starts this week"));
        int apps = host.toOtherApps.size();
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "https://www.brand-store.example/sale");
        until(() -> host.toOtherApps.size() > apps);
        String opened = host.toOtherApps.get(apps).getDataString();
        assertTrue(opened, opened.startsWith("https://www.brand-store.example/sale?") && opened.contains("utm_campaign=ALL_n1"));
    }

    @Test
    public void messagesOpenedByNameShowDetailAndMarkAllRead() throws Exception {
        ((TopActivity) host.current()).addSubFragment(new StackEntry("MessageListFragment", new Bundle()));
        until(() -> host.texts().contains("Your member points"));
        host.tap("list_row_message_text_title");
        until(() -> shown(R.id.fragment_message_detail_image_thrumb));
        assertTrue(host.texts().contains("From North Line / Ginza Store"));
        String html = shadowOf((WebView) host.current().findViewById(R.id.fragment_message_detail_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("shopping with us.<br/>You have") && html.contains("<a href=\"tel:03-1234-5678\">"));
        until(() -> server.api.device().readMessages.equals(Set.of("brand-app-2001-message-1")));

        host.tap("header_button_back");
        until(() -> host.texts().contains("Fitting fair invitation"));
        ListView list = ((PullToRefreshListView) host.current().findViewById(R.id.fragment_message_list_list)).getRefreshableView();
        int second = list.getHeaderViewsCount() + 1;
        assertEquals(false, ((MessageData) list.getItemAtPosition(second)).getIs_read());
        host.tap("all_as_read_button");
        host.run(1000);
        host.tap("dialog_button_positive");
        until(() -> server.api.device().readMessages.size() == 3 && list.getItemAtPosition(second) instanceof MessageData
                && ((MessageData) list.getItemAtPosition(second)).getIs_read());
    }

    @Test
    public void newsPushInBackgroundNotifiesThenOpensTheNewsAndAcks() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-1");
        until(() -> "token-1".equals(server.api.device().pushToken));

        host.home();
        service.onMessageReceived(push("p1", "Spring sale", "brand-app-1001-apparelcloud.news-3"));
        NotificationManager manager = (NotificationManager) host.current().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("channel_id_normal", notification.getChannelId());
        assertEquals("Spring sale", notification.extras.getString(Notification.EXTRA_TEXT));

        host.tapNotification(0);
        until(() -> shown(R.id.fragment_news_detail_webview));
        assertTrue(host.texts().contains("Staff event 3"));
        until(() -> server.api.device().acks.equals(List.of("p1")));
    }

    @Test
    public void messagePushInForegroundAsksThenOpensTheMessage() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-1");
        service.onMessageReceived(push("p2", "A message for you", "brand-app-2001-message-2"));
        until(() -> host.texts().contains("A message for you"));
        host.tap("dialog_button_positive");
        until(() -> host.texts().contains("Fitting fair invitation"));
        until(() -> server.api.device().acks.equals(List.of("p2")));
    }

    private boolean shown(int id) {
        View view = host.current().findViewById(id);
        return view != null && view.isShown();
    }

    /** Lets the app run until the condition holds; the stand-in answers in real time. */
    private void until(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) host.run(100);
        assertTrue(host.texts().toString(), condition.getAsBoolean());
    }

    /** The user's finger pulls the list down from its top, a little at a time. */
    private static void pullDown(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int dy = 0; dy <= 600; dy += 20) {
            int action = dy == 0 ? MotionEvent.ACTION_DOWN : dy == 600 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + 20 + dy, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static RemoteMessage push(String pushid, String alert, String resourceId) {
        Bundle data = new Bundle();
        data.putString("pushid", pushid);
        data.putString("alert", alert);
        data.putString("resource_id", resourceId);
        return new RemoteMessage(data);
    }
}
