/*
 * Stand-in for the device-risk monitor SDK (obfuscated names as the callers use them). Its one
 * check here: a su binary in the usual places means a rooted device, reported to the callback as
 * a level-2 risk.
 */
package com.priderex.monitor.sdk;

import java.io.File;

public class MonitorSdk {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
    private static MonitorSdk instance;

    public static synchronized MonitorSdk a() {
        if (instance == null) {
            instance = new MonitorSdk();
        }
        return instance;
    }

    public void a(MonitorContext context, MonitorCallback callback) {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                callback.a(new MonitorMessage(2, "设备已root，存在安全风险"));
                return;
            }
        }
    }
}
