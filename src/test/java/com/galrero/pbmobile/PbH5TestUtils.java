/*
 * Helps H5 page tests do what the page's JavaScript would do, since Robolectric runs none.
 * openPage routes a page id through PbUIManager from a plain host activity. bridge returns the
 * Java object the page exposes to script. lastCallback reads the reply the Java side sent back by
 * evaluating script. A test typically calls them in that order.
 */
package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.IOException;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.robolectric.Robolectric;

/**
 * Drives H5 pages as their scripts would (Robolectric runs no JavaScript).
 */
public class PbH5TestUtils {

    /**
     * Opens pageId through PbUIManager with the extra "url" (when not null) and starts the page.
     */
    public static <T extends Activity> T openPage(Class<T> page, int pageId, String url) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        if (url != null) {
            intent.putExtra("url", url);
        }
        // execUICommand must return 0 and start exactly the expected page class from the host.
        // That started intent then builds the page, so its extras reach it.
        assertEquals(0, PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, host, intent, false)));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(page.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(page, started).setup().get();
    }

    /**
     * @return the bridge the page's script sees as "pbE", after checking that the loaded page ships
     */
    public static PbEngine bridge(WebView view, String loadedUrl) throws IOException {
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals("file:///android_asset/" + loadedUrl, url);
        // Query and fragment are cut off, so "web1/a.html?x=1#y" becomes "web1/a.html". Opening
        // the asset throws IOException if the page is not packaged.
        String asset = loadedUrl.split("[?#]")[0];
        view.getContext().getAssets().open(asset).close();
        return (PbEngine) shadowOf(view).getJavascriptInterface("pbE");
    }

    /**
     * Runs the pending answers and returns what the last call of the page's callback received.
     */
    public static JSONObject lastCallback(WebView view) {
        // Idles first so that answers posted to the main looper have been evaluated before the
        // last script is read.
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("callback(") && script.endsWith(")"));
        // The argument is a JSON string literal that itself holds JSON text, so it is parsed
        // twice: callback("{\"a\":1}") first gives the string {"a":1}, then the object.
        String arg = (String) JSONValue.parse(script.substring("callback(".length(), script.length() - 1));
        return (JSONObject) JSONValue.parse(arg);
    }
}
