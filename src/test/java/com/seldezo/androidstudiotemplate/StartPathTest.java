package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.quanovo.libv2.view.SideSlideLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void firstLaunchGoesThroughInitThenStraightToTop() throws Exception {
        AppHost host = new AppHost();
        assertTrue(host.launch(1000) instanceof SplashActivity);
        // home on the splash: nothing opens while the app is away, and back it goes on
        host.home();
        // Five seconds away from the app leave it on the splash; only after coming back does it go
        // on to InitActivity.
        assertTrue(host.run(5000) instanceof SplashActivity);
        host.comeBack();
        assertTrue(host.run(5000) instanceof InitActivity);

        host.tap("btn_start");
        TopActivity top = (TopActivity) host.run(3000);
        // The top screen has 5 menu entries and opens on InfoFragment.
        assertEquals(5, ((ViewGroup) top.findViewById(R.id.glnavi_menu_group)).getChildCount());
        assertTrue(top.getSupportFragmentManager().findFragmentById(R.id.content) instanceof InfoFragment);

        host.tap("android:id/button1");
        host.tap("header_button_menu");
        host.run(1000);
        SideSlideLayout side = top.findViewById(R.id.menu_content_side_slide_layout);
        // An open side menu is scrolled; closed, its scrollX is back at 0.
        assertTrue(side.getScrollX() != 0);
        // the side menu's Back closes it and leaves the screen behind it
        host.tap("header_button_back");
        host.run(1000);
        assertEquals(0, side.getScrollX());
        assertTrue(!top.isFinishing() && top.getSupportFragmentManager().findFragmentById(R.id.content) instanceof InfoFragment);

        // A second launch goes from the splash straight to TopActivity, without the setup screen.
        assertTrue(host.launch(1000) instanceof SplashActivity);
        assertTrue(host.run(3000) instanceof TopActivity);
    }
}
