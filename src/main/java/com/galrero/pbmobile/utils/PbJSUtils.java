/*
 * Sends module data to a PbWebView page by building a call expression and running it on the main
 * thread. setCallbackDataToJs turns a reply Bundle into JSON and hands it to callJsOnUiThread,
 * which other callers can also use directly with any function name.
 */
package com.galrero.pbmobile.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Passes module answers and data to the page's JavaScript.
 */
public class PbJSUtils {

    /**
     * Hands a module answer (a reply protocol Bundle) to the page's callback function as one
     * JSON object with the same fields.
     */
    public static void setCallbackDataToJs(Bundle data, PbWebView webView) {
        JSONObject json = new JSONObject();
        // Copies exactly these eight keys; a key the Bundle lacks becomes a null field, and
        // errorCode comes out as the long the controller stored.
        for (String key : new String[]{PbPlatMainController.KEY_MODULE_ID, PbPlatMainController.KEY_RESERV_ID,
                PbPlatMainController.KEY_REQUEST_NO, PbPlatMainController.KEY_FUNCTION_NO,
                PbPlatMainController.KEY_ERROR_CODE, PbPlatMainController.KEY_LAST_PACK,
                PbPlatMainController.KEY_SIZE, PbPlatMainController.KEY_DATA}) {
            json.put(key, data.get(key));
        }
        // The whole object goes as one string, so the page's callback receives JSON text and must
        // parse it.
        callJsOnUiThread(webView, "callback", json.toJSONString());
    }

    /**
     * Calls the page's function with data as its one string argument, on the main thread.
     */
    public static void callJsOnUiThread(final PbWebView webView, String function, String data) {
        // Writing data as a JSON string literal escapes quotes and newlines so it stays one
        // argument: data {"a":1} gives callback("{\"a\":1}").
        final String script = function + "(" + JSONValue.toJSONString(data) + ")";
        Runnable call = () -> webView.evaluateJavascript(script, null);
        // Runs at once on the main thread and is posted there from any other thread, since WebView
        // calls belong on that thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }
}
