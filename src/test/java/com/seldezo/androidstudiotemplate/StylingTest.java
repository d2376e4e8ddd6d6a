package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.custom.AppTemplateConfig;
import com.seldezo.androidstudiotemplate.model.SnapListModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** The Styling tab of plan V2 (grid, detail, overlay) and the styling search opened by name, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StylingTest {
    private StandInServer server;
    private AppHost host;

    @Before
    public void start() throws Exception {
        AppTemplateConfig.plan = AppTemplateConfig.Plan.EFTPlanV2Template;
        server = StandInServer.start();
        host = new AppHost();
        host.launch(1000);
        host.run(5000);
        host.tap("btn_start");
        host.run(3000);
        host.tap("android:id/button1");
        host.run(1000);
    }

    @After
    public void stop() {
        AppTemplateConfig.plan = AppTemplateConfig.Plan.EFTPlanV1Template;
        server.stop();
    }

    @Test
    public void stylingTabListsTheServersSnapsPagesRefreshesAndTellsOfNoLikes() throws Exception {
        host.tap("gl_menu_title_image_id#4");
        until(() -> snaps().size() == 40);
        assertEquals("Winter layers", snaps().get(0).getTitle());

        ListView list = this.<PullToRefreshListView>shown("fragment_item_list_grid").getRefreshableView();
        for (int i = 0; i < 40 && snaps().size() < 44; i++) host.drag("fragment_item_list_grid", -600);
        until(() -> snaps().size() == 44);
        for (int i = 0; i < 40 && list.getFirstVisiblePosition() > 0; i++) host.drag("fragment_item_list_grid", 600);
        host.drag("fragment_item_list_grid", 800);
        until(() -> snaps().size() == 40);

        host.tap("menu_bg_image_id#3");
        until(() -> host.texts().contains("No favourite styles yet"));
    }

    @Test
    public void snapDetailLikesOnTheServerShowsItsOverlayWithLinksAndPagesOnPastTheLast() throws Exception {
        host.tap("gl_menu_title_image_id#4");
        until(() -> snaps().size() == 40);
        host.tap("grid_cell_simple_photo_image1");
        until(() -> host.texts().containsAll(List.of("Winter layers", "North Line", "Ginza Store")));

        host.tap("detail_detail_button_like");
        until(() -> server.api.device().likes("snap").contains("sn1"));

        host.tap("pager_detail_button_slide");
        until(() -> host.texts().containsAll(List.of("DATE：2026/12/05 UP", "SHOP INFO：Ginza Store", "MODEL PROFILE：Ren, 178 cm",
                "Wool coat", "https://www.brand-store.example/item/p1", "Knit 3")));
        // the contents, once the snap's items (/productclass?ids=p1,p3) have come
        WebView contents = this.<View>shown("group_detail_body").findViewById(R.id.detail_item_webview_content);
        until(() -> shadowOf(contents).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(contents).getLastLoadDataWithBaseURL().data.contains("A wool coat over a knit."));
        // a link goes through the in-app browser, which hands such a page to the browser app and
        // goes back to the snap
        host.tap("detail_link_name");
        host.run(1000);
        Intent view = host.toOtherApps.get(host.toOtherApps.size() - 1);
        assertTrue(view.getDataString(), view.getDataString().startsWith("https://www.brand-store.example/item/p1?utm_source=")
                && view.getDataString().contains("utm_content=snap_details_all"));

        ViewPager pager = this.<PullToRefreshViewPager>shown("fragment_snap_detail_viewpager").getRefreshableView();
        pager.setCurrentItem(39, false);
        host.run(1000);
        swipeLeft(shown("fragment_snap_detail_viewpager"));
        until(() -> pager.getAdapter().getCount() == 44);

        // the like tab lists the snap liked
        host.tap("header_button_back");
        host.run(1000);
        host.tap("menu_bg_image_id#3");
        until(() -> snaps().size() == 1);
    }

    @Test
    public void searchOpenedByNameShowsOnlyTheChosenTypeAndBrand() throws Exception {
        ((TopActivity) host.current()).addSubFragment(new StackEntry("StylingSearchFragment", new Bundle()));
        host.run(2000);
        host.tap("detail_search_name#0");
        turnDrum(1);
        host.tap("android:id/button1");
        // the brand drum, left where it opens, chooses nothing (not the type's position)
        host.tap("detail_search_name#1");
        host.run(1000);
        host.tap("android:id/button1");
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Men", "Brand")));
        host.tap("detail_search_name#1");
        turnDrum(1);
        host.tap("android:id/button1");
        assertTrue(host.texts().containsAll(List.of("Men", "North Line")));

        host.tap("fragment_search_button_submit");
        until(() -> snaps().size() > 0);
        assertEquals(8, snaps().size());
        for (SnapListModel.SnapData snap : snaps()) {
            assertTrue(snap.hasTagWithPathname("company.type.men") && "b1".equals(snap.getBrands().get(0).getId()));
        }
    }

    /** The user turns the drum picker shown that many rows on (rows of about 60dp, at xhdpi). */
    private void turnDrum(int rows) throws Exception {
        host.run(1000);
        host.drag("dialog_choices_drum_picker", -(rows + 0.5f) * 60 * 2);
        host.run(1000);
    }

    /** A finger drawn from the right of the view to its left, slowly, so the pager is pulled rather than flung. */
    private void swipeLeft(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * 0.8f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 30, MotionEvent.ACTION_MOVE, x - 50 * i, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 330, MotionEvent.ACTION_UP, x - 500, y, 0));
        host.run(1500);
    }

    /** Lets the app run until the condition holds (the server answers in real time), 20 s at most. */
    private void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            host.run(100);
            Thread.sleep(100);
        }
        assertTrue(host.texts().toString(), condition.getAsBoolean());
    }

    /** The snaps the grid shown holds, row by row (none while there is no grid). */
    private List<SnapListModel.SnapData> snaps() {
        List<SnapListModel.SnapData> snaps = new ArrayList<>();
        PullToRefreshListView grid = shown("fragment_item_list_grid");
        if (grid == null) return snaps;
        StylingGridFragment.SnapArrayAdapter adapter = (StylingGridFragment.SnapArrayAdapter)
                ((HeaderViewListAdapter) grid.getRefreshableView().getAdapter()).getWrappedAdapter();
        for (int row = 0; row < adapter.getCount(); row++) {
            for (int cell = 0; cell < 2; cell++) {
                if (adapter.getItem(row).getCellData(cell) != null) snaps.add(adapter.getItem(row).getCellData(cell));
            }
        }
        return snaps;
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
