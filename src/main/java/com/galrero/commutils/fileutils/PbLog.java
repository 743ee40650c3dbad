/*
 * Thin static wrappers over android.util.Log at the debug, error and info levels.
 */
package com.galrero.commutils.fileutils;

import android.util.Log;

/**
 * Static logger. The one-argument forms log under the tag "Pb".
 */
public class PbLog {
    private static final String TAG = "Pb";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
