/*
 * Builds one json-smart object: put sets the keys, and getString or toJSONString, which give the
 * same text, serialize it.
 */
package com.galrero.commutils.fileutils;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * JSON object builder for module requests, e.g. {"1":[{"2":market,"3":code}]}.
 */
public class PbJSONObject {
    private final JSONObject mObject = new JSONObject();

    /**
     * @param raw true when value is JSON text (an array or object) to embed as it is
     */
    public void put(String key, String value, boolean raw) {
        // With raw false the value is stored as a string and quoted on output. With raw true,
        // "[1,2]" is stored as a nested array.
        mObject.put(key, raw ? JSONValue.parse(value) : value);
    }

    public String getString() {
        return toJSONString();
    }

    public String toJSONString() {
        return mObject.toJSONString();
    }
}
