/*
 * Parameters for fingerprint/bind. appId is put explicitly, so getBody keeps it instead of adding
 * the SDK's own; the key signature travels as keySignature, separate from the request's sign.
 */
package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.HttpBaseRequest;

/**
 * Binds a user's fingerprint key: the public key, the server's part of the encrypted private key and
 * the public key signed with the private key.
 */
public class BindRequest extends HttpBaseRequest {

    public BindRequest(String publicKey, String keySuffix, String userKey, String appId, String signature) {
        super("fingerprint/bind");
        params.put("publicKey", publicKey);
        params.put("keySuffix", keySuffix);
        params.put("userKey", userKey);
        params.put("appId", appId);
        params.put("keySignature", signature);
    }
}
