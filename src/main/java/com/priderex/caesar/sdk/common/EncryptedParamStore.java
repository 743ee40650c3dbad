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

    private static String storageKey = "dst";
    private static int splitCount = 5;
    /**
     * isServerUrl scans exactly three entries here, so keep its loop bound in step with this
     * array's length.
     */
    private static final String[] serverHosts = new String[]{"https://pws.vendor.example/did", "http://cloud.vendor.example/did", "http://did.vendor.example"};
    /**
     * readParamPart tries storageKey joined with each entry here, in order. The leading empty
     * entry makes the bare storageKey the first key tried.
     */
    private static final String[] serverUrls = new String[]{"", "https://pws.vendor.example/did", "http://cloud.vendor.example/did", "http://did.vendor.example"};

    /**
     * 获取参数值
     * @param str
     * @param sdkType
     * @return
     */
    public static String getParam(String str, int sdkType) {
        // Returns "" when stored data lacks the key, and null when nothing could be decoded,
        // because the map is then empty.
        List arrayList = new ArrayList();
        arrayList.add(str);
        return (String) fetchParams(arrayList, sdkType).get(str);
    }

    /**
     * 读取文件行
     * @param sdkType
     * @return
     */
    private static ArrayList readPropertyLines(int sdkType) {
        // A file set is identified by the external storage root and the hash of
        // SdkConfig.storageName. Reading, writing and deleting must all use the same pair.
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
        DeviceIdManager identityHelper = DeviceIdManager.getInstance(context);
        HashMap hashMap = new HashMap();
        HashMap hashMap2 = new HashMap();
        Map savedParams = identityHelper.getSavedParams();
        // Entries are removed from cleanParams while savedParams is iterated. The result drops
        // uuid and every null or empty value.
        Map cleanParams = identityHelper.getSavedParams();
        if (cleanParams.containsKey("uuid")) {
            cleanParams.remove("uuid");
        }
        for (String str : (Set<String>) savedParams.keySet()) {
            if (savedParams.get(str) == null || "".equals(savedParams.get(str))) {
                cleanParams.remove(str);
            }
        }
        return cleanParams;
    }

    /**
     * 读取指定key的已保存参数，不存在的为空串
     * @param list
     * @param sdkType
     * @return
     */
    public static Map fetchParams(List list, int sdkType) {
        HashMap hashMap = new HashMap();
        // Every read goes through readParamPart, which may also rewrite the part files.
        String decodeJSONVersion3_4 = NativeStoreStrategy.decodeJSONVersion3_4(EncryptedParamStore.readParamPart(sdkType));
        // A null or empty decode gives an empty map, and so does a payload that fails to parse as
        // JSON.
        if (!"".equals(decodeJSONVersion3_4)) {
            if (decodeJSONVersion3_4 == null) {
                return hashMap;
            }
            try {
                JSONObject jSONObject = new JSONObject(decodeJSONVersion3_4);
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    String str = (String) list.get(i);
                    // Keys missing from the stored JSON map to "", so callers cannot tell absent
                    // from stored-empty.
                    String string = jSONObject.has(str) ? jSONObject.getString(str) : "";
                    hashMap.put(str, string);
                }
            } catch (JSONException e) {
            }
        }
        return hashMap;
    }

    /**
     * 对比已保存参数，返回变化项，并保存新出现的参数
     * @param map
     * @param sdkType
     * @return
     */
    public static JSONObject buildChangedParams(Map map, int sdkType) {
        HashMap hashMap = new HashMap();
        HashMap hashMap2 = new HashMap();
        JSONObject jSONObject = new JSONObject();
        Map loadParams = EncryptedParamStore.loadParams(sdkType);
        if (map == null) {
            return null;
        }
        // This removes uuid from the caller's own map.
        if (map.containsKey("uuid")) {
            map.remove("uuid");
        }
        // Only these keys take part in the comparison; all other entries of map are ignored.
        Set hashSet = new HashSet();
        hashSet.add("android_id");
        hashSet.add("android_serialno");
        hashSet.add("board");
        hashSet.add("brand");
        hashSet.add("camera_count");
        hashSet.add("camera_size");
        hashSet.add("cpu");
        hashSet.add("cpu_count");
        hashSet.add("cpu_name");
        hashSet.add("device");
        hashSet.add("disk_space");
        hashSet.add("display");
        hashSet.add("fingerprint");
        hashSet.add("host_name");
        hashSet.add("imei_code");
        hashSet.add("mac_address");
        hashSet.add("manufacturer");
        hashSet.add("phone_no");
        hashSet.add("platform");
        hashSet.add("product");
        hashSet.add("screen_res");
        hashSet.add("serialnumber");
        hashSet.add("sim_imsi");
        for (String str : (Set<String>) map.keySet()) {
            if (hashSet.contains(str)) {
                if (loadParams.containsKey(str)) {
                    // A changed key reports its previously stored value and is not saved. For
                    // example, stored brand=A and new brand=B give {"brand":"A"}.
                    if (!((String) loadParams.get(str)).equals(map.get(str))) {
                        try {
                            jSONObject.put(str, loadParams.get(str));
                        } catch (JSONException e) {
                        }
                    }
                } else if (!(map.get(str) == null || "".equals(map.get(str)))) {
                    try {
                        jSONObject.put(str, "");
                    } catch (JSONException e2) {
                    }
                    hashMap2.put(str, map.get(str));
                }
            }
        }
        if (!hashMap2.isEmpty()) {
            EncryptedParamStore.saveParams(hashMap2, sdkType);
        }
        hashSet.clear();
        new StringBuilder("changelist").append(jSONObject.toString());
        DebugLog.debug();
        return jSONObject;
    }

    /**
     * 清除params
     */
    public static void clearParams() {
        try {
            // This always deletes the sdkType 1 file set, and any failure is swallowed.
            NativeStoreStrategy.deleteFileList3_4(Environment
                            .getExternalStorageDirectory().toString(),
                    String.valueOf(SdkConfig.storageName.hashCode()), 1);
        } catch (Exception e) {
        }
    }

    /**
     * 将分段参数写入各个文件
     * @param map
     * @param sdkType
     */
    private static void saveParamParts(String[] map, int sdkType) {
        int i = 0;
        // Nothing is written when the first part is null or empty.
        if (map[0] != null && !"".equals(map[0])) {
            ArrayList readPropertyLines = EncryptedParamStore.readPropertyLines(sdkType);
            // The number of existing files decides how many parts are written, and each part is
            // saved under its own index.
            int size = readPropertyLines.size();
            while (true) {
                int i2 = i;
                if (i2 < size) {
                    String str = (String) readPropertyLines.get(i2);
                    try {
                        StringReader stringReader = new StringReader(str);
                        Properties properties = new Properties();
                        properties.load(stringReader);
                        String str2 = map[i2];
                        Properties properties2 = properties;
                        String str3 = "";
                        // str3 is always empty, so every part is stored under the bare storageKey.
                        properties2.setProperty("" + (("".equals(str3) || EncryptedParamStore.isServerUrl("")) ? storageKey : storageKey + str3), str2);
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
     * @param str
     * @return
     */
    private static boolean isServerUrl(String str) {
        String[] strArr = serverHosts;
        for (int i = 0; i < 3; i++) {
            if (str.equals(strArr[i])) {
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
        Map hashMap = new HashMap();
        try {
            // An empty or unparsable payload gives an empty map, and every value is read as a
            // string.
            JSONObject jSONObject = new JSONObject(NativeStoreStrategy.decodeJSONVersion3_4(EncryptedParamStore.readParamPart(sdkType)));
            Iterator keys = jSONObject.keys();
            while (keys.hasNext()) {
                String str = (String) keys.next();
                hashMap.put(str, jSONObject.getString(str));
            }
        } catch (JSONException e) {
        }
        return hashMap;
    }

    /**
     * 保存params
     * @param map
     * @param sdkType
     */
    public static void saveParams(Map map, int sdkType) {
        // An empty map returns at once without reading storage.
        if (!map.isEmpty()) {
            String decodeJSONVersion3_4 = NativeStoreStrategy.decodeJSONVersion3_4(EncryptedParamStore.readParamPart(sdkType));
            JSONObject jSONObject;
            try {
                // Stored JSON is merged, so incoming keys overwrite stored ones and all other keys
                // keep their values.
                jSONObject = (decodeJSONVersion3_4 == null || "".equals(decodeJSONVersion3_4)) ? new JSONObject() : new JSONObject(decodeJSONVersion3_4);
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    jSONObject.put((String) entry.getKey(), entry.getValue());
                }
                decodeJSONVersion3_4 = jSONObject.toString();
                decodeJSONVersion3_4 = NativeStoreStrategy.encodeJSONVersion3_4(decodeJSONVersion3_4);
            } catch (JSONException e) {
                decodeJSONVersion3_4 = "";
            }
            // The encoded payload is split into splitCount parts before writing.
            EncryptedParamStore.saveParamParts(NativeStoreStrategy.splitString(decodeJSONVersion3_4, splitCount), sdkType);
        }
    }

    /**
     * 读取各文件中的分段参数并合并
     * @param sdkType
     * @return
     */
    private static String readParamPart(int sdkType) {
        String str;
        ArrayList readPropertyLines = EncryptedParamStore.readPropertyLines(sdkType);
        int size = readPropertyLines.size();
        String[] strArr = new String[size];
        for (int i = 0; i < size; i++) {
            String str3 = (String) readPropertyLines.get(i);
            try {
                // A null or empty line gives an empty part, while an IOException leaves that slot
                // null.
                if (str3 == null || "".equals(str3)) {
                    strArr[i] = "";
                } else {
                    StringReader stringReader = new StringReader(str3);
                    Properties properties = new Properties();
                    properties.load(stringReader);
                    // This condition is always true, since "" equals "".
                    if ("".equals("") || EncryptedParamStore.isServerUrl("")) {
                        str3 = null;
                        String[] strArr2 = serverUrls;
                        int length = strArr2.length;
                        for (int i2 = 0; i2 < length; i2++) {
                            // The first non-empty value wins, tried as storageKey plus each
                            // serverUrls entry in array order.
                            str3 = properties.getProperty(storageKey + strArr2[i2], "");
                            if (!TextUtils.isEmpty(str3)) {
                                break;
                            }
                        }
                        str = str3;
                    } else {
                        str = properties.getProperty("" + storageKey, "");
                    }
                    strArr[i] = str;
                    stringReader.close();
                }
            } catch (IOException e) {
            }
        }
        String[] strArr3 = new String[size];
        // splitArray joins the parts and fills strArr3 with the parts to write back.
        str = NativeStoreStrategy.splitArray(strArr, splitCount, strArr3);
        // A non-empty result rewrites every part file, so each read also writes storage.
        if (!(str == null || "".equals(str))) {
            EncryptedParamStore.saveParamParts(strArr3, sdkType);
        }
        return str;
    }
}
