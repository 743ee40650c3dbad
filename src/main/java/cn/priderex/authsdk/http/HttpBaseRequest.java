/*
 * Base of every server call. A subclass fills params in its constructor; HttpRequestManager then
 * asks getBody for the signed JSON text, posts it to getPath, and on HTTP 200 passes the reply
 * text to parseResponse. Only after that do getCode, getMessage and getData hold the result.
 * Parameters sit in a TreeMap, so the sign is computed over a name-sorted list.
 */
package cn.priderex.authsdk.http;

import android.os.Bundle;
import android.util.Base64;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.util.SDKConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * One call to the identity server: a path under SDKConfig.serverUrl and string parameters, sent as
 * a JSON object together with the caller's appId, package name, app signature, SDK version, a
 * timestamp and the signature "sign" made with the appKey. The reply {"code", "message", "data"}
 * is kept here: code 0 is success, data holds the reply's fields as strings.
 */
public abstract class HttpBaseRequest {

    /**
     * Subclasses put their own fields here in the constructor; getBody adds the common ones just
     * before sending.
     */
    protected final Map<String, String> params = new TreeMap<>();
    private final String path;
    /**
     * Stays -1 until a reply has been parsed, so a request that never got a reply does not read as
     * success (0).
     */
    private int code = -1;
    private String message = "";
    private final Bundle data = new Bundle();

    protected HttpBaseRequest(String path) {
        this.path = path;
    }

    /** An image as the server takes it: Base64 of the encoded picture. */
    protected static String encodeImage(byte[] image) {
        return Base64.encodeToString(image, Base64.NO_WRAP);
    }

    String getPath() {
        return path;
    }

    String getBody() throws JSONException {
        // A request that sends its own appId, such as BindRequest or CheckRequest, keeps it; every
        // other request gets the SDK's.
        if (!params.containsKey("appId")) {
            params.put("appId", PriderexAuthSDK.getAppId());
        }
        params.put("packageName", PriderexAuthSDK.getApplicationPackage());
        params.put("appSignature", PriderexAuthSDK.getApplicationSignature());
        params.put("sdkVersion", SDKConfig.version);
        // A fresh timestamp on each call makes each body, and so its sign, differ.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        JSONObject body = new JSONObject(params);
        // Added after the JSON is built from params, so the sign covers every parameter except
        // itself.
        body.put("sign", sign(params, PriderexAuthSDK.getAppKey()));
        return body.toString();
    }

    /**
     * SHA-256, in lower-case hex, of the parameters as "name=value" in name order joined by "&",
     * followed by "&key=" and the appKey.
     */
    public static String sign(Map<String, String> params, String appKey) {
        StringBuilder text = new StringBuilder();
        // Copied into a TreeMap so the order is by name even for an unsorted map; example: {b=2,
        // a=1} with key k hashes the text a=1&b=2&key=k.
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            text.append(param.getKey()).append('=').append(param.getValue()).append('&');
        }
        text.append("key=").append(appKey);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            // The digest read as a positive number and padded to 64 hex digits, so leading zero
            // bytes are kept.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    void parseResponse(String text) throws JSONException {
        JSONObject reply = new JSONObject(text);
        // getInt throws JSONException when code is missing or not a number; the manager then
        // reports NETWORK_ERROR.
        code = reply.getInt("code");
        message = reply.optString("message");
        JSONObject fields = reply.optJSONObject("data");
        if (fields != null) {
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString turns numbers and booleans into text, so every field is read back as a
                // String.
                data.putString(key, fields.getString(key));
            }
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Bundle getData() {
        return data;
    }
}
