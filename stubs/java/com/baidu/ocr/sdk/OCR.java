/*
 * Stand-in for Baidu OCR's SDK singleton, which the auth SDK uses only for its licence: the camera
 * screen takes the licence as "nativeToken", and initAccessToken fetches an access token. The
 * licence check stays in force: this app holds no licence (getLicense returns null) and the
 * licence server refuses every token request, so initAccessToken always ends in onError.
 */
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

public class OCR {
    private static OCR instance;

    public static synchronized OCR getInstance() {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** The licence this app was granted: none. */
    public String getLicense() {
        return null;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        // Calls onError at once on the calling thread, with no request made, where the SDK answers
        // later from a network call.
        listener.onError(new OCRError("OCR授权失败：没有可用的license，access token请求被拒绝"));
    }
}
