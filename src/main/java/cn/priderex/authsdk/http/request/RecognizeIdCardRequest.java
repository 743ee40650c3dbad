/*
 * Adds getIdCardInfo, which reads only name and idcard from the reply; the validity fields are not
 * carried into IdCardInfo.
 */
package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.bean.IdCardInfo;

/**
 * ID-card recognition for PriderexAuthSDK.recognizeIdCard, answered as an IdCardInfo.
 */
public class RecognizeIdCardRequest extends IdCardUploadRequest {

    public RecognizeIdCardRequest(byte[] front, byte[] back) {
        super(front, back);
    }

    public IdCardInfo getIdCardInfo() {
        return new IdCardInfo(getData());
    }
}
