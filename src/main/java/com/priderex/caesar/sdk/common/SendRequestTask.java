package com.priderex.caesar.sdk.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.priderex.caesar.sdk.net.SdkException;
import com.priderex.caesar.sdk.net.RequestQueue;
import com.priderex.caesar.sdk.net.request.ReportRequest;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

import com.priderex.caesar.sdk.util.log.DebugLog;
import com.priderex.caesar.sdk.crash.CrashHandler;

/**
 * @description 发送请求任务，实现Runnable接口
 */
public final class SendRequestTask implements Runnable {
    private Context context;
    /**服务器地址*/
    private String url;
    /**API地址*/
    private String apiPath;
    /**秘钥*/
    private String secretKey;
    private String replyKey;
    private String tagValue;
    private Map params;
    private Handler handler;
    private boolean quickCollect;
    private boolean cancelled = false;
    private int sdkType;

    public SendRequestTask(String url, String apiPath, Context context, String secret, Map params, Handler handler, String replyKey, boolean quickCollect, String tag) {
        this.handler = handler;
        this.url = url;
        this.apiPath = apiPath;
        this.secretKey = secret;
        this.params = params;
        this.replyKey = replyKey;
        this.context = context;
        this.quickCollect = quickCollect;
        this.tagValue = tag;
        // sdkType is always 1 for every task. It is echoed as sdk_type in replies and selects the
        // storage set.
        this.sdkType = 1;
    }

