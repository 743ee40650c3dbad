/*
 * Single callback that delivers the recognised ID-card holder together with a result code and
 * message.
 */
package cn.priderex.authsdk.callback;

import cn.priderex.authsdk.http.bean.IdCardInfo;

/**
 * Answer of PriderexAuthSDK.recognizeIdCard: code 0 with the holder, else the error code and message.
 */
public interface IDCardRecognizeCallBack {

    void onIDCardRecognize(IdCardInfo info, int code, String msg);
}
