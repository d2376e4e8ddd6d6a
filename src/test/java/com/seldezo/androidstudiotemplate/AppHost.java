package com.seldezo.androidstudiotemplate;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quanovo.libv2.net.ASyncLogger;
import com.quanovo.libv2.net.EverforthRestfulClient;
import com.quanovo.libv2.net.HttpCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.setting.EverforthOAuth20StatusManager;
import com.seldezo.androidstudiotemplate.util.CustomLoginManager;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.UserLoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The app's host on Robolectric: it does the part the Android system does when the app runs, and no
 * more. It starts the app as a new process (no singletons left from an earlier run), installs the
 * manifest's providers, starts the launcher activity, runs the main looper and fires due alarms,
 * starts the activities the app asks for (keeping a back stack; noHistory, finish() and singleTask
 * as the manifest says), tells the app whether it is in the foreground, lets WebViews finish loading
 * their pages, and shows what is on screen: the views shown by id, the texts and a PNG. Taps, holds
 * and drags (on views), taps on notifications and the home button stand for the user.
 */
public class AppHost {
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final Map<String, long[]> mAlarmsSeen = new HashMap<>();
    private boolean mInBackground;
    /** The intents that went to other apps (the browser, the dialer), in order. */
    public final List<Intent> toOtherApps = new ArrayList<>();
    private final Map<View, String> mPagesLoaded = new WeakHashMap<>();

    /** The app's singletons, which a new process starts without. */
    private static final Class<?>[] SINGLETONS = {JsonCacheManager.class, EverforthRestfulClient.class,
            EverforthOAuth20StatusManager.class, RequestPoolManager.class, HttpCacheManager.class,
            EverforthSendLog.class, UserLoginManager.class, CustomLoginManager.class, ASyncLogger.class};

