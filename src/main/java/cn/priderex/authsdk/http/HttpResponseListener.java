/*
 * Callback pair for HttpRequestManager; on success the listener must still check the request's
 * code, since only 0 means the server accepted it.
 */
package cn.priderex.authsdk.http;

/**
 * Receives, on the main thread, the reply to a request sent through HttpRequestManager: success for
 * HTTP 200 (the request then holds the server's code, message and data), error otherwise.
 */
public interface HttpResponseListener {

    void onHttpRequestSuccess(HttpBaseRequest request, int httpCode);

    void onHttpRequestError(HttpBaseRequest request, int httpCode);
}
