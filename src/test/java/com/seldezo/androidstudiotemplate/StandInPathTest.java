package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StandInPathTest extends StandInPathBase {

    @Before
    public void start() throws Exception {
        host.launch(1000);
        assertTrue(host.run(5000) instanceof InitActivity);
    }

    /** Each drum row of the setup screen opened and its shown choice taken with OK. */
    private void choose(String... rows) throws Exception {
        for (String row : rows) {
            host.tap(row);
            host.run(1000);
            host.tap("android:id/button1");
            host.run(1000);
        }
    }

    @Test
    public void initSubmitPostsBirthdayAndShopFollowThenOpensTop() throws Exception {
        // Untouched drums give the first choices, which the asserts expect: birthday 1900-01-01
        // and shop s1.
        choose("user_month_area", "user_region_area", "user_shop_area");
        host.tap("activity_init_button_submit");
        assertTrue(host.run(3000) instanceof TopActivity);
        assertEquals("1900-01-01", server.api.device().profile.get("birthday"));
        assertTrue(server.api.device().follows("shop").contains("s1"));
    }

    @Test
    public void initSubmitWaitsForTheMonth() throws Exception {
        choose("user_region_area", "user_shop_area");
        host.tap("activity_init_button_submit");
        // Without a month, the submit leaves the screen as it is and posts no birthday.
        assertTrue(host.run(1000) instanceof InitActivity);
        assertEquals(null, server.api.device().profile.get("birthday"));
        choose("user_month_area");
        assertTrue(host.shown("activity_init_button_submit").isEnabled());
    }

    @Test
    public void sendLogAlarmFlushesNewRowsToTheServer() throws Exception {
        // Passes setup with skip and the first-install dialog, as toTop does, without waiting on
        // the top screen.
        host.tap("btn_start");
        host.run(3000);
        host.tap("android:id/button1");
        int sent = server.api.userEvents.size();
        host.tap("button1");
        host.run(5000);
        // 5 s after the tap, the new event is still held locally; only after the next 60 s has it
        // reached the server, as one more row.
        assertEquals(sent, server.api.userEvents.size());
        host.run(60000);
        assertEquals(sent + 1, server.api.userEvents.size());
        assertTrue(server.api.userEvents.get(sent).contains("kind:navigate"));
    }

    @Test
    public void secondLaunchShowsTheLaunchModalOnce() throws Exception {
        // Only skip is done here; the relaunch below counts as the second launch.
        host.tap("btn_start");
        host.run(3000);
        host.launch(1000);
        TopActivity top = (TopActivity) host.run(5000);
        assertTrue(top.getSupportFragmentManager().findFragmentByTag("") instanceof StartupModalDialogFragment);
        // After the modal is closed, a third launch must not show it again.
        host.tap("closeButton");
        host.launch(1000);
        top = (TopActivity) host.run(5000);
        assertEquals(null, top.getSupportFragmentManager().findFragmentByTag(""));
    }
}
