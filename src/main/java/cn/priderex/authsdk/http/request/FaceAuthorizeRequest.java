/*
 * Has no parameters of its own; the body carries only the common fields and the sign that getBody
 * adds.
 */
package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.HttpBaseRequest;

/**
 * Asks whether this app (appId, package, signature) may use the capture and liveness services.
 */
public class FaceAuthorizeRequest extends HttpBaseRequest {

    public FaceAuthorizeRequest() {
        super("face/authorize");
    }
}
