/*
 * Stand-in for the device-risk monitor SDK's settings: the merchant's appId (a) and appKey (b), and
 * the app context. The stand-in's check (MonitorSdk) needs none of them.
 */
package com.priderex.monitor.sdk;

import android.content.Context;

public class MonitorContext {
    public static void a(String appId) {
    }

    public static void b(String appKey) {
    }

    public void a(Context context) {
    }
}
