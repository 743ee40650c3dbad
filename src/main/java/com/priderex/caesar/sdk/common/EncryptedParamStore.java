/*
 * Stores a JSON map of device parameters in encoded form, split into parts across several property
 * files on external storage, through native NativeStoreStrategy calls. Reads run
 * readPropertyLines, then readParamPart, which takes one part from each file, joins them through
 * splitArray and writes the returned parts back; decodeJSONVersion3_4 then gives the JSON text
 * used by fetchParams and loadParams. Writes run saveParams, which merges new values into the
 * stored JSON, encodes it, splits it into splitCount parts and hands them to saveParamParts, which
 * puts part i in file i. buildChangedParams compares fresh values with loadParams and saves only
 * keys that were not stored before.
 */
package com.priderex.caesar.sdk.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import com.priderex.caesar.sdk.util.log.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 加密参数存取类
 */
public class EncryptedParamStore {

    /**
     * Property key each part is stored under; readers also try this key with each serverUrls entry
     * appended.
     */
    private static String storageKey = "dst";
    /**
     * Number of parts the encoded JSON is split into on save, and the count passed to splitArray
     * when joining.
     */
    private static int splitCount = 5;
    private static final String[] serverHosts = new String[]{"https://pws.vendor.example/did", "http://cloud.vendor.example/did", "http://did.vendor.example"};
    /**
     * The empty first entry makes readParamPart try the bare storageKey before any suffixed key.
     */
    private static final String[] serverUrls = new String[]{"", "https://pws.vendor.example/did", "http://cloud.vendor.example/did", "http://did.vendor.example"};

    /**
     * 获取参数值
     * @param key
     * @param sdkType
     * @return
     */
    public static String getParam(String key, int sdkType) {
        // Returns the stored string, "" if the stored JSON lacks the key, or null if nothing could
        // be read, because fetchParams then returns an empty map.
        List keys = new ArrayList();
        keys.add(key);
        return (String) fetchParams(keys, sdkType).get(key);
    }

    /**
     * 读取文件行
     * @param sdkType
     * @return
     */
    private static ArrayList readPropertyLines(int sdkType) {
        // File locations come from the external storage root and the decimal hashCode of
        // SdkConfig.storageName; each list entry is one file's Properties text, with entries in
        // the same order as the part indexes.
        return NativeStoreStrategy.getFileListValues3_4(Environment
                .getExternalStorageDirectory().toString(),
                String.valueOf(SdkConfig.storageName.hashCode()), sdkType);
    }

    /**
     * 获取已保存的非空参数（不含uuid）
     * @param context
     * @return
     */
    public static Map getCleanParams(Context context) {
        // savedParams is walked while cleanParams is edited, so removals do not touch the map
        // being iterated, provided the two calls return separate maps.
        DeviceIdManager deviceIdManager = DeviceIdManager.getInstance(context);
        Map savedParams = deviceIdManager.getSavedParams();
        Map cleanParams = deviceIdManager.getSavedParams();
        if (cleanParams.containsKey("uuid")) {
            cleanParams.remove("uuid");
        }
        for (String key : (Set<String>) savedParams.keySet()) {
            if (savedParams.get(key) == null || "".equals(savedParams.get(key))) {
                cleanParams.remove(key);
            }
        }
        return cleanParams;
    }

    /**
     * 读取指定key的已保存参数，不存在的为空串
     * @param keys
     * @param sdkType
     * @return
     */
    public static Map fetchParams(List keys, int sdkType) {
        // Every requested key gets a value: the stored string, or "" when the stored JSON has no
        // such key.
        HashMap params = new HashMap();
        String json = NativeStoreStrategy.decodeJSONVersion3_4(EncryptedParamStore.readParamPart(sdkType));
        // An empty or null decoded string gives an empty map; a JSONException keeps only the keys
        // filled in before it.
        if (!"".equals(json)) {
            if (json == null) {
                return params;
            }
            try {
                JSONObject stored = new JSONObject(json);
                int size = keys.size();
                for (int i = 0; i < size; i++) {
                    String key = (String) keys.get(i);
                    String value = stored.has(key) ? stored.getString(key) : "";
                    params.put(key, value);
                }
            } catch (JSONException e) {
            }
        }
        return params;
    }

