/*
 * Routes the SDK's error messages to the platform log at error level.
 */
package cn.priderex.authsdk.util;

import android.util.Log;

/**
 * The SDK's log.
 */
public class MELog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
