package com.seldezo.androidstudiotemplate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The app's host on Robolectric: it does the part the Android system does when the app runs, and no
 * more. It starts the app as a new process (no singletons left from an earlier run), installs the
 * manifest's providers, starts the launcher activity, runs the main looper and fires due alarms,
 * starts the activities the app asks for (keeping a back stack; noHistory, finish() and singleTask
 * as the manifest says), and shows what is on screen as text and as a PNG. Taps stand for the user.
 */
public class AppHost {
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final Map<String, long[]> mAlarmsSeen = new HashMap<>();

    /** The app's singletons, which a new process starts without. */
    private static final Class<?>[] SINGLETONS = {JsonCacheManager.class, EverforthRestfulClient.class,
            EverforthOAuth20StatusManager.class, RequestPoolManager.class, HttpCacheManager.class,
            EverforthSendLog.class, UserLoginManager.class, CustomLoginManager.class};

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
        }
        return current();
    }

    public Activity current() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /**
     * Taps the view with that id name (the app's, or "android:id/NAME") in the topmost window that
     * shows one; "NAME#N" taps the N-th one shown (from 0), e.g. a tab of the tab bar.
     */
    public void tap(String idName) {
        String[] parts = idName.split("#");
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(parts[0], "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            findShown(roots.get(i), id, found);
            int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            if (found.size() > n) {
                // a touch at the view's centre, through the window as the user's finger goes
                View view = found.get(n);
                int[] at = new int[2];
                view.getLocationInWindow(at);
                float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
                    roots.get(i).dispatchTouchEvent(event);
                    event.recycle();
                }
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new IllegalStateException("no view shown with id " + idName);
    }

    /** The texts shown on screen, window by window. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) {
            collectTexts(root, texts);
        }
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
            return;
        }
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0);
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = 0; i < mStack.size(); i++) {
                if (mStack.get(i).get().getClass().getName().equals(info.name)) {
                    while (mStack.size() > i + 1) {
                        mStack.remove(mStack.size() - 1).pause().stop().destroy();
                    }
                    mStack.get(i).newIntent(intent).restart().resume();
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

    private static void findShown(View view, int id, List<View> found) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findShown(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
