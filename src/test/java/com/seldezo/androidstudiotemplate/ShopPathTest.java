package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Fixes the screen at 360x640dp and xhdpi, so the lists measure the same on every run and the
 * scroll position used below lands on the same row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopPathTest extends StandInPathBase {

    /** From the start to the top screen, then the header's shop button. */
    private void openShopMenu() throws Exception {
        toTop();
        tap("header_button_shop");
    }

    /** A screen opened by name in SubActivity, as the side menu does. */
    private void openByName(String fragmentName, String flag) throws Exception {
        // Uses the base class's Intent overload, with the flag as a true boolean extra, then waits
        // for the new screen to load.
        openByName(fragmentName, new Intent().putExtra(flag, true));
        settle();
    }

    /**
     * For taps that open a screen of this app. Taps that only start another app's activity call
     * host.tap directly, because there is no loading to wait for.
     */
    private void tap(String id) throws Exception {
        host.tap(id);
        settle();
    }

    /** Lets the app run until the screen has loaded. */
    private void settle() throws Exception {
        host.run(1000);
        // The result of waitFor is dropped: a screen still loading after 20 s of real time goes on
        // to the assertions, which then fail on what is shown.
        waitFor(() -> host.shown("group_loading") == null);
    }

    @Test
    public void nearbyShopsComeNearestFirstWithTheirDistance() throws Exception {
        // The distances asserted below are measured from this point.
        host.setLocation(35.6812, 139.7671);
        openShopMenu();
        tap("shop_menu_gps_button");
        // assertShown checks the order as well as the presence, so nearest first is tested. The
        // store the area lists show under osaka must not appear here.
        assertShown("Ginza Store", "1.1km", "Shibuya Store", "6.5km", "Yokohama Store", "27.3km");
        assertFalse(host.texts().contains("Umeda Store"));
    }

    @Test
    public void withLocationOffTheListOffersTheLocationSettings() throws Exception {
        host.setLocation(35.6812, 139.7671);
        // The location is still set; only the GPS provider is turned off, so the list offers the
        // settings button instead of distances.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openShopMenu();
        tap("shop_menu_gps_button");
        host.tap("fragment_shop_btn_gps");
        // getNextStartedActivity gives the intent the app started, so the check reads its action
        // without any settings screen opening.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void areaTreeDrillsDownToTheAreasShops() throws Exception {
        openShopMenu();
        tap("shop_menu_region_button");
        assertShown("Kanto", "Kansai");
        // With no suffix, the tap takes the first row (Kanto). "#1" below takes the second row
        // (Kanagawa).
        tap("list_row_simple_allow_text");
        assertShown("Tokyo", "Kanagawa");
        tap("list_row_simple_allow_text#1");
        assertEquals(Arrays.asList("Yokohama Store"), shopNames());
    }

    @Test
    public void areaAndPrefectureListsOpenedByNameListTheirShops() throws Exception {
        openShopMenu();
        // The screen opens in SubActivity on top of the shop menu. The flag selects the follow
        // variant of the list.
        openByName("ShopAreaSectionListFragment", "extras_follow");
        assertShown("tokyo", "kanagawa", "osaka");
        // "#2" is the third row, osaka.
        tap("list_row_shop_area_text_area#2");
        assertEquals(Arrays.asList("Umeda Store"), shopNames());

        openByName("ShopRegionListFragment", "extras_follow");
        assertShown("北海道", "青森県");
        ((ListView) host.current().findViewById(R.id.fragment_shop_regionlist_list)
                .findViewById(android.R.id.list)).setSelection(14); // past the list's pull-to-refresh header
        // run rather than settle: the scroll loads nothing, and 1 s lets the list lay out the rows
        // it now shows.
        host.run(1000);
        assertShown("神奈川県");
        // The unsuffixed tap takes the first row found, which after the scroll must be 神奈川県 for
        // the Yokohama result.
        tap("list_row_simple_allow_text");
        assertEquals(Arrays.asList("Yokohama Store"), shopNames());
    }

    @Test
    public void brandListOpensTheBrandsShops() throws Exception {
        openShopMenu();
        openByName("ShopBrandListFragment", "extras_with_tags_brand");
        assertShown("North Line", "Sea Step");
        // The second brand, Sea Step.
        tap("list_row_brand_follow_text_title#1");
        assertEquals(Arrays.asList("Shibuya Store", "Yokohama Store"), shopNames());
    }

    @Test
    public void followFromDetailAndRowReachesTheServerAndTheKeepShopList() throws Exception {
        openShopMenu();
        tap("shop_menu_region_button");
        tap("list_row_simple_allow_text");
        tap("list_row_simple_allow_text");
        // Kanto, then Tokyo, then the second shop in that list, which the server knows as s2.
        tap("list_row_shop_text_name#1");
        tap("fragment_shop_detail_button_follow");
        assertTrue(server.api.device().follows("shop").contains("s2"));
        // Closes the dialog that comes up after following, so the header menu can be tapped.
        tap("dialog_button_negative");

        tap("header_button_menu");
        tap("fragment_setting_group_shop_follow");
        assertEquals(Arrays.asList("Shibuya Store"), shopNames());
        // The same row's follow button now unfollows; the server's follow list is checked again.
        tap("list_row_shop_button_follow");
        assertFalse(server.api.device().follows("shop").contains("s2"));
    }

    @Test
    public void detailShowsTheShopItsMapMarkerAndCallsAndMaps() throws Exception {
        openShopMenu();
        tap("shop_menu_region_button");
        tap("list_row_simple_allow_text");
        tap("list_row_simple_allow_text");
        tap("list_row_shop_text_name");
        assertShown("MAP 35.6717, 139.765 (zoom 15) marker 35.6717, 139.765", "Ginza Store", "North Line",
                "104-0061 TokyoChuo-ku, Ginza 1-12F", "03-0000-0001", "11:00-20:00",
                "https://www.examplebrand.example/shop/ginza");
        host.tap("fragment_shop_detail_button_call");
        assertEquals("tel:03-0000-0001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        host.tap("fragment_shop_detail_button_map");
        // The geo URI writes the coordinates with four decimals, while the map text above shows
        // 139.765.
        assertEquals("geo:0,0?q=35.6717,139.7650&z=15",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // back from the info link's browser, the map shows with its one marker
        tap("fragment_shop_detail_text_free_text");
        // toOtherApps keeps the intents sent to other apps; the last one is the info link.
        assertEquals("https://www.examplebrand.example/shop/ginza", host.toOtherApps.get(host.toOtherApps.size() - 1).getDataString());
        assertShown("MAP 35.6717, 139.765 (zoom 15) marker 35.6717, 139.765", "Ginza Store");
    }

    private List<String> shopNames() {
        List<String> names = new ArrayList<>();
        // Reads rows #0, #1, and so on until host.shown gives null, so rows must be numbered
        // without gaps. No rows gives an empty list.
        for (TextView name; (name = host.shown("list_row_shop_text_name#" + names.size())) != null; ) {
            names.add(name.getText().toString());
        }
        return names;
    }
}
