/*
 * Keeps IDs in a SharedPreferences file named by the caller, each mapped to the time it was added
 * in milliseconds. checkLifeTime drops entries older than 30 days and runs on construction, before
 * each add and in getIds, so hasScanId sees entries as pruned by the last of those calls.
 */
package com.seldezo.androidstudiotemplate.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

public class ScanLogManager{

    private static final String TAG = "ScanLogManager";
    /** This indicate one month (30 days). */
    private static final long one_month_time = 2592000000L;

    private final SharedPreferences mPref;
    private final String mPrefName;

    public ScanLogManager(Context c, String prefName) {
        mPrefName = prefName;
        // Mode 0 is Context.MODE_PRIVATE.
        mPref = c.getSharedPreferences(mPrefName, 0);
        checkLifeTime();
    }

    /**
     * 失効日付を超えたＩＤを削除する。
     */
    private void checkLifeTime() {

        synchronized (mPref) {
            Date now = Calendar.getInstance().getTime();
            long now_time = now.getTime();

            Set<String> keys = mPref.getAll().keySet();
            Iterator<String> it = keys.iterator();
            long check = System.currentTimeMillis();
            SharedPreferences.Editor editor = mPref.edit();
            while(it.hasNext()) {
                String key = it.next();
                long life_time = mPref.getLong(key, 0);
                long ago = check - life_time;
                // 2592000000 ms is 30 × 24 × 60 × 60 × 1000; an entry stored 31 days ago has ago
                // of about 2678400000 and is removed.
                if (ago > one_month_time) {
                    editor.remove(key);
                }
            }
            // One commit applies all removals together and writes synchronously.
            editor.commit();
        }
    }

    public boolean hasScanId(String id) {
        return mPref.contains(id);
    }

    public void addScanId(String id) {
        addScanId(id, Calendar.getInstance().getTime());
    }

    public void addScanId(String id, Date birth) {
        checkLifeTime();

        if (hasScanId(id)) {
            // After this commit contains returns false, so the check below passes and the ID is
            // stored again with the new birth time, restarting its 30 days.
            removeScanId(id);
        }

        if (! mPref.contains(id)) {
            synchronized(mPref) {
                SharedPreferences.Editor e = mPref.edit();
                e.putLong(id, birth.getTime());
                e.commit();
            }
        }
    }

    private void removeScanId(String id) {
        if (mPref.contains(id)) {
            synchronized(mPref) {
                Log.d(TAG, "remove scan id, id: "+id);
                SharedPreferences.Editor e = mPref.edit();
                e.remove(id);
                e.commit();
            }
        }
    }

    public ArrayList<String> getIds() {
        checkLifeTime();

        return null;
    }
}
