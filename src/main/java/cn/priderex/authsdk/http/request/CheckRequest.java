/*
 * Sends userKey and appId to fingerprint/check; the three getters read the reply data and return
 * null before a reply has been parsed. The challenge and keyPart feed the signing in AuthPinUtils,
 * and sessionId goes back in AuthRequest.
 */
package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.HttpBaseRequest;

/**
 * Starts a fingerprint login of a bound user: the reply carries a challenge to sign, the server's
 * part of the encrypted private key and the session the signed challenge is sent back in.
 */
public class CheckRequest extends HttpBaseRequest {

    public CheckRequest(String userKey, String appId) {
        super("fingerprint/check");
        params.put("userKey", userKey);
        params.put("appId", appId);
    }

    public String getChallenge() {
        return getData().getString("challenge");
    }

    public String getKeyPart() {
        return getData().getString("keyPart");
    }

    public String getSessionId() {
        return getData().getString("sessionId");
    }
}