    /**
     * Returns null without a handler. Otherwise it builds a what=10 message whose bundle maps key
     * to JSON with code, message, data and sdk_type.
     */
    private Message buildMessage(String key, int sdkParam, String sdkParamMsg, String result) {
        if (this.handler == null) {
            return null;
        }
        Message obtainMessage = this.handler.obtainMessage();
        obtainMessage.what = 10;
        Bundle bundle = new Bundle();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("code", sdkParam);
            jSONObject.put("message", sdkParamMsg);
            jSONObject.put("data", result);
            jSONObject.put("sdk_type", this.sdkType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bundle.putString(key, jSONObject.toString());
        obtainMessage.setData(bundle);
        return obtainMessage;
    }

    /**
     * handle异常
     * @param e
     */
    private void handleException(Throwable e) {
        new StringBuilder("Exception.").append(e.getCause()).append(e.getMessage());
        DebugLog.debug();
        String message = e.getMessage();
        // Exceptions outside the listed types report 107, and SdkException shares 109 with
        // ConnectTimeoutException.
        int sdkParam = 107;
        if ((e instanceof HttpHostConnectException) || (e instanceof UnknownHostException)) {
            sdkParam = 105;
        } else if (e instanceof SocketTimeoutException) {
            sdkParam = 108;
        } else if (e instanceof ConnectTimeoutException) {
            sdkParam = 109;
        } else if (e instanceof JSONException) {
            sdkParam = 106;
        } else if (e instanceof SdkException) {
            sdkParam = 109;
        }
        if (this.handler != null) {
            this.handler.sendMessage(buildMessage(this.replyKey, sdkParam, message, ""));
        }
    }

    /**
     * 设置ignore_make标记
     */
    public final void cancel() {
        // This only matters if called before run copies the flag into ignore_make; later calls
        // leave the request unchanged.
        this.cancelled = true;
    }

    /**
     * 处理服务器回应
     * @param jSONObject
     */
    public final void handleResponse(JSONObject jSONObject) {
        Message buildMessage;
        try {
            new StringBuilder("caesar did server response: ").append(jSONObject.toString()).append(" ").append(new Date().toString());
            DebugLog.debug();
            // Only status "1" counts as success; any other status is passed back as the code.
            if ("1".equals(jSONObject.optString("status"))) {
                Map hashMap = new HashMap();
                ArrayList arrayList = new ArrayList();
                arrayList.add("app_type");
                arrayList.add(AppInfoStore.uuidKey);
                arrayList.add(AppInfoStore.deviceIdKey);
                Map appInfo = new HashMap();
                boolean z = false;
                // With collectMode other than 1, appInfo stays empty, so the uuid below is always
                // treated as new, but hashMap is never persisted.
                if (DeviceIdManager.collectMode == 1) {
                    appInfo = AppInfoStore.loadParams(arrayList, this.sdkType);
                    String str = (String) appInfo.get("app_type");
                    // A missing app_type reloads app info, and z then forces the uuid to be
                    // rewritten.
                    if (str == null || "".equals(str)) {
                        hashMap = AppInfoStore.loadAppInfo(this.context);
                        DeviceIdManager.getInstance(this.context).saveAppType((String) hashMap.get("app_type"));
                        z = true;
                    }
                }
                if (jSONObject.has("uuid")) {
                    String optString = jSONObject.optString("uuid");
                    // The raw uuid is saved before encoding, while the response and the stored
                    // copies carry the encoded form.
                    IdentityHelper.saveUuid(this.context, optString);
                    String encodeId = IdentityHelper.encodeId(optString);
                    jSONObject.put("uuid", encodeId);
                    new StringBuilder("\"uuid: ").append(encodeId).append("\"");
                    DebugLog.debug();
                    String obj = (String) appInfo.get(AppInfoStore.uuidKey);
                    // The stored uuid is rewritten unless it equals the new encoded value and
                    // app_type was not just reloaded.
                    if (!(obj != null && obj.equals(encodeId) && !z)) {
                        hashMap.put(AppInfoStore.uuidKey, encodeId);
                        DeviceIdManager.getInstance(this.context).saveUuid(encodeId);
                    }
                }
                if (jSONObject.has("repScore")) {
                    String encodeId = IdentityHelper.encodeId(jSONObject.optString("repScore"));
                    jSONObject.put("repScore", encodeId);
                    new StringBuilder("\"score: ").append(encodeId).append("\"");
                    DebugLog.debug();
                    hashMap.put("repScore", encodeId);
                }
                if (jSONObject.has("deviceId")) {
                    String optString2 = jSONObject.optString("deviceId");
                    IdentityHelper.saveDeviceId(this.context, optString2);
                    String encodeId = IdentityHelper.encodeId(optString2);
                    jSONObject.put("deviceId", encodeId);
                    DebugLog.info();
                    hashMap.put("deviceId", encodeId);
                }
                if (!hashMap.isEmpty() && DeviceIdManager.collectMode == 1) {
                    AppInfoStore.saveAppInfo(this.context, hashMap, this.sdkType);
                }
                if (this.handler != null) {
                    // Success is reported as code 20000, with the rewritten response JSON as data.
                    this.handler.sendMessage(buildMessage(this.replyKey, 20000, "Success", jSONObject.toString()));
                    return;
                }
                return;
            }
            if (this.handler != null) {
                // A non-numeric status throws NumberFormatException, which is caught below and
                // reported as 107.
                buildMessage = buildMessage(this.replyKey, Integer.parseInt(jSONObject.optString("status")), jSONObject.optString("errorMessage"), "");
                this.handler.sendMessage(buildMessage);
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public final void run() {
        CrashHandler.getInstance().log("sdk sendRequestRunable start");
        DeviceIdManager instance = DeviceIdManager.getInstance(this.context);
        RequestQueue requestQueue = DeviceIdManager.getInstance(this.context).getRequestQueue(this.context);
        Map encryptParams;
        ReportRequest reportRequest;
        if (this.quickCollect) {
            try {
                new StringBuilder("Quickly collect params start ").append(new Date().toString());
                DebugLog.debug();

                encryptParams = instance.collectParams();
                encryptParams.put("tag", this.tagValue);
                // The cancelled state is sent as the string "true" or "false".
                encryptParams.put("ignore_make", String.valueOf(this.cancelled));
                new StringBuilder("Quickly collect params end ").append(new Date().toString());
                DebugLog.debug();
                try {
                    // On the quick path, an encoding failure sends the request with null params.
                    encryptParams = DeviceIdManager.encryptParams(encryptParams, this.params);
                } catch (UnsupportedEncodingException e) {
                    encryptParams = null;
                }
                reportRequest = new ReportRequest(this.url, this.apiPath, this.secretKey, (Map) encryptParams, null, new IdentityHelper(this), new QuickRequestErrorListener(this));
                DebugLog.debug();
                reportRequest.setEnabled(true);
                if (requestQueue != null) {
                    requestQueue.add(reportRequest);
                }
            } catch (Throwable th) {
                if (this.handler != null) {
                    Handler handler = this.handler;
                    String str = this.replyKey;
                    if (TextUtils.isEmpty(th.getMessage())) {
                        // Any failure while collecting, encrypting or queueing reports 110, using
                        // "unknow error" when the message is empty.
                        handler.sendMessage(buildMessage(str, 110, "unknow error", ""));
                    } else {
                        handler.sendMessage(buildMessage(str, 110, th.getMessage(), ""));
                    }
                }
            }
        } else {
            try {
                new StringBuilder("collect params start ").append(new Date().toString());
                DebugLog.debug();
                encryptParams = instance.collectParams(this.sdkType);
                encryptParams.put("tag", this.tagValue);
                encryptParams.put("ignore_make", String.valueOf(this.cancelled));
                new StringBuilder("collect params end ").append(new Date().toString());
                DebugLog.debug();
                try {
                    // On the normal path, an encoding failure keeps the original this.params,
                    // which are then sent.
                    this.params = instance.encryptParams(encryptParams, this.params, this.sdkType);
                } catch (UnsupportedEncodingException e) {
                }
                DebugLog.debug();
                reportRequest = new ReportRequest(this.url, this.apiPath, this.secretKey, this.params, null, new RequestResponseListener(this), new RequestErrorListener(this));
                reportRequest.setEnabled(true);
                requestQueue.add(reportRequest);
            } catch (Throwable th2) {
                if (this.handler != null) {
                    Handler handler2 = this.handler;
                    String str2 = this.replyKey;
                    if (TextUtils.isEmpty(th2.getMessage())) {
                        handler2.sendMessage(buildMessage(str2, 110, "unknow error", ""));
                    } else {
                        handler2.sendMessage(buildMessage(str2, 110, th2.getMessage(), ""));
                    }
                }
            }
        }
    }
}