    /**
     * 对比已保存参数，返回变化项，并保存新出现的参数
     * @param params
     * @param sdkType
     * @return
     */
    public static JSONObject buildChangedParams(Map params, int sdkType) {
        // Returns a JSON object mapping each compared key whose value differs to its old saved
        // value, and each newly seen non-empty key to "". Returns null when params is null.
        HashMap newParams = new HashMap();
        JSONObject changed = new JSONObject();
        // Storage is read before the null check, so even a null params triggers a read and
        // write-back in readParamPart.
        Map saved = EncryptedParamStore.loadParams(sdkType);
        if (params == null) {
            return null;
        }
        // This removes uuid from the caller's own params.
        if (params.containsKey("uuid")) {
            params.remove("uuid");
        }
        // Only these keys take part in the comparison; all other entries of params are ignored.
        Set comparedKeys = new HashSet();
        comparedKeys.add("android_id");
        comparedKeys.add("android_serialno");
        comparedKeys.add("board");
        comparedKeys.add("brand");
        comparedKeys.add("camera_count");
        comparedKeys.add("camera_size");
        comparedKeys.add("cpu");
        comparedKeys.add("cpu_count");
        comparedKeys.add("cpu_name");
        comparedKeys.add("device");
        comparedKeys.add("disk_space");
        comparedKeys.add("display");
        comparedKeys.add("fingerprint");
        comparedKeys.add("host_name");
        comparedKeys.add("imei_code");
        comparedKeys.add("mac_address");
        comparedKeys.add("manufacturer");
        comparedKeys.add("phone_no");
        comparedKeys.add("platform");
        comparedKeys.add("product");
        comparedKeys.add("screen_res");
        comparedKeys.add("serialnumber");
        comparedKeys.add("sim_imsi");
        for (String key : (Set<String>) params.keySet()) {
            if (comparedKeys.contains(key)) {
                if (saved.containsKey(key)) {
                    // Example: saved brand "A" with new brand "B" puts brand "A" into changed; a
                    // null new value also counts as different.
                    if (!((String) saved.get(key)).equals(params.get(key))) {
                        try {
                            changed.put(key, saved.get(key));
                        } catch (JSONException e) {
                        }
                    }
                } else if (!(params.get(key) == null || "".equals(params.get(key)))) {
                    try {
                        changed.put(key, "");
                    } catch (JSONException e) {
                    }
                    newParams.put(key, params.get(key));
                }
            }
        }
        // Only newly seen keys are written; this method does not write values that changed.
        if (!newParams.isEmpty()) {
            EncryptedParamStore.saveParams(newParams, sdkType);
        }
        comparedKeys.clear();
        new StringBuilder("changelist").append(changed.toString());
        DebugLog.debug();
        return changed;
    }

    /**
     * 清除params
     */
    public static void clearParams() {
        // Always deletes with sdkType 1 whatever type the other calls used; any exception is
        // ignored.
        try {
            NativeStoreStrategy.deleteFileList3_4(Environment
                            .getExternalStorageDirectory().toString(),
                    String.valueOf(SdkConfig.storageName.hashCode()), 1);
        } catch (Exception e) {
        }
    }

