/*
 * Holds the extra key and the string value that mark a modular launch.
 */
package com.galrero.pbmobile.startup.pbsdkmodularmanager;

public class PbSDKConst {
    /** launch-intent extra: "true" when the app runs as a module of a host app */
    public static String KEY_MODULAR = "modular";
    public static String VALUE_TRUE = "true";
}
