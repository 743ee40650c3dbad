/*
 * Static settings shared by all requests: version is sent as sdkVersion in each body, and
 * serverUrl is prefixed to each request path.
 */
package cn.priderex.authsdk.util;

/**
 * Settings of the SDK. serverUrl is the identity server's address (ending in "/"); a host app sets
 * it to its server before init().
 */
public class SDKConfig {

    public static String version = "1.0.0";

    public static String serverUrl = "http://localhost:8086/";

    /** connect and read timeout of a request, in milliseconds */
    public static final int TIMEOUT = 15000;
}
