/*
 * Stand-in for the device-risk monitor SDK's message: b is the risk level (above 1: a risk to tell
 * the user), c its text.
 */
package com.priderex.monitor.sdk;

public class MonitorMessage {
    public int b;
    public String c;

    public MonitorMessage(int level, String text) {
        b = level;
        c = text;
    }
}
