package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.seldezo.androidstudiotemplate.custom.AppTemplateConfig;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * What the tests of the app on the stand-in server share: the server and an AppHost started anew
 * for each test (and the plan put back to V1 after it), the first start to the top screen, screens
 * opened by name, the waits for the server's answers and the checks of what the screen shows.
 */
public abstract class StandInPathBase {
    protected StandInServer server;
    protected AppHost host;

    @Before
    public void startServerAndHost() throws Exception {
        server = StandInServer.start();
        host = new AppHost();
    }

    @After
    public void stopServer() throws Exception {
        AppTemplateConfig.plan = AppTemplateConfig.Plan.EFTPlanV1Template;
        host.endRequests();
        server.stop();
    }

    /** A first start, through the setup screen's skip and the first-install dialog, to the top screen (1 s on it). */
    protected TopActivity toTop() throws Exception {
        host.launch(1000);
        host.run(5000);
        host.tap("btn_start");
        host.run(3000);
        host.tap("android:id/button1");
        return (TopActivity) host.run(1000);
    }

    /** The same on that plan. */
    protected TopActivity toTop(AppTemplateConfig.Plan plan) throws Exception {
        AppTemplateConfig.plan = plan;
        return toTop();
    }

    /** Opens a screen by name, as the code does: SubActivity with extras_fragment_name, and the extras given. */
    protected void openByName(String fragmentName, Intent extras) {
        host.current().startActivity(extras.setClass(host.current(), SubActivity.class)
                .putExtra(SubActivity.EXTARS_FRAGMENT_NAME, fragmentName));
    }

    /**
     * Holds that site's answers until the latch returned is counted down, as a slow network does
     * (the requests already sent wait at the server).
     */
    @SuppressWarnings("unchecked")
    protected CountDownLatch holdAnswers(String host) throws Exception {
        Field field = StandInServer.class.getDeclaredField("sites");
        field.setAccessible(true);
        Map<String, StandInServer.Site> sites = (Map<String, StandInServer.Site>) field.get(server);
        StandInServer.Site site = sites.get(host);
        CountDownLatch answer = new CountDownLatch(1);
        sites.put(host, request -> {
            answer.await();
            return site.handle(request);
        });
        return answer;
    }

    /**
     * Lets the app run until the condition holds, for at most 20 s of real time (the server answers
     * in real time), and tells whether it holds.
     */
    protected boolean waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) host.run(100);
        return condition.getAsBoolean();
    }

    /** Waits for the condition, and fails naming what the screen shows if it does not come. */
    protected void until(BooleanSupplier condition) throws Exception {
        boolean holds = waitFor(condition);
        assertTrue("not there; on screen: " + host.texts(), holds);
    }

    /** Waits until the screen shows the text. */
    protected void shows(String text) throws Exception {
        until(() -> host.texts().contains(text));
    }

    /** The screen shows the texts, in this order. */
    protected void assertShown(String... texts) {
        List<String> shown = host.texts();
        int at = -1;
        for (String text : texts) {
            int next = shown.subList(at + 1, shown.size()).indexOf(text);
            assertTrue(text + " after " + at + " in " + shown, next >= 0);
            at += next + 1;
        }
    }

    /** A finger drawn across the view (see AppHost.touch), then 1.5 s for the view to settle. */
    protected void drag(View view, float fx, float fy, float dx, float dy) throws Exception {
        host.touch(view, fx, fy, dx, dy);
        host.run(1500);
    }

    /**
     * The user turns the drum picker shown that many rows on (rows of about 60dp, at xhdpi; half a
     * row more, so it turns while dragged).
     */
    protected void turnDrum(int rows) throws Exception {
        host.run(1000);
        host.drag("dialog_choices_drum_picker", -(rows + 0.5f) * 60 * 2);
        host.run(1000);
    }

    /** Turns the drum picker's column down to the position by taps on its lower part, as the user does. */
    protected void turnDrumByTaps(int column, int position) throws Exception {
        host.run(500);
        NumberPicker picker = (NumberPicker) ((ViewGroup) host.shown("dialog_choices_drum_picker")).getChildAt(column);
        for (int i = 0; i < 20 && picker.getValue() < position; i++) {
            host.touch(picker, 0.5f, 0.9f, 0, 0);
            host.run(500);
            // the drum turns as the screen draws its frames
            View window = picker.getRootView();
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    protected static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