    public AppHost() throws Exception {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    if (field.get(null) instanceof JsonCacheManager) ((JsonCacheManager) field.get(null)).shutdown();
                    field.set(null, null);
                }
            }
        }
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ProviderInfo[] providers = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            @SuppressWarnings("unchecked")
            Class<ContentProvider> type = (Class<ContentProvider>) Class.forName(provider.name);
            Robolectric.setupContentProvider(type, provider.authority);
        }
    }

    /**
     * Stops the app's request queues and runs until the requests already sent have answered, so
     * their callbacks come in this test and not in the next one's setup.
     */
    public void endRequests() throws Exception {
        Field field = JsonCacheManager.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        if (field.get(null) != null) ((JsonCacheManager) field.get(null)).shutdown();
        run(300);
    }

    /** Starts the app as the launcher does (closing what an earlier launch left open), then runs it. */
    public Activity launch(long millis) throws Exception {
        while (!mStack.isEmpty()) {
            ActivityController<? extends Activity> controller = mStack.remove(mStack.size() - 1);
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        start(intent);
        return run(millis);
    }

    /** Runs the main looper for the given (simulated) time, starting and finishing activities. */
    public Activity run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                start(next);
            }
            settleFinished();
            fireDueAlarms();
            finishPageLoads();
        }
        return current();
    }

    /**
     * The device is at lat,lng: the user has let the app use the location, GPS is on and its last
     * fix is there.
     */
    public void setLocation(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** A WebView on screen that was told to load a page (loadUrl) tells its client it has started and finished it, as the system's does. */
    private void finishPageLoads() {
        List<View> webViews = new ArrayList<>();
        for (View root : windows()) findAll(root, WebView.class, webViews);
        for (View view : webViews) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            WebViewClient client = shadowOf((WebView) view).getWebViewClient();
            // a "javascript:" URL runs a script in the page and loads none
            if (url != null && !url.startsWith("javascript:") && !url.equals(mPagesLoaded.put(view, url)) && client != null) {
                client.onPageStarted((WebView) view, url, null);
                client.onPageFinished((WebView) view, url);
            }
        }
    }

    public Activity current() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /**
     * Taps the view with that id name (the app's, or "android:id/NAME") in the topmost window that
     * shows one; "NAME#N" taps the N-th one shown (from 0), e.g. a tab of the tab bar.
     */
    public void tap(String idName) throws InterruptedException {
        touch(shownOrFail(idName), 0.5f, 0.5f, 0, 0, 0);
    }

    /**
     * Touches that view and lifts the finger after the given time, which passes on the looper and on
     * the wall clock alike (a press the app times with a java.util.Timer runs on the wall clock).
     */
    public void hold(String idName, long millis) throws InterruptedException {
        touch(shownOrFail(idName), 0.5f, 0.5f, 0, 0, millis);
    }

    /**
     * Drags the view with that id name (found as tap finds it) dy pixels down (up if negative) from
     * its centre and holds still before lifting, as a finger turns a drum picker.
     */
    public void drag(String idName, float dy) throws InterruptedException {
        touch(shownOrFail(idName), 0.5f, 0.5f, 0, dy, 0);
    }

    /**
     * The finger on a view: down at a point of it (fractions of its width and height), drawn dx
     * right and dy down as drag draws it, then lifted; where dx and dy are 0, a tap at that point.
     */
    public void touch(View view, float fx, float fy, float dx, float dy) throws InterruptedException {
        touch(view, fx, fy, dx, dy, 0);
    }

    private void touch(View view, float fx, float fy, float dx, float dy, long millis) throws InterruptedException {
        // through the view's window, as the user's finger goes
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * fx, y = at[1] + view.getHeight() * fy;
        long down = SystemClock.uptimeMillis();
        // a tap is down and up; a drag moves in twenty steps over a second and rests a moment before the up
        boolean moves = dx != 0 || dy != 0;
        int last = moves ? 22 : 1;
        for (int step = 0; step <= last; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            for (long t = 0; action == MotionEvent.ACTION_UP && t < millis; t += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            int moved = Math.min(step, 20);
            long time = moves ? down + moved * 50L + (step - moved) * 100L : SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(down, time, action, x + dx * moved / 20, y + dy * moved / 20, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view with that id name shown on screen, as tap finds it ("NAME#N" the N-th), or null.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V shown(String idName) {
        String[] parts = idName.split("#");
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(parts[0], "id", RuntimeEnvironment.getApplication().getPackageName());
        int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collectShown(roots.get(i), view -> view.getId() == id, found);
            if (found.size() > n) return (V) found.get(n);
        }
        return null;
    }

    private View shownOrFail(String idName) {
        View view = shown(idName);
        if (view == null) throw new IllegalStateException("no view shown with id " + idName);
        return view;
    }

    /** The user leaves the app with the home button: the shown activity stops, the app is in the background. */
    public void home() {
        mStack.get(mStack.size() - 1).pause().stop();
        setInBackground(true);
    }

    /** The user comes back to the app left with home: the activity shown before starts again. */
    public void comeBack() {
        setInBackground(false);
        mStack.get(mStack.size() - 1).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user turns the device: the shown activity is recreated from its saved state, as on a configuration change. */
    public void rotate() {
        mStack.get(mStack.size() - 1).recreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user taps the notification the app posted under that id: its content intent is sent. */
    public void tapNotification(int id) throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).getNotification(id).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown on screen, window by window. */
    public List<String> texts() {
        List<View> views = new ArrayList<>();
        for (View root : windows()) {
            collectShown(root, view -> view instanceof TextView && ((TextView) view).getText().length() > 0, views);
        }
        List<String> texts = new ArrayList<>();
        for (View view : views) texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        return texts;
    }

    /** Draws the windows on screen, bottom to top, into a PNG. */
    public void screenshot(File file) throws IOException {
        List<View> roots = windows();
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            int save = canvas.save();
            canvas.translate((base.getWidth() - root.getWidth()) / 2f,
                    root == base ? 0 : (base.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void start(Intent intent) throws Exception {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName()
                .equals(RuntimeEnvironment.getApplication().getPackageName())) {
            // Another app's (the browser, the dialer, the permission dialog): not this host's.
            System.out.println("-> to another app: " + intent);
            toOtherApps.add(intent);
            return;
        }
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0);
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = 0; i < mStack.size(); i++) {
                if (mStack.get(i).get().getClass().getName().equals(info.name)) {
                    // shown on top, it pauses for the intent; else it comes back with it
                    boolean shown = i == mStack.size() - 1 && !mInBackground;
                    while (mStack.size() > i + 1) {
                        mStack.remove(mStack.size() - 1).pause().stop().destroy();
                    }
                    if (shown) mStack.get(i).pause().newIntent(intent).resume();
                    else mStack.get(i).newIntent(intent).restart().resume();
                    setInBackground(false);
                    return;
                }
            }
        }
        ActivityController<? extends Activity> previous = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        if (previous != null && !previous.get().isFinishing()) {
            previous.pause();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
        mStack.add(Robolectric.buildActivity(type, intent).setup());
        if (previous != null) {
            ActivityInfo previousInfo = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(previous.get().getComponentName(), 0);
            if ((previousInfo.flags & ActivityInfo.FLAG_NO_HISTORY) != 0 || previous.get().isFinishing()) {
                mStack.remove(previous);
                if (!previous.get().isFinishing()) previous.get().finish();
                previous.stop().destroy();
            } else {
                previous.stop();
            }
        }
        setInBackground(false);
    }

    /** What the activity manager tells the app about its process: foreground while an activity shows. */
    private void setInBackground(boolean inBackground) {
        mInBackground = inBackground;
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
        process.importance = inBackground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(List.of(process));
    }

    /**
     * Alarms go off when their time has come, as the system's alarm manager does. The app sets them
     * by the wall clock (System.currentTimeMillis), which Robolectric leaves real, while the looper
     * runs on simulated time: an alarm goes off once the simulated time since it was set reaches
     * its delay.
     */
    private void fireDueAlarms() {
        List<Context> contexts = new ArrayList<>();
        contexts.add(RuntimeEnvironment.getApplication());
        for (ActivityController<? extends Activity> controller : mStack) contexts.add(controller.get());
        for (Context context : contexts) {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                String key = alarm.operation + "@" + alarm.getTriggerAtMs();
                long[] setAt = mAlarmsSeen.computeIfAbsent(key,
                        k -> new long[]{SystemClock.uptimeMillis(), System.currentTimeMillis()});
                if (SystemClock.uptimeMillis() - setAt[0] >= alarm.getTriggerAtMs() - setAt[1]) {
                    mAlarmsSeen.remove(key);
                    alarms.fireAlarm(alarm);
                }
            }
        }
    }

    private void settleFinished() {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = mStack.get(i);
            if (controller.get().isFinishing()) {
                boolean top = i == mStack.size() - 1;
                mStack.remove(i);
                controller.pause().stop().destroy();
                if (top && !mStack.isEmpty()) {
                    mStack.get(mStack.size() - 1).restart().resume();
                }
            }
        }
    }

    /** The current activity's window and the windows shown over it, bottom to top. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        for (ActivityController<? extends Activity> controller : mStack) {
            if (controller != mStack.get(mStack.size() - 1)) {
                roots.remove(controller.get().getWindow().getDecorView());
            }
        }
        roots.removeIf(root -> root.getVisibility() != View.VISIBLE);
        // The activity's window (TYPE_BASE_APPLICATION) is below the dialogs, whichever came first.
        roots.sort(Comparator.comparingInt(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type));
        return roots;
    }

    /** The views of that type in the tree (shown or not: a page loads behind its loading cover). */
    private static void findAll(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** The views in the tree that are shown on screen and match, in tree order. */
    private static void collectShown(View view, Predicate<View> which, List<View> found) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (which.test(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectShown(((ViewGroup) view).getChildAt(i), which, found);
            }
        }
    }
}
