/*
 * Runs each HttpBaseRequest on a new thread. post opens a connection to serverUrl plus the
 * request's path, writes getBody as UTF-8 JSON and, on HTTP 200, reads the reply and lets the
 * request parse it. The resulting status, or NETWORK_ERROR for an I/O or JSON failure, is handed
 * back through a Handler on the main looper, so listener methods may touch views. The listener is
 * fixed at construction and shared by every request sent.
 */
package cn.priderex.authsdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.priderex.authsdk.util.MELog;
import cn.priderex.authsdk.util.SDKConfig;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends requests to the identity server (SDKConfig.serverUrl) by HTTP POST, each on its own thread,
 * and hands the reply to the listener on the main thread: success for HTTP 200, otherwise error with
 * the HTTP status, or NETWORK_ERROR when there was no readable reply.
 */
public class HttpRequestManager {

    public static final int NETWORK_ERROR = -1;

    private final HttpResponseListener listener;
    /**
     * Bound to the main looper whatever thread creates the manager.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpRequestManager(Context context, HttpResponseListener listener) {
        this.listener = listener;
    }

    public void sendRequest(final HttpBaseRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking network work stays on this background thread.
                final int httpCode = post(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // HTTP 200 with a server code other than 0 still goes to
                        // onHttpRequestSuccess; the listener has to check request.getCode().
                        if (httpCode == HttpURLConnection.HTTP_OK) {
                            listener.onHttpRequestSuccess(request, httpCode);
                        } else {
                            listener.onHttpRequestError(request, httpCode);
                        }
                    }
                });
            }
        }).start();
    }

    private int post(HttpBaseRequest request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(SDKConfig.serverUrl + request.getPath()).openConnection();
            connection.setConnectTimeout(SDKConfig.TIMEOUT);
            connection.setReadTimeout(SDKConfig.TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
            out.close();
            int httpCode = connection.getResponseCode();
            // Only a 200 body is read and parsed; for other statuses the request keeps code -1.
            if (httpCode == HttpURLConnection.HTTP_OK) {
                request.parseResponse(read(connection.getInputStream()));
            }
            return httpCode;
        } catch (IOException | JSONException e) {
            MELog.e("HttpRequestManager", request.getPath() + ": " + e);
            return NETWORK_ERROR;
        } finally {
            // Null when the URL could not be opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns at least one byte per call or -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            text.write(buffer, 0, n);
        }
        in.close();
        return text.toString("UTF-8");
    }

    /** The text shown for an error code passed to onHttpRequestError. */
    public String getErrorMessage(int code) {
        // NETWORK_ERROR gets a fixed network-error text; any other code is shown as a server error
        // with the number, for example 500, in parentheses.
        if (code == NETWORK_ERROR) {
            return "网络异常，请检查网络后重试";
        }
        return "服务器异常（" + code + "）";
    }
}
