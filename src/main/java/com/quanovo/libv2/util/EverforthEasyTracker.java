/*
 * Forwards activity start, stop and custom screen hits to Google Analytics' EasyTracker, but only
 * while a static switch is on; with the switch off every call does nothing.
 */
package com.quanovo.libv2.util;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * EasyTrackerのラッパークラス
 * setEnabledでトラッキング機能のON/OFFを切り替える
 */

public class EverforthEasyTracker {
	private static final String TAG = "EverforthEasyTracker";

	// private constructor
	private EverforthEasyTracker() {}

	/**
	 * Starts false, so nothing is tracked until setEnabled(true) is called.
	 */
	private static boolean sEnabled = false;

	public static void setEnabled(boolean enabled) {
		sEnabled = enabled;
	}

	public static void onStart(Activity activity) {
		if (sEnabled) {
			Log.d(TAG, "tracking start");
			EasyTracker.getInstance(activity).activityStart(activity);
		}
	}

	public static void onStop(Activity activity) {
		if (sEnabled) {
			Log.d(TAG, "tracking stop");
			EasyTracker.getInstance(activity).activityStop(activity);
		}
	}

	public static void sendCustomTrackingTag(Activity activity, String tag) {
		if (sEnabled) {
			// The screen name is the activity's class name, a colon and the tag; it is set as the
			// &cd field before an app-view hit is sent.
			String trackingTag = activity.getClass().getName() + ":" + tag;
			Log.d(TAG, "custom tracking: " + trackingTag);
			EasyTracker.getInstance(activity).set("&cd", trackingTag);
			EasyTracker.getInstance(activity).send(
					MapBuilder.createAppView().build());
		}
	}
}
