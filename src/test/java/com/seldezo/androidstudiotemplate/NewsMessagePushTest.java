/*
 * Checks news, messages and pushes: the news list's paging and refresh, its detail and outgoing
 * link, the message list with its detail and read marks, and pushes received in the background and
 * in the foreground. start() opens the top screen and lets it settle before each test. Pushes are
 * built as RemoteMessage bundles by push() and fed straight to the app's messaging service.
 * Assertions read list counts, view visibility, started intents, and the read marks, tokens and
 * acks recorded by the server.
 */
package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.MessageData;

import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsMessagePushTest extends StandInPathBase {

    @Before
    public void start() throws Exception {
        toTop();
        host.run(2000);
    }

    @Test
    public void newsTabPagesRefreshesAndOpensDetail() throws Exception {
        // Navigation entry 4 shows the news list.
        host.tap("gl_menu_title_image_id#4");
        shows("Spring sale starts");
        ListView list = ((PullToRefreshListView) host.current().findViewById(R.id.fragment_news_list_list)).getRefreshableView();
        // Header and footer rows are part of getCount(), so they are added to the item counts: 40
        // items on the first page, 45 after the next page loads, and 40 again after a refresh.
        int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
        assertEquals(40 + rows, list.getCount());
        // Selecting the last data row, just above the footers, brings the end of the list into
        // view and triggers loading the next page.
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        until(() -> list.getCount() == 45 + rows);
        // The list is first brought back to its top so that the pull-down starts a refresh rather
        // than a scroll.
        list.setSelection(0);
        host.run(500);
        host.touch(list, 0.5f, 0.05f, 0, 600); // pulled down from its top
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
        // The link leaves the app with a query string appended, including a utm_campaign value.
        assertTrue(opened, opened.startsWith("https://www.brand-store.example/sale?") && opened.contains("utm_campaign=ALL_n1"));
    }

    @Test
    public void messagesOpenedByNameShowDetailAndMarkAllRead() throws Exception {
        ((TopActivity) host.current()).addSubFragment(new StackEntry("MessageListFragment", new Bundle()));
        shows("Your member points");
        host.tap("list_row_message_text_title");
        until(() -> shown(R.id.fragment_message_detail_image_thrumb));
        assertTrue(host.texts().contains("From North Line / Ginza Store"));
        String html = shadowOf((WebView) host.current().findViewById(R.id.fragment_message_detail_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("shopping with us.<br/>You have") && html.contains("<a href=\"tel:03-1234-5678\">"));
        // Opening a detail marks only that message as read on the server.
        until(() -> server.api.device().readMessages.equals(Set.of("brand-app-2001-message-1")));

        host.tap("header_button_back");
        shows("Fitting fair invitation");
        ListView list = ((PullToRefreshListView) host.current().findViewById(R.id.fragment_message_list_list)).getRefreshableView();
        // The second data row sits one position after the headers.
        int second = list.getHeaderViewsCount() + 1;
        assertEquals(false, ((MessageData) list.getItemAtPosition(second)).getIs_read());
        host.tap("all_as_read_button");
        host.run(1000);
        host.tap("dialog_button_positive");
        // The row is checked to be MessageData before the cast; the test waits until all three
        // messages are read on the server and the list shows the row as read.
        until(() -> server.api.device().readMessages.size() == 3 && list.getItemAtPosition(second) instanceof MessageData
                && ((MessageData) list.getItemAtPosition(second)).getIs_read());
    }

    @Test
    public void newsPushInBackgroundNotifiesThenOpensTheNewsAndAcks() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-1");
        // The new token must reach the server before a push is handled.
        until(() -> "token-1".equals(server.api.device().pushToken));

        // With the app in the background, the push becomes a notification instead of a dialog.
        host.home();
        service.onMessageReceived(push("p1", "Spring sale", "brand-app-1001-apparelcloud.news-3"));
        NotificationManager manager = (NotificationManager) host.current().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("channel_id_normal", notification.getChannelId());
        assertEquals("Spring sale", notification.extras.getString(Notification.EXTRA_TEXT));

        // Tapping the notification opens the news item named by resource_id, and the push id is
        // acknowledged.
        host.tapNotification(0);
        until(() -> shown(R.id.fragment_news_detail_webview));
        assertTrue(host.texts().contains("Staff event 3"));
        until(() -> server.api.device().acks.equals(List.of("p1")));
    }

    @Test
    public void messagePushInForegroundAsksThenOpensTheMessage() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-1");
        // With the app in front, the same kind of push asks first in a dialog; accepting it opens
        // the message.
        service.onMessageReceived(push("p2", "A message for you", "brand-app-2001-message-2"));
        shows("A message for you");
        host.tap("dialog_button_positive");
        shows("Fitting fair invitation");
        until(() -> server.api.device().acks.equals(List.of("p2")));

        // a link of the message goes to the browser, and the user is back on the message
        WebView body = host.current().findViewById(R.id.fragment_message_detail_webview);
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "https://www.brand-store.example/fair");
        host.run(2000);
        assertEquals("https://www.brand-store.example/fair", host.toOtherApps.get(host.toOtherApps.size() - 1).getDataString());
        // Handing the link to the browser leaves the app on TopActivity with the message detail
        // still visible.
        assertTrue(host.current() instanceof TopActivity && shown(R.id.fragment_message_detail_webview));
    }

    private boolean shown(int id) {
        View view = host.current().findViewById(id);
        // isShown also requires every ancestor to be visible, so a view in a hidden screen does
        // not count.
        return view != null && view.isShown();
    }

    /**
     * Builds a push from the data keys the service reads: the push id acknowledged later, the
     * alert text and the resource to open.
     */
    private static RemoteMessage push(String pushid, String alert, String resourceId) {
        Bundle data = new Bundle();
        data.putString("pushid", pushid);
        data.putString("alert", alert);
        data.putString("resource_id", resourceId);
        return new RemoteMessage(data);
    }
}
