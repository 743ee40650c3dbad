/*
 * A WebChromeClient with no overrides, so every callback keeps the platform default; the context
 * argument is not stored.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * The chrome client of the H5 pages. With a chrome client set, the web view shows the page's
 * alert and confirm as its own dialogs (without one it drops them).
 */
public class PbWebChromeClient extends WebChromeClient {

    public PbWebChromeClient(Context context) {
    }
}
