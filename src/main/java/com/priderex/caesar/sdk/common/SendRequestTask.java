/*
 * Runs one device report request: run gathers parameters through DeviceIdManager, adds the tag and
 * the cancel flag, encrypts them and queues a ReportRequest on the manager's RequestQueue.
 * handleResponse handles a server reply: it encodes and stores uuid, repScore and deviceId, then
 * passes the result on. handleException turns a failure into a numeric code. Every result reaches
 * the caller as a Message with what 10, whose Bundle holds under replyKey a JSON string with code,
 * message, data and sdk_type. quickCollect chooses between the no-argument collect path and the
 * sdkType-based path, each with its own listeners.
 */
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
    /**
     * Bundle key under which every reply JSON is stored.
     */
    private String replyKey;
    private String tagValue;
    private Map params;
    private Handler handler;
    /**
     * Selects the no-argument collectParams path in run instead of the sdkType one.
     */
    private boolean quickCollect;
    /**
     * Sent as ignore_make, but read only while run builds the parameters, so cancel after that
     * point does not change the request.
     */
    private boolean cancelled = false;
    /**
     * Set to 1 by the constructor and copied into every reply as sdk_type.
     */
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
        this.sdkType = 1;
    }

    /**
     * Returns null without a handler, so every caller checks handler before sending. If a JSON put
     * fails, the message still goes out with the fields set so far.
     */
    private Message buildMessage(String key, int code, String message, String data) {
        if (this.handler == null) {
            return null;
        }
        Message msg = this.handler.obtainMessage();
        msg.what = 10;
        Bundle bundle = new Bundle();
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
            json.put("data", data);
            json.put("sdk_type", this.sdkType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bundle.putString(key, json.toString());
        msg.setData(bundle);
        return msg;
    }

    /**
     * handle异常
     * @param e
     */
    private void handleException(Throwable e) {
        // Codes: 105 for host connect failure or unknown host, 108 for socket timeout, 109 for
        // connect timeout or SdkException, 106 for JSON errors, and 107 for anything else. The
        // exception message is passed on with empty data.
        new StringBuilder("Exception.").append(e.getCause()).append(e.getMessage());
        DebugLog.debug();
        String message = e.getMessage();
        int code = 107;
        if ((e instanceof HttpHostConnectException) || (e instanceof UnknownHostException)) {
            code = 105;
        } else if (e instanceof SocketTimeoutException) {
            code = 108;
        } else if (e instanceof ConnectTimeoutException) {
            code = 109;
        } else if (e instanceof JSONException) {
            code = 106;
        } else if (e instanceof SdkException) {
            code = 109;
        }
        if (this.handler != null) {
            this.handler.sendMessage(buildMessage(this.replyKey, code, message, ""));
        }
    }

    /**
     * 设置ignore_make标记
     */
    public final void cancel() {
        this.cancelled = true;
    }

    /**
     * 处理服务器回应
     * @param response
     */
    public final void handleResponse(JSONObject response) {
        try {
            new StringBuilder("caesar did server response: ").append(response.toString()).append(" ").append(new Date().toString());
            DebugLog.debug();
            // optString turns a numeric status into a string too, so both "1" and 1 take the
            // success path.
            if ("1".equals(response.optString("status"))) {
                Map toSave = new HashMap();
                ArrayList keys = new ArrayList();
                keys.add("app_type");
                keys.add(AppInfoStore.uuidKey);
                keys.add(AppInfoStore.deviceIdKey);
                Map appInfo = new HashMap();
                boolean appTypeReloaded = false;
                // With collectMode other than 1, appInfo stays empty, so the uuid below is always
                // treated as new, but toSave is never persisted.
                if (DeviceIdManager.collectMode == 1) {
                    appInfo = AppInfoStore.loadParams(keys, this.sdkType);
                    String appType = (String) appInfo.get("app_type");
                    // A missing app_type reloads app info, and appTypeReloaded then forces the uuid
                    // to be rewritten.
                    if (appType == null || "".equals(appType)) {
                        toSave = AppInfoStore.loadAppInfo(this.context);
                        DeviceIdManager.getInstance(this.context).saveAppType((String) toSave.get("app_type"));
                        appTypeReloaded = true;
                    }
                }
                if (response.has("uuid")) {
                    String uuid = response.optString("uuid");
                    // The raw uuid goes to IdentityHelper; the encoded form replaces it in the
                    // response that is relayed and stored.
                    IdentityHelper.saveUuid(this.context, uuid);
                    String encodeId = IdentityHelper.encodeId(uuid);
                    response.put("uuid", encodeId);
                    new StringBuilder("\"uuid: ").append(encodeId).append("\"");
                    DebugLog.debug();
                    String storedUuid = (String) appInfo.get(AppInfoStore.uuidKey);
                    // Example: a stored uuid equal to the newly encoded one, with no app_type
                    // reload, skips the save; a missing or different stored uuid is written.
                    if (!(storedUuid != null && storedUuid.equals(encodeId) && !appTypeReloaded)) {
                        toSave.put(AppInfoStore.uuidKey, encodeId);
                        DeviceIdManager.getInstance(this.context).saveUuid(encodeId);
                    }
                }
                if (response.has("repScore")) {
                    String encodeId = IdentityHelper.encodeId(response.optString("repScore"));
                    response.put("repScore", encodeId);
                    new StringBuilder("\"score: ").append(encodeId).append("\"");
                    DebugLog.debug();
                    toSave.put("repScore", encodeId);
                }
                if (response.has("deviceId")) {
                    String deviceId = response.optString("deviceId");
                    IdentityHelper.saveDeviceId(this.context, deviceId);
                    String encodeId = IdentityHelper.encodeId(deviceId);
                    response.put("deviceId", encodeId);
                    DebugLog.info();
                    toSave.put("deviceId", encodeId);
                }
                // Saved only in collectMode 1, and only if at least one value was queued.
                if (!toSave.isEmpty() && DeviceIdManager.collectMode == 1) {
                    AppInfoStore.saveAppInfo(this.context, toSave, this.sdkType);
                }
                if (this.handler != null) {
                    // On success the whole response, with its encoded fields, goes out as data
                    // with code 20000.
                    this.handler.sendMessage(buildMessage(this.replyKey, 20000, "Success", response.toString()));
                    return;
                }
                return;
            }
            if (this.handler != null) {
                // A missing or non-numeric status makes parseInt throw; the catch below then
                // reports it through handleException as code 107.
                this.handler.sendMessage(buildMessage(this.replyKey, Integer.parseInt(response.optString("status")), response.optString("errorMessage"), ""));
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public final void run() {
        // Exceptions from either path are not rethrown; any Throwable becomes code 110 with its
        // message, or "unknow error" when the message is empty.
        CrashHandler.getInstance().log("sdk sendRequestRunable start");
        DeviceIdManager deviceIdManager = DeviceIdManager.getInstance(this.context);
        RequestQueue requestQueue = DeviceIdManager.getInstance(this.context).getRequestQueue(this.context);
        Map encryptParams;
        ReportRequest reportRequest;
        if (this.quickCollect) {
            try {
                new StringBuilder("Quickly collect params start ").append(new Date().toString());
                DebugLog.debug();

                encryptParams = deviceIdManager.collectParams();
                encryptParams.put("tag", this.tagValue);
                // Sends the cancel flag as the text "true" or "false".
                encryptParams.put("ignore_make", String.valueOf(this.cancelled));
                new StringBuilder("Quickly collect params end ").append(new Date().toString());
                DebugLog.debug();
                try {
                    // If encoding fails the request is built with null parameters.
                    encryptParams = DeviceIdManager.encryptParams(encryptParams, this.params);
                } catch (UnsupportedEncodingException e) {
                    encryptParams = null;
                }
                reportRequest = new ReportRequest(this.url, this.apiPath, this.secretKey, encryptParams, null, new IdentityHelper(this), new QuickRequestErrorListener(this));
                DebugLog.debug();
                reportRequest.setEnabled(true);
                if (requestQueue != null) {
                    requestQueue.add(reportRequest);
                }
            } catch (Throwable t) {
                if (this.handler != null) {
                    if (TextUtils.isEmpty(t.getMessage())) {
                        this.handler.sendMessage(buildMessage(this.replyKey, 110, "unknow error", ""));
                    } else {
                        this.handler.sendMessage(buildMessage(this.replyKey, 110, t.getMessage(), ""));
                    }
                }
            }
        } else {
            try {
                new StringBuilder("collect params start ").append(new Date().toString());
                DebugLog.debug();
                encryptParams = deviceIdManager.collectParams(this.sdkType);
                encryptParams.put("tag", this.tagValue);
                encryptParams.put("ignore_make", String.valueOf(this.cancelled));
                new StringBuilder("collect params end ").append(new Date().toString());
                DebugLog.debug();
                try {
                    // On UnsupportedEncodingException this.params keeps the value given to the
                    // constructor, and that value is sent.
                    this.params = deviceIdManager.encryptParams(encryptParams, this.params, this.sdkType);
                } catch (UnsupportedEncodingException e) {
                }
                DebugLog.debug();
                // Replies for this path reach RequestResponseListener and RequestErrorListener,
                // which are given this task.
                reportRequest = new ReportRequest(this.url, this.apiPath, this.secretKey, this.params, null, new RequestResponseListener(this), new RequestErrorListener(this));
                reportRequest.setEnabled(true);
                requestQueue.add(reportRequest);
            } catch (Throwable t) {
                if (this.handler != null) {
                    if (TextUtils.isEmpty(t.getMessage())) {
                        this.handler.sendMessage(buildMessage(this.replyKey, 110, "unknow error", ""));
                    } else {
                        this.handler.sendMessage(buildMessage(this.replyKey, 110, t.getMessage(), ""));
                    }
                }
            }
        }
    }
}
