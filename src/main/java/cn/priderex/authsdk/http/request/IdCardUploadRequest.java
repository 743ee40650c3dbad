/*
 * Both sides are Base64-encoded into frontImage and backImage on construction, so the encoded
 * images are held in memory with the request.
 */
package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.HttpBaseRequest;

/**
 * Uploads both sides of an ID card for recognition. The reply's data: name, idcard, validateFrom,
 * validateTo.
 */
public class IdCardUploadRequest extends HttpBaseRequest {

    public IdCardUploadRequest(byte[] front, byte[] back) {
        super("idcard/recognize");
        params.put("frontImage", encodeImage(front));
        params.put("backImage", encodeImage(back));
    }
}
