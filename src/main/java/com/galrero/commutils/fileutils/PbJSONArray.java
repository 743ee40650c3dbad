/*
 * Collects values into a json-smart array. add parses each string as JSON text, so it nests as a
 * value instead of a quoted string. getString serializes the whole array.
 */
package com.galrero.commutils.fileutils;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONValue;

/**
 * JSON array builder whose elements are the JSON texts of PbJSONObject.toJSONString().
 */
public class PbJSONArray {
    private final JSONArray mArray = new JSONArray();

    public void add(String value) {
        mArray.add(JSONValue.parse(value));
    }

    public String getString() {
        return mArray.toJSONString();
    }
}
