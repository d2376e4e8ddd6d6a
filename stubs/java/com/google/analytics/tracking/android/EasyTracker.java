package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's EasyTracker (the library is not served and the service is
 * retired): it keeps the fields that are set and writes each hit to the log instead of sending it.
 */
public class EasyTracker {
    private static EasyTracker sInstance;
    private final Map<String, String> mFields = new HashMap<String, String>();

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    /**
     * The library sends an app-view hit here; this stub only logs.
     */
    public void activityStart(Activity activity) {
        Log.d("EasyTracker", "activityStart " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.d("EasyTracker", "activityStop " + activity.getClass().getSimpleName());
    }

    public void set(String key, String value) {
        mFields.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<String, String>(mFields);
        all.putAll(hit);
        Log.d("EasyTracker", "hit " + all);
    }
}
