/*
 * A lazily created singleton. Every call opens the named private SharedPreferences file through
 * the application context, then reads a key with a default or writes one value. Writes use apply,
 * so the in-memory value changes at once and the disk write finishes in the background.
 */
package com.galrero.commutils.fileutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrero.pbmobile.PbApplication;

/**
 * SharedPreferences by name: the first argument of every call names the preference file, the
 * second the key.
 */
public class PbPreferenceEngine {
    private static PbPreferenceEngine sInstance;

    /**
     * Synchronized, so two threads asking at the same time still get one instance.
     */
    public static synchronized PbPreferenceEngine getInstance() {
        if (sInstance == null) {
            sInstance = new PbPreferenceEngine();
        }
        return sInstance;
    }

    private SharedPreferences prefs(String file) {
        // Needs PbApplication.onCreate to have set the context already. No SharedPreferences
        // object is kept here; each call asks the framework again.
        return PbApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public int getInt(String file, String key, int def) {
        return prefs(file).getInt(key, def);
    }

    public boolean getBoolean(String file, String key, boolean def) {
        return prefs(file).getBoolean(key, def);
    }

    public String getString(String file, String key, String def) {
        return prefs(file).getString(key, def);
    }

    public void saveInt(String file, String key, int value) {
        // apply returns before the disk write finishes, but a read right after it already sees the
        // new value.
        prefs(file).edit().putInt(key, value).apply();
    }

    public void saveBoolean(String file, String key, boolean value) {
        prefs(file).edit().putBoolean(key, value).apply();
    }

    public void saveString(String file, String key, String value) {
        prefs(file).edit().putString(key, value).apply();
    }
}
