package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanovo.libv2.view.PagingListView;
import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.ItemListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The Items tab and what opens from it, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ItemCataloguePathTest {
    private StandInServer server;
    private AppHost host;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        host = new AppHost();
        host.launch(1000);
        host.run(5000);
        host.tap("btn_start");
        host.run(3000);
        host.tap("android:id/button1");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void itemsTabShowsTheServersItemsWithHeaderPagesAndRefreshes() throws Exception {
        openItemsTab();
        until(() -> host.texts().containsAll(List.of("CATEGORY", "SPECIAL")));
        assertEquals(40, gridItems().size());
        assertEquals("Wool coat", gridItems().get(0).getProduct_name());

        View grid = shown("fragment_item_list_grid");
        ListView list = ((PullToRefreshListView) grid).getRefreshableView();
        for (int i = 0; i < 40 && gridItems().size() < 44; i++) {
            drag(grid, 0, -grid.getHeight() / 2f);
            host.run(500);
        }
        assertEquals(44, gridItems().size());

        for (int i = 0; i < 40 && list.getFirstVisiblePosition() > 0; i++) {
            drag(grid, 0, grid.getHeight() / 2f);
            host.run(500);
        }
        drag(grid, 0, 800);
        until(() -> gridItems().size() == 40);
        assertEquals(40, gridItems().size());
    }

    @Test
    public void searchByCategoryAndPriceShowsOnlyMatchingItemsAndResetClears() throws Exception {
        openItemsTab();
        host.tap("header_button_search");
        until(() -> !((TopActivity) host.current()).getStackEntry(0).itemSearchCriterias.get(0).selectDatasList.isEmpty());
        host.tap("detail_search_name#0");
        turn(0, 2); // Category, Outer, Tops
        host.tap("android:id/button1");
        host.tap("detail_search_name#2");
        turn(1, 5); // to any, ... to 10,000 yen
        host.tap("android:id/button1");
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Tops", "From any to 10,000 yen")));
        host.tap("fragment_search_button_submit");
        until(() -> gridItems().size() > 0);

        List<ItemListModel.ItemData> found = gridItems();
        assertEquals(10, found.size());
        for (ItemListModel.ItemData item : found) {
            assertTrue(item.hasTagWithPathnamePrefix("company.product.category.tops"));
            assertTrue(item.getSell_price() <= 10000);
        }

        host.tap("header_button_back");
        host.run(1000);
        host.tap("fragment_search_button_reset");
        assertTrue(host.texts().containsAll(List.of("Category", "Subcategory", "Price")));
        assertFalse(host.texts().contains("Tops"));
    }

    @Test
    public void detailPagesPhotosLikesOnTheServerOpensItsOverlayAndLoadsMoreItems() throws Exception {
        openItemsTab();
        host.tap("grid_cell_simple_photo_image1");
        host.run(3000);
        assertTrue(host.texts().contains("Wool coat"));

        PagingListView photos = shown("pager_pading_list");
        assertEquals(3, photos.getAdapter().getCount());
        drag(photos, 0, -photos.getChildAt(0).getHeight());
        host.run(2000);
        assertEquals(1, this.<RadioGroup>shown("pager_page_control").getCheckedRadioButtonId());

        host.tap("detail_detail_button_like");
        until(() -> server.api.device().likes("item").contains("p1"));
        assertTrue(server.api.device().likes("item").contains("p1"));

        host.tap("pager_detail_button_slide");
        host.run(2000);
        assertTrue(shown("group_detail_body").isShown());

        host.tap("detail_item_button_close");
        host.run(1000);
        ViewPager pager = this.<PullToRefreshViewPager>shown("fragment_item_detail_viewpager").getRefreshableView();
        pager.setCurrentItem(39, false);
        host.run(1000);
        drag(shown("fragment_item_detail_viewpager"), -600, 0);
        until(() -> pager.getAdapter().getCount() == 44);
        assertEquals(44, pager.getAdapter().getCount());
    }

    @Test
    public void brandListFromTheFollowBrandEmptyStateFollowsAndUnfollowsOnTheServer() throws Exception {
        Bundle args = new Bundle();
        args.putString("extra_mode", ItemGridFragment.MODE_FOLLOWBRAND);
        ((TopActivity) host.current()).addSubFragment(new StackEntry("ItemGridFragment", args));
        until(() -> shown("fragment_top_button_addfollowedbrand") != null);
        host.tap("fragment_top_button_addfollowedbrand");
        until(() -> host.texts().containsAll(List.of("North Line", "Sea Step")));

        host.tap("list_row_brand_follow_button_follow#0");
        until(() -> server.api.device().follows("brand").contains("b1"));
        assertTrue(server.api.device().follows("brand").contains("b1"));
        host.tap("list_row_brand_follow_button_follow#0");
        until(() -> !server.api.device().follows("brand").contains("b1"));
        assertFalse(server.api.device().follows("brand").contains("b1"));
    }

    @Test
    public void typeListSavesTheTypesItChecks() throws Exception {
        ((TopActivity) host.current()).addSubFragment(new StackEntry("TypeListFragment", new Bundle()));
        until(() -> host.texts().containsAll(List.of("Men", "Women", "Unisex")));

        host.tap("list_row_simple_checkbox#1");
        host.tap("list_row_simple_checkbox#0");
        assertEquals("company.type.men,company.type.women", RuntimeEnvironment.getApplication()
                .getSharedPreferences("setting_pref", 0).getString("init_types", null));
    }

    @Test
    public void categoryTabsAndPickUpDialogOpenedByName() throws Exception {
        server.api.device().follows("shop").add("s1");
        Bundle args = new Bundle();
        args.putString(ItemCategoryTabFragment.EXTRAS_CATEGORY, "tags=company.product.category.outer");
        args.putString(ItemCategoryTabFragment.EXTRAS_CATEGORY_NAME, "Outer");
        TopActivity top = (TopActivity) host.current();
        top.addSubFragment(new StackEntry("ItemCategoryTabFragment", args));
        until(() -> gridItems().size() > 0);
        assertTrue(host.texts().contains("Outer"));
        // FOLLOW: the category's items at the followed shop (the odd ones)
        List<ItemListModel.ItemData> followed = gridItems();
        assertEquals(8, followed.size());
        host.tap("menu_all");
        until(() -> gridItems().size() == 15);
        assertEquals(15, gridItems().size());

        ItemPickUpDialog.showMessage(top.getSupportFragmentManager(), followed.get(0));
        host.run(1000);
        assertTrue(host.texts().contains("Wool coat"));
    }

    @Test
    public void searchRowWithoutItsDataTellsSoOnEveryTap() throws Exception {
        openItemsTab();
        server.stop();
        host.tap("header_button_search");
        host.run(3000);
        for (int tap = 0; tap < 2; tap++) {
            ShadowToast.reset();
            host.tap("detail_search_name#0");
            assertEquals("データが取得出来ませんでした。", ShadowToast.getTextOfLatestToast());
        }
    }

    private void openItemsTab() throws Exception {
        host.tap("gl_menu_title_image_id#1");
        until(() -> gridItems().size() > 0);
    }

    /** Lets the app run until the condition holds (the server answers in real time), 20 s at most. */
    private void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) host.run(500);
    }

    /** The items the grid shown holds, row by row (none while it is loading). */
    private List<ItemListModel.ItemData> gridItems() {
        PullToRefreshListView grid = shown("fragment_item_list_grid");
        if (grid == null) return new ArrayList<>();
        ListView list = grid.getRefreshableView();
        ItemGridFragment.ItemArrayAdapter adapter = (ItemGridFragment.ItemArrayAdapter)
                ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<ItemListModel.ItemData> items = new ArrayList<>();
        for (int row = 0; row < adapter.getCount(); row++) {
            for (int cell = 0; cell < 2; cell++) {
                if (adapter.getItem(row).getCellData(cell) != null) items.add(adapter.getItem(row).getCellData(cell));
            }
        }
        return items;
    }

    /** Turns the drum picker's column down to the position by taps on its lower part, as the user does. */
    private void turn(int column, int position) throws Exception {
        host.run(500);
        NumberPicker picker = (NumberPicker) ((ViewGroup) shown("dialog_choices_drum_picker")).getChildAt(column);
        for (int i = 0; i < 20 && picker.getValue() < position; i++) {
            touch(picker, picker.getWidth() / 2f, picker.getHeight() * 0.9f, 0, 0);
            host.run(500);
            // the drum turns as the screen draws its frames
            View window = picker.getRootView();
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** A finger drawn across the view from its centre by (dx, dy). */
    private void drag(View view, float dx, float dy) {
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f, dx, dy);
    }

    private void touch(View view, float x, float y, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        x += at[0];
        y += at[1];
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        int moves = dx == 0 && dy == 0 ? 0 : 20;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= moves; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / moves, y + dy * i / moves, 0));
        }
        // the finger rests before it lifts, so nothing is flung
        long up = moves == 0 ? t + 10 : t + moves * 20 + 300;
        if (moves > 0) root.dispatchTouchEvent(MotionEvent.obtain(t, up - 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The first view with that id name that is on screen, or null. */
    @SuppressWarnings("unchecked")
    private <V extends View> V shown(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
                RuntimeEnvironment.getApplication().getPackageName());
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            find(windows.get(i), id, found);
            if (!found.isEmpty()) return (V) found.get(0);
        }
        return null;
    }

    private static void find(View view, int id, List<View> found) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), id, found);
        }
    }
}