    /**
     * 将分段参数写入各个文件
     * @param parts
     * @param sdkType
     */
    private static void saveParamParts(String[] parts, int sdkType) {
        // Does nothing when the first part is null or empty. Otherwise it writes one file per line
        // returned by readPropertyLines, part i going to file i.
        int i = 0;
        if (parts[0] != null && !"".equals(parts[0])) {
            ArrayList lines = EncryptedParamStore.readPropertyLines(sdkType);
            int size = lines.size();
            while (true) {
                int i2 = i;
                if (i2 < size) {
                    String line = (String) lines.get(i2);
                    try {
                        StringReader stringReader = new StringReader(line);
                        Properties properties = new Properties();
                        // Loading the file's existing properties first keeps its other keys when
                        // the part is stored back.
                        properties.load(stringReader);
                        String part = parts[i2];
                        String suffix = "";
                        // suffix is always empty, so every part is stored under the bare storageKey.
                        properties.setProperty("" + (("".equals(suffix) || EncryptedParamStore.isServerUrl("")) ? storageKey : storageKey + suffix), part);
                        StringWriter stringWriter = new StringWriter();
                        properties.store(stringWriter, "");
                        NativeStoreStrategy.saveFile3_4(Environment.getExternalStorageDirectory().toString(), stringWriter.getBuffer().toString(), i2, "" + SdkConfig.storageName.hashCode(), sdkType);
                        stringReader.close();
                        stringWriter.close();
                    } catch (IOException e) {
                    }
                    i = i2 + 1;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * 是否为服务器地址
     * @param url
     * @return
     */
    private static boolean isServerUrl(String url) {
        // Exact match against the first three serverHosts entries only.
        for (int i = 0; i < 3; i++) {
            if (url.equals(serverHosts[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 读取全部已保存参数
     * @param sdkType
     * @return
     */
    private static Map loadParams(int sdkType) {
        // Returns every stored key with its value as a string; invalid or empty JSON gives an
        // empty map, or a partial one if the error happens while reading values.
        Map params = new HashMap();
        try {
            JSONObject stored = new JSONObject(NativeStoreStrategy.decodeJSONVersion3_4(EncryptedParamStore.readParamPart(sdkType)));
            Iterator keys = stored.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                params.put(key, stored.getString(key));
            }
        } catch (JSONException e) {
        }
        return params;
    }

    /**
     * 保存params
     * @param params
     * @param sdkType
     */
    public static void saveParams(Map params, int sdkType) {
        // An empty map neither reads nor writes storage.
        if (!params.isEmpty()) {
            String json = NativeStoreStrategy.decodeJSONVersion3_4(EncryptedParamStore.readParamPart(sdkType));
            JSONObject merged;
            try {
                // With no stored JSON it starts from an empty object; values in params overwrite
                // stored values under the same keys.
                merged = (json == null || "".equals(json)) ? new JSONObject() : new JSONObject(json);
                for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                    merged.put((String) entry.getKey(), entry.getValue());
                }
                json = merged.toString();
                json = NativeStoreStrategy.encodeJSONVersion3_4(json);
            } catch (JSONException e) {
                // On a JSON error an empty string is split and passed on, and saveParamParts skips
                // it if the first part comes out empty.
                json = "";
            }
            EncryptedParamStore.saveParamParts(NativeStoreStrategy.splitString(json, splitCount), sdkType);
        }
    }

    /**
     * 读取各文件中的分段参数并合并
     * @param sdkType
     * @return
     */
    private static String readParamPart(int sdkType) {
        // Builds one part per file; an empty or null file text gives the part "".
        String value;
        ArrayList lines = EncryptedParamStore.readPropertyLines(sdkType);
        int size = lines.size();
        String[] parts = new String[size];
        for (int i = 0; i < size; i++) {
            String line = (String) lines.get(i);
            try {
                if (line == null || "".equals(line)) {
                    parts[i] = "";
                } else {
                    StringReader stringReader = new StringReader(line);
                    Properties properties = new Properties();
                    properties.load(stringReader);
                    if ("".equals("") || EncryptedParamStore.isServerUrl("")) {
                        line = null;
                        int length = serverUrls.length;
                        for (int j = 0; j < length; j++) {
                            // Takes the first non-empty value, trying storageKey with each
                            // serverUrls entry appended in order; if none is found the part is "".
                            line = properties.getProperty(storageKey + serverUrls[j], "");
                            if (!TextUtils.isEmpty(line)) {
                                break;
                            }
                        }
                        value = line;
                    } else {
                        value = properties.getProperty("" + storageKey, "");
                    }
                    parts[i] = value;
                    stringReader.close();
                }
            } catch (IOException e) {
            }
        }
        String[] partsToWrite = new String[size];
        // splitArray joins the parts and fills partsToWrite with the parts to write back.
        value = NativeStoreStrategy.splitArray(parts, splitCount, partsToWrite);
        // Parts are written back only when the joined value is non-empty, so an empty store is
        // never rewritten.
        if (!(value == null || "".equals(value))) {
            EncryptedParamStore.saveParamParts(partsToWrite, sdkType);
        }
        return value;
    }
}
