package com.quanovo.libv2.util;

/**
 * Thin wrapper around android.util.Log that the library and the app log through. isDebugMode turns
 * on the debug-only paths of its callers (verbose HTTP, the debug log sink); it is off unless set.
 */
public class Log {
    /**
     * This is a plain static field, not volatile, so set it before other threads start logging.
     */
    public static boolean isDebugMode = false;

    public static void d(String tag, String msg) {
        // String.valueOf writes a null msg as the text "null". The other methods do the same.
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        android.util.Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
