/*
 * Stand-in for the device-risk monitor SDK's callback (its obfuscated names as the callers use them):
 * a() receives risk messages, b() status messages.
 */
package com.priderex.monitor.sdk;

public interface MonitorCallback {
    void a(MonitorMessage message);

    void b(MonitorMessage message);
}
