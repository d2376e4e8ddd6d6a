/*
 * Drives the app in Robolectric through the host harness: each test pushes a StackEntry naming a
 * fragment onto TopActivity, advances the host with run, then checks the texts shown. The
 * variation test sets the device location and the followed shops on the server before it opens the
 * list, so both the shop filtering and the distances depend on that order. The scan tests go
 * through openScan. They then either type codes into the number field with type, or feed the
 * capture fragment's camera an NV21 frame built by frame. Successful lookups are also checked in
 * the pref_scan_item_manager preferences.
 */
package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.seldezo.androidstudiotemplate.base.StackEntry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

/** The stock lookup and the product scan, opened by name on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StockScanPathTest extends StandInPathBase {

    @Before
    public void start() throws Exception {
        // toTop from the base class brings the host to the top screen, and the run gives it time
        // before each test pushes its own screen.
        toTop();
        host.run(1000);
    }

    @Test
    public void variationOpensTheFollowedAndTheNearbyShopsThatCarryIt() throws Exception {
        // The location has to be set before the lists open, because the distance menu measures
        // each shop from it.
        host.setLocation(35.6812, 139.7671);
        // These followed shops are added to the server's device record before the list opens; the
        // first shop list shows only followed shops that carry the item, so Shibuya Store is
        // missing until the distance menu is used.
        server.api.device().follows("shop").addAll(List.of("s1", "s4"));
        // The variation list fragment reads the item and brand ids from these argument keys.
        Bundle args = new Bundle();
        args.putString("extras_item_id", "p1");
        args.putString("extras_brand_id", "b1");
        ((TopActivity) host.current()).addSubFragment(new StackEntry("StockVariationListFragment", args));
        host.run(3000);
        assertShown("Navy - M", "Navy - L", "Out of stock", "Grey - M");

        // Tapping a variation name opens the shops that stock that variation.
        host.tap("list_row_variation_text_name");
        host.run(3000);
        assertShown("Ginza Store", "Umeda Store");
        // the stock's time (12:00 UTC), in the device's zone
        assertTrue(host.texts().stream().anyMatch(text -> text.startsWith("Stock as of 2026/12/10 ")));
        assertFalse(host.texts().contains("Shibuya Store"));

        // The distance menu lists nearby shops with their distance from the set location,
        // including the unfollowed Shibuya Store, together with the out-of-stock marker.
        host.tap("menu_stock_distance");
        host.run(3000);
        assertShown("Ginza Store", "1.1km", "Shibuya Store", "6.5km", "Umeda Store", "403.1km", "Out of stock");

        // A shop row opens that shop's detail, with its brand and address.
        host.tap("list_row_shop_text_name");
        host.run(3000);
        assertShown("Ginza Store", "North Line", "104-0061 TokyoChuo-ku, Ginza 1-12F");
    }

    @Test
    public void typedProductNumberOpensItsItemAndOtherNumbersGetTheMessages() throws Exception {
        openScan("scan_number_button");
        // Seven digits fail the length check first.
        type("4900000");
        assertShown("Please enter the full 11-digit code.");
        // The dialog is closed before each next attempt so that the next message can be asserted
        // on its own.
        host.tap("dialog_button_back");
        // A full-length code that matches no item gives the not-found message instead.
        type("49000009999");
        assertShown("No item found for this code.");
        host.tap("dialog_button_back");
        type("49000000002");
        assertShown("Knit scarf", "メーカー品番：49000000002 ");
        // A successful lookup records the item id in the scan item preferences.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("pref_scan_item_manager", 0).contains("p2"));
    }

    @Test
    public void barcodeBeforeTheCameraOpensItsItem() throws Exception {
        // The permission is granted before the scan opens, so the capture fragment goes on to open
        // the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openScan("scan_camera_button");
        // the system gives the preview its surface
        SurfaceView preview = host.current().findViewById(R.id.scan_camera_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The loop walks over a copy, so callbacks that add or remove themselves during
        // surfaceCreated cannot break the iteration.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);

        // the camera sees the item's barcode
        Fragment tab = ((TopActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content);
        // The capture fragment sits in the scan tab's child manager under scan_content, not in the
        // activity's manager.
        Fragment capture = tab.getChildFragmentManager().findFragmentById(R.id.scan_content);
        // mCamera is private, so it is read by reflection to reach the camera's shadow.
        Field field = ScanCaptureCodeFragment.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        assertTrue(shadowOf(camera).isPreviewing());
        // The frame is built at the preview size, so its byte length matches what the decoder
        // expects for those dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame("49000000004", size.width, size.height));
        host.run(3000);
        assertShown("Jacket 4", "メーカー品番：49000000004 ");
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("pref_scan_item_manager", 0).contains("p4"));
        // a frame the camera sent before the detail took the screen looks nothing up again
        int screens = ((TopActivity) host.current()).getSupportFragmentManager().getBackStackEntryCount();
        ((ScanCaptureCodeFragment) capture).onPreviewFrame(frame("49000000004", size.width, size.height), camera);
        host.run(3000);
        assertEquals(screens, ((TopActivity) host.current()).getSupportFragmentManager().getBackStackEntryCount());
    }

    /** The scan menu opened by name, then one of its buttons. */
    private void openScan(String button) throws Exception {
        ((TopActivity) host.current()).addSubFragment(new StackEntry("ScanMenuFragment", new Bundle()));
        host.run(2000);
        host.tap(button);
        host.run(2000);
    }

    /**
     * The number is set directly on the input field, then the next button is tapped, and the run
     * lets the dialog or the item detail appear.
     */
    private void type(String number) throws Exception {
        ((EditText) host.current().findViewById(R.id.scan_number_input_text)).setText(number);
        host.tap("scan_number_next_btn");
        host.run(3000);
    }

    /** A preview frame (NV21) of a white card with the code's barcode across its middle. */
    private static byte[] frame(String code, int width, int height) throws Exception {
        // NV21 is width*height luma bytes followed by half as many interleaved chroma bytes; at
        // 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Full luma makes the whole card white.
        Arrays.fill(nv21, 0, width * height, (byte) 0xff);
        // 0x80 is the neutral chroma, so the card carries no colour.
        Arrays.fill(nv21, width * height, nv21.length, (byte) 0x80);
        // The CODE_128 bars span the full width and are half the frame tall.
        BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, width, height / 2);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < width; x++) {
                // Each bar row is shifted down by height/4, which centres the barcode vertically;
                // at height 480 it covers rows 120 to 359, and its dark modules get zero luma.
                if (bars.get(x, y)) nv21[(y + height / 4) * width + x] = 0;
            }
        }
        return nv21;
    }
}
