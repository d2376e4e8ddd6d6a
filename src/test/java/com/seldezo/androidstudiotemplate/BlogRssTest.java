package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.custom.AppTemplateConfig;
import com.seldezo.androidstudiotemplate.model.BlogCellAdapter;
import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The blog and RSS screens from the start on the stand-in servers: the blog tab (list, paging,
 * refresh, category filter, detail, the follow tabs' empty states), the swipe detail and the RSS
 * list and detail, both opened by name as the app opens screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BlogRssTest extends StandInPathBase {

    /** The blog list on screen (each tab of the blog tab has one). */
    private ListView blogList() {
        PullToRefreshListView grid = host.shown("fragment_item_list_grid");
        return grid == null ? null : grid.getRefreshableView();
    }

    private List<ContentData> blogs() {
        ListView list = blogList();
        return list == null ? new ArrayList<>() : ((BlogCellAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getDatas();
    }

    @Test
    public void blogButtonListsPostsThatPageAndRefresh() throws Exception {
        toTop(AppTemplateConfig.Plan.EFTPlanV1Template);
        host.tap("button3");
        until(() -> blogs().size() == 20);
        assertTrue(host.texts().contains("Winter coats"));
        for (int i = 0; i < 30 && blogs().size() == 20; i++) {
            drag(blogList(), 0.5f, 0.8f, 0, -900);
        }
        until(() -> blogs().size() == 25);
        assertEquals("Staff voice 25", blogs().get(24).getTitle());
        for (int i = 0; i < 30 && (blogList().getFirstVisiblePosition() > 1 || blogList().getChildAt(0).getTop() < 0); i++) {
            drag(blogList(), 0.5f, 0.2f, 0, 900);
        }
        // pulled down at the top: the list starts again from the first page
        drag(blogList(), 0.5f, 0.2f, 0, 900);
        until(() -> blogs().size() == 20);
    }

    @Test
    public void categoryPickedInTheDrumFiltersAndACellOpensItsDetail() throws Exception {
        toTop(AppTemplateConfig.Plan.EFTPlanV1Template);
        host.tap("gl_menu_title_image_id#2");
        until(() -> blogs().size() == 20);
        host.tap("blog_category");
        // the drum turned by taps on its next row to the third: All categories, Coordinate, Staff
        turnDrumByTaps(0, 2);
        host.tap("android:id/button1");
        until(() -> blogs().size() == 9 && blogs().get(0).getTitle().equals("Staff picks"));
        assertTrue(host.texts().contains("Staff"));
        for (ContentData blog : blogs()) {
            assertTrue(blog.hasTagWithPathname("company.blog.category.staff"));
        }
        host.tap("grid_cell_content1");
        shows("Staff picks");
        assertTrue(host.texts().contains("North Line　Ginza Store"));
        WebView body = host.current().findViewById(R.id.fragment_blog_detail_webview);
        String html = shadowOf(body).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<html>") && html.contains("What our staff wear this month."));
        // a mail link in the post is handed on as it is
        int apps = host.toOtherApps.size();
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "mailto:ginza@brand-store.example");
        until(() -> host.toOtherApps.size() > apps);
        assertEquals("mailto:ginza@brand-store.example", host.toOtherApps.get(apps).getDataString());
    }

    @Test
    public void swipeDetailPagesLikesAndLoadsMoreAtTheEnd() throws Exception {
        toTop(AppTemplateConfig.Plan.EFTPlanV2Template);
        server.api.device().likes("blog").add("bl1");
        host.tap("gl_menu_title_image_id#2");
        host.tap("menu_bg_image_id#3");
        until(() -> blogs().size() == 1);
        host.tap("menu_bg_image_id#0");
        until(() -> blogs().size() == 20);
        // opened by name on the posts of the list, at its 19th
        ActivityBridgeData.blogs = new ArrayList<>(blogs());
        Bundle args = new Bundle();
        args.putString(BlogDetailFragmentSwipe.EXTRAS_GET_URL, AppConfig.getURLBlogForGET() + "?_execution_mode=production&with=content,like,follow");
        args.putBoolean(BlogDetailFragmentSwipe.EXTRAS_END_OF_FILE, false);
        args.putInt(BlogDetailFragmentSwipe.EXTRAS_CURRENT_POSITION, 18);
        args.putString("extra_mode", BlogDetailFragmentSwipe.MODE_ALL);
        ((TopActivity) host.current()).addSubFragment(new StackEntry("BlogDetailFragmentSwipe", args));
        shows("Staff voice 19");
        View pager = host.current().findViewById(R.id.fragment_blog_detail_viewpager);
        drag(pager, 0.8f, 0.5f, -500, 0);
        shows("Store event 20");
        host.tap("detail_detail_button_like");
        until(() -> server.api.device().likes("blog").contains("bl20"));
        // pulled past the last page: the next posts are fetched and appended
        drag(pager, 0.8f, 0.5f, -500, 0);
        drag(pager, 0.8f, 0.5f, -500, 0);
        shows("Outfit of the week 21");
        // the like tab, already listing one post, loads again and lists the new like too
        host.tap("header_button_back");
        host.run(1000);
        host.tap("menu_bg_image_id#3");
        until(() -> blogs().size() == 2);
    }

    @Test
    public void emptyFollowTabsLeadToTheBrandListAndTheShopMenu() throws Exception {
        toTop(AppTemplateConfig.Plan.EFTPlanV2Template);
        host.tap("gl_menu_title_image_id#2");
        host.run(1000);
        host.tap("menu_bg_image_id#1");
        shows("Follow a brand to see its blog here.");
        host.tap("fragment_top_button_addfollowedbrand");
        shows("North Line");
        host.tap("list_row_brand_follow_button_follow#0");
        host.run(1000);
        host.tap("header_button_back");
        shows("Staff picks");
        // unfollowed elsewhere: a refresh reads the user's follows again and prompts once more
        server.api.device().follows("brand").clear();
        drag(blogList(), 0.5f, 0.2f, 0, 900);
        shows("Follow a brand to see its blog here.");

        host.tap("menu_bg_image_id#2");
        shows("Follow a shop to see its blog here.");
        host.tap("fragment_top_button_addfollowedshop");
        shows("Shops by region");
    }

    @Test
    public void rssListShowsTheFeedWithItsCreatorsAndTheDetailOneItem() throws Exception {
        toTop(AppTemplateConfig.Plan.EFTPlanV1Template);
        Bundle args = new Bundle();
        args.putString(RSSListFragment.EXTRA_TITLE, "Column");
        args.putString(RSSListFragment.EXTRA_RSS_URL, "https://www.examplebrand.example/rss/index.xml");
        ((TopActivity) host.current()).addSubFragment(new StackEntry("RSSListFragment", args));
        shows("Our new store opens");
        assertEquals(List.of("Column", "Layering for December", "Three layers that keep the cold out.", "Anna", "2026/12/11"),
                host.texts().subList(0, 5));

        // pulled down, and a post opened before the feed answers the refresh
        CountDownLatch answer = holdAnswers("www.examplebrand.example");
        ListView list = ((PullToRefreshListView) host.current().findViewById(R.id.fragment_news_list_list)).getRefreshableView();
        host.touch(list, 0.5f, 0.05f, 0, 600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.tap("list_row_rss_text_title#1");
        answer.countDown();
        shows("Articles");
        assertEquals(List.of("Column", "Back", "Boots care in winter", "2026/12/09", "Ken", "Articles"), host.texts());
        String html = shadowOf((WebView) host.current().findViewById(R.id.fragment_rss_detail_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Wax, brush and dry them slowly."));
        // back on the list once the refresh has answered, it shows the feed again
        host.run(2000);
        host.tap("header_button_back");
        shows("Layering for December");
        host.tap("list_row_rss_text_title#1");
        shows("Articles");

        // the creator's articles: Ken's feed
        host.tap("fragment_rss_detail_button_article");
        shows("Our new store opens");
        assertTrue(host.texts().contains("Boots care in winter") && !host.texts().contains("Layering for December"));
    }
}
