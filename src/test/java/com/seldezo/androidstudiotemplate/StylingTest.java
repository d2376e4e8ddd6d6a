/*
 * Exercises the Styling tab of plan V2 and the styling search, each starting from the top screen
 * reached by toTop with that plan. Tests read the grid through snaps, which unwraps the list
 * adapter and flattens its two-cell rows. They wait with until on snap counts: 40 after the first
 * page, 44 after paging on. Scrolling uses repeated drags capped at 40 tries. Likes are checked
 * both in the server's device record and in the like tab. In the first test, the latch from
 * holdAnswers is counted down only after a snap is tapped, so the refresh answers while the detail
 * is open.
 */
package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.custom.AppTemplateConfig;
import com.seldezo.androidstudiotemplate.model.SnapListModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Styling tab of plan V2 (grid, detail, overlay) and the styling search opened by name, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StylingTest extends StandInPathBase {

    @Before
    public void start() throws Exception {
        // Plan V2 is chosen here, and the tests reach its menu entries by index, as in #4 and #3.
        toTop(AppTemplateConfig.Plan.EFTPlanV2Template);
    }

    @Test
    public void stylingTabListsTheServersSnapsPagesRefreshesAndTellsOfNoLikes() throws Exception {
        host.tap("gl_menu_title_image_id#4");
        // The first page from the server holds 40 snaps, and its first snap is the one titled
        // below.
        until(() -> snaps().size() == 40);
        assertEquals("Winter layers", snaps().get(0).getTitle());

        ListView list = host.<PullToRefreshListView>shown("fragment_item_list_grid").getRefreshableView();
        // Dragging up by 600 scrolls toward the end until the next page brings the count to 44;
        // the cap of 40 drags stops a broken load from looping forever.
        for (int i = 0; i < 40 && snaps().size() < 44; i++) host.drag("fragment_item_list_grid", -600);
        until(() -> snaps().size() == 44);
        // The list is scrolled back to its top first, because a downward pull refreshes only from
        // the first position.
        for (int i = 0; i < 40 && list.getFirstVisiblePosition() > 0; i++) host.drag("fragment_item_list_grid", 600);
        host.drag("fragment_item_list_grid", 800);
        // The refresh replaces the paged list with the first page of 40 again.
        until(() -> snaps().size() == 40);
        // pulled again, and a snap opened before the refresh answers: back on the grid, it pages on
        CountDownLatch answer = holdAnswers("api.brand-app.example");
        host.drag("fragment_item_list_grid", 800);
        // The main looper idles for a second so the refresh request is under way before the snap
        // is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.tap("grid_cell_simple_photo_image1");
        answer.countDown();
        host.run(2000);
        host.tap("header_button_back");
        // After returning from the detail, the grid still pages on to 44, which shows the held
        // refresh left paging intact.
        for (int i = 0; i < 40 && snaps().size() < 44; i++) host.drag("fragment_item_list_grid", -600);
        until(() -> snaps().size() == 44);

        // The like tab, with nothing liked in this test, shows its empty message.
        host.tap("menu_bg_image_id#3");
        shows("No favourite styles yet");
    }

    @Test
    public void snapDetailLikesOnTheServerShowsItsOverlayWithLinksAndPagesOnPastTheLast() throws Exception {
        host.tap("gl_menu_title_image_id#4");
        until(() -> snaps().size() == 40);
        host.tap("grid_cell_simple_photo_image1");
        until(() -> host.texts().containsAll(List.of("Winter layers", "North Line", "Ginza Store")));

        host.tap("detail_detail_button_like");
        // The like button has to reach the server, so the test waits on the device's snap likes
        // rather than on the screen.
        until(() -> server.api.device().likes("snap").contains("sn1"));

        host.tap("pager_detail_button_slide");
        // The slide button opens the overlay with the snap's date, shop, model, item names and
        // links.
        until(() -> host.texts().containsAll(List.of("DATE：2026/12/05 UP", "SHOP INFO：Ginza Store", "MODEL PROFILE：Ren, 178 cm",
                "Wool coat", "https://www.brand-store.example/item/p1", "Knit 3")));
        // the contents, once the snap's items (/productclass?ids=p1,p3) have come
        WebView contents = host.<View>shown("group_detail_body").findViewById(R.id.detail_item_webview_content);
        // The web view is loaded only after the snap's items arrive, so the test waits for a load
        // before reading its HTML.
        until(() -> shadowOf(contents).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(contents).getLastLoadDataWithBaseURL().data.contains("A wool coat over a knit."));
        // a link goes through the in-app browser, which hands such a page to the browser app and
        // goes back to the snap
        host.tap("detail_link_name");
        host.run(1000);
        // The most recent intent handed to other apps is the browser view opened by the link.
        Intent view = host.toOtherApps.get(host.toOtherApps.size() - 1);
        assertTrue(view.getDataString(), view.getDataString().startsWith("https://www.brand-store.example/item/p1?utm_source=")
                && view.getDataString().contains("utm_content=snap_details_all"));

        ViewPager pager = host.<PullToRefreshViewPager>shown("fragment_snap_detail_viewpager").getRefreshableView();
        // Index 39 is the last snap of the first 40; it is set without animation so the drag that
        // follows starts from the end.
        pager.setCurrentItem(39, false);
        host.run(1000);
        // A leftward drag from 80% of the width pulls past the last page, which loads the next
        // page and brings the adapter to 44.
        drag(host.shown("fragment_snap_detail_viewpager"), 0.8f, 0.5f, -500, 0);
        until(() -> pager.getAdapter().getCount() == 44);

        // the like tab lists the snap liked
        host.tap("header_button_back");
        host.run(1000);
        host.tap("menu_bg_image_id#3");
        // The like tab now lists exactly the one snap liked above.
        until(() -> snaps().size() == 1);
    }

    @Test
    public void searchOpenedByNameShowsOnlyTheChosenTypeAndBrand() throws Exception {
        ((TopActivity) host.current()).addSubFragment(new StackEntry("StylingSearchFragment", new Bundle()));
        host.run(2000);
        // Entry #0 is the type field. turnDrum(1) moves its drum one step, and button1 is the
        // dialog's positive button.
        host.tap("detail_search_name#0");
        turnDrum(1);
        host.tap("android:id/button1");
        // the brand drum, left where it opens, chooses nothing (not the type's position)
        host.tap("detail_search_name#1");
        host.run(1000);
        host.tap("android:id/button1");
        // With the brand drum left unturned, the brand field still shows its placeholder, "Brand".
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Men", "Brand")));
        host.tap("detail_search_name#1");
        turnDrum(1);
        host.tap("android:id/button1");
        assertTrue(host.texts().containsAll(List.of("Men", "North Line")));

        host.tap("fragment_search_button_submit");
        until(() -> snaps().size() > 0);
        // The server returns eight snaps matching both the type and the brand.
        assertEquals(8, snaps().size());
        for (SnapListModel.SnapData snap : snaps()) {
            // Each result must carry the men type tag and have b1 as its first brand.
            assertTrue(snap.hasTagWithPathname("company.type.men") && "b1".equals(snap.getBrands().get(0).getId()));
        }
    }

    /** The snaps the grid shown holds, row by row (none while there is no grid). */
    private List<SnapListModel.SnapData> snaps() {
        List<SnapListModel.SnapData> snaps = new ArrayList<>();
        // shown gives null while no grid is on screen, so an empty list is returned.
        PullToRefreshListView grid = host.shown("fragment_item_list_grid");
        if (grid == null) return snaps;
        // The pull-to-refresh list wraps the snap adapter in a HeaderViewListAdapter, so the real
        // adapter has to be unwrapped.
        StylingGridFragment.SnapArrayAdapter adapter = (StylingGridFragment.SnapArrayAdapter)
                ((HeaderViewListAdapter) grid.getRefreshableView().getAdapter()).getWrappedAdapter();
        for (int row = 0; row < adapter.getCount(); row++) {
            for (int cell = 0; cell < 2; cell++) {
                // A row holds two cells, and a missing cell is null; with 41 snaps there are 21
                // rows, and the second cell of the last row is skipped.
                if (adapter.getItem(row).getCellData(cell) != null) snaps.add(adapter.getItem(row).getCellData(cell));
            }
        }
        return snaps;
    }
}
