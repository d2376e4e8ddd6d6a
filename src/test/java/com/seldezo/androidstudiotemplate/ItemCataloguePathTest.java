package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanovo.libv2.view.PagingListView;
import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.ItemListModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The Items tab and what opens from it, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ItemCataloguePathTest extends StandInPathBase {

    @Before
    public void start() throws Exception {
        toTop();
    }

    @Test
    public void itemsTabShowsTheServersItemsWithHeaderPagesAndRefreshes() throws Exception {
        openItemsTab();
        waitFor(() -> host.texts().containsAll(List.of("CATEGORY", "SPECIAL")));
        // The first page holds 40 items, with Wool coat first.
        assertEquals(40, gridItems().size());
        assertEquals("Wool coat", gridItems().get(0).getProduct_name());

        View grid = host.shown("fragment_item_list_grid");
        ListView list = ((PullToRefreshListView) grid).getRefreshableView();
        // Each pass drags up by half the grid's height and waits 0.5 s, stopping once the next
        // page has arrived; after 40 passes it gives up and the assertion below fails.
        for (int i = 0; i < 40 && gridItems().size() < 44; i++) {
            host.touch(grid, 0.5f, 0.5f, 0, -grid.getHeight() / 2f);
            host.run(500);
        }
        // The second page adds 4 items: 40 + 4 = 44.
        assertEquals(44, gridItems().size());

        // Scrolls back until the first row is at the top, so the next downward drag pulls to
        // refresh rather than scrolling.
        for (int i = 0; i < 40 && list.getFirstVisiblePosition() > 0; i++) {
            host.touch(grid, 0.5f, 0.5f, 0, grid.getHeight() / 2f);
            host.run(500);
        }
        // The 800 px drag down from the top refreshes, and the refresh reloads only the first
        // page, so the grid drops from 44 back to 40 items.
        host.touch(grid, 0.5f, 0.5f, 0, 800);
        waitFor(() -> gridItems().size() == 40);
        assertEquals(40, gridItems().size());
    }

    @Test
    public void searchByCategoryAndPriceShowsOnlyMatchingItemsAndResetClears() throws Exception {
        openItemsTab();
        host.tap("header_button_search");
        // The first criterion's choices load after the screen opens, so its row is tapped only
        // once they are there.
        waitFor(() -> !((TopActivity) host.current()).getStackEntry(0).itemSearchCriterias.get(0).selectDatasList.isEmpty());
        host.tap("detail_search_name#0");
        turnDrumByTaps(0, 2); // Category, Outer, Tops
        // android:id/button1 is the dialog's positive button, which keeps the picked value.
        host.tap("android:id/button1");
        host.tap("detail_search_name#2");
        // Here the drum's second column is turned, to position 5.
        turnDrumByTaps(1, 5); // to any, ... to 10,000 yen
        host.tap("android:id/button1");
        // On failure the message lists every text on screen.
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Tops", "From any to 10,000 yen")));
        host.tap("fragment_search_button_submit");
        waitFor(() -> gridItems().size() > 0);

        List<ItemListModel.ItemData> found = gridItems();
        // Ten items match both checks; the price bound is inclusive, so an item at exactly 10,000
        // yen counts.
        assertEquals(10, found.size());
        for (ItemListModel.ItemData item : found) {
            assertTrue(item.hasTagWithPathnamePrefix("company.product.category.tops"));
            assertTrue(item.getSell_price() <= 10000);
        }

        // Back returns to the search screen, where reset puts the rows back to their labels and
        // drops the picked Tops.
        host.tap("header_button_back");
        host.run(1000);
        host.tap("fragment_search_button_reset");
        assertTrue(host.texts().containsAll(List.of("Category", "Subcategory", "Price")));
        assertFalse(host.texts().contains("Tops"));
    }

    @Test
    public void detailPagesPhotosLikesOnTheServerOpensItsOverlayAndLoadsMoreItems() throws Exception {
        openItemsTab();
        // Taps the first grid cell's image to open that item's detail.
        host.tap("grid_cell_simple_photo_image1");
        host.run(3000);
        assertTrue(host.texts().contains("Wool coat"));

        PagingListView photos = host.shown("pager_pading_list");
        // The photo pager holds 3 photos; a drag up by one photo's height moves to the next, and
        // the page control then has button id 1 checked.
        assertEquals(3, photos.getAdapter().getCount());
        host.touch(photos, 0.5f, 0.5f, 0, -photos.getChildAt(0).getHeight());
        host.run(2000);
        assertEquals(1, host.<RadioGroup>shown("pager_page_control").getCheckedRadioButtonId());

        // The like reaches the server as p1 among the device's item likes.
        host.tap("detail_detail_button_like");
        waitFor(() -> server.api.device().likes("item").contains("p1"));
        assertTrue(server.api.device().likes("item").contains("p1"));

        host.tap("pager_detail_button_slide");
        host.run(2000);
        assertTrue(host.shown("group_detail_body").isShown());

        host.tap("detail_item_button_close");
        host.run(1000);
        ViewPager pager = host.<PullToRefreshViewPager>shown("fragment_item_detail_viewpager").getRefreshableView();
        // Jumps without animation to index 39, the last item of the first page, so a left drag of
        // 600 px goes past it and the pager loads the next page: 40 + 4 = 44.
        pager.setCurrentItem(39, false);
        host.run(1000);
        host.touch(host.shown("fragment_item_detail_viewpager"), 0.5f, 0.5f, -600, 0);
        waitFor(() -> pager.getAdapter().getCount() == 44);
        assertEquals(44, pager.getAdapter().getCount());
    }

    @Test
    public void brandListFromTheFollowBrandEmptyStateFollowsAndUnfollowsOnTheServer() throws Exception {
        Bundle args = new Bundle();
        args.putString("extra_mode", ItemGridFragment.MODE_FOLLOWBRAND);
        ((TopActivity) host.current()).addSubFragment(new StackEntry("ItemGridFragment", args));
        // The follow-brand grid opens empty here and offers the button leading to the brand list.
        waitFor(() -> host.shown("fragment_top_button_addfollowedbrand") != null);
        host.tap("fragment_top_button_addfollowedbrand");
        waitFor(() -> host.texts().containsAll(List.of("North Line", "Sea Step")));

        // Each row's follow button toggles its brand, here b1 for row 0 and b2 for row 1.
        host.tap("list_row_brand_follow_button_follow#0");
        host.tap("list_row_brand_follow_button_follow#1");
        waitFor(() -> server.api.device().follows("brand").containsAll(List.of("b1", "b2")));
        assertTrue(server.api.device().follows("brand").containsAll(List.of("b1", "b2")));
        host.tap("list_row_brand_follow_button_follow#0");
        waitFor(() -> !server.api.device().follows("brand").contains("b1"));
        assertFalse(server.api.device().follows("brand").contains("b1"));
        // the last brand followed stays followed
        host.tap("list_row_brand_follow_button_follow#1");
        // The refused unfollow shows the message and leaves b2 on the server.
        host.run(2000);
        assertTrue(host.texts().contains("Please follow at least one brand."));
        assertTrue(server.api.device().follows("brand").contains("b2"));
    }

    @Test
    public void typeListSavesTheTypesItChecks() throws Exception {
        ((TopActivity) host.current()).addSubFragment(new StackEntry("TypeListFragment", new Bundle()));
        waitFor(() -> host.texts().containsAll(List.of("Men", "Women", "Unisex")));

        // Tapped in reverse order, yet the saved value lists men before women, comma-separated, in
        // the init_types preference.
        host.tap("list_row_simple_checkbox#1");
        host.tap("list_row_simple_checkbox#0");
        assertEquals("company.type.men,company.type.women", RuntimeEnvironment.getApplication()
                .getSharedPreferences("setting_pref", 0).getString("init_types", null));
    }

    @Test
    public void categoryTabsAndPickUpDialogOpenedByName() throws Exception {
        // Set before the tab opens, so its follow tab has a followed shop to filter on.
        server.api.device().follows("shop").add("s1");
        Bundle args = new Bundle();
        // The category goes in as a query string and its name as the tab's title.
        args.putString(ItemCategoryTabFragment.EXTRAS_CATEGORY, "tags=company.product.category.outer");
        args.putString(ItemCategoryTabFragment.EXTRAS_CATEGORY_NAME, "Outer");
        TopActivity top = (TopActivity) host.current();
        top.addSubFragment(new StackEntry("ItemCategoryTabFragment", args));
        waitFor(() -> gridItems().size() > 0);
        assertTrue(host.texts().contains("Outer"));
        // FOLLOW: the category's items at the followed shop (the odd ones)
        List<ItemListModel.ItemData> followed = gridItems();
        assertEquals(8, followed.size());
        // The all tab drops the shop filter: 15 items, against 8 at the followed shop.
        host.tap("menu_all");
        waitFor(() -> gridItems().size() == 15);
        assertEquals(15, gridItems().size());

        // Showing the dialog for the first followed item brings up its name, Wool coat.
        ItemPickUpDialog.showMessage(top.getSupportFragmentManager(), followed.get(0));
        host.run(1000);
        assertTrue(host.texts().contains("Wool coat"));
    }

    @Test
    public void pickUpDialogComesBackWithItsPostWhenTheDeviceTurns() throws Exception {
        ContentData post = new ContentData();
        post.setTitle("Winter fair");
        ItemPickUpDialog.showMessage(((TopActivity) host.current()).getSupportFragmentManager(), post);
        host.run(1000);
        // After the turn, the dialog comes back and still shows the post's title.
        host.rotate();
        host.run(1000);
        assertTrue(host.texts().contains("Winter fair"));
    }

    @Test
    public void searchRowWithoutItsDataTellsSoOnEveryTap() throws Exception {
        openItemsTab();
        // Stopped after the tab has loaded, so only the search screen's request fails.
        server.stop();
        host.tap("header_button_search");
        host.run(3000);
        for (int tap = 0; tap < 2; tap++) {
            // Clearing the recorded toasts before each tap makes the second check see only the
            // toast that tap shows, not the first one again.
            ShadowToast.reset();
            host.tap("detail_search_name#0");
            assertEquals("データが取得出来ませんでした。", ShadowToast.getTextOfLatestToast());
        }
    }

    private void openItemsTab() throws Exception {
        // Opens the Items tab and waits for its first items.
        host.tap("gl_menu_title_image_id#1");
        waitFor(() -> gridItems().size() > 0);
    }

    /** The items the grid shown holds, row by row (none while it is loading). */
    private List<ItemListModel.ItemData> gridItems() {
        PullToRefreshListView grid = host.shown("fragment_item_list_grid");
        // While the grid is absent, as during loading, this returns an empty list.
        if (grid == null) return new ArrayList<>();
        ListView list = grid.getRefreshableView();
        // The list's adapter wraps the fragment's own adapter, which is unwrapped to read the
        // rows.
        ItemGridFragment.ItemArrayAdapter adapter = (ItemGridFragment.ItemArrayAdapter)
                ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<ItemListModel.ItemData> items = new ArrayList<>();
        for (int row = 0; row < adapter.getCount(); row++) {
            // Each row has two cells and a null cell is skipped, so 15 items fill 8 rows, the last
            // one half empty.
            for (int cell = 0; cell < 2; cell++) {
                if (adapter.getItem(row).getCellData(cell) != null) items.add(adapter.getItem(row).getCellData(cell));
            }
        }
        return items;
    }
}
