/*
 * Final fingerprint-login call to fingerprint/auth: the signed challenge, the token and the
 * sessionId from the CheckRequest reply go in as parameters.
 */
package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.HttpBaseRequest;

/**
 * Ends a fingerprint login: the challenge signed with the user's private key, in its session.
 */
public class AuthRequest extends HttpBaseRequest {

    public AuthRequest(String signedHash, String token, String sessionId) {
        super("fingerprint/auth");
        params.put("signedHash", signedHash);
        params.put("token", token);
        params.put("sessionId", sessionId);
    }
}
