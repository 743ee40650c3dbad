/*
 * A WebView set up for the H5 pages, with JavaScript on. The default WebViewClient makes links
 * load inside this view instead of an external browser. The page show, hide and refresh methods
 * forward to WebView's own onResume, onPause and reload.
 */
package com.galrero.h5browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrero.h5browser.engine.impl.PbEngine;

/**
 * The WebView of the H5 pages: scripts on, links open in the view itself, and the page reaches
 * the app through the engine it is given in addJsBridge.
 */
public class PbWebView extends WebView {

    public PbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    /**
     * Makes the engine's bridge methods callable from the page as the object name.
     */
    public void addJsBridge(PbEngine engine, String name) {
        // Page scripts can only reach the engine methods marked @JavascriptInterface.
        addJavascriptInterface(engine, name);
    }

    public void onPageShow() {
        onResume();
    }

    public void onPageHide() {
        onPause();
    }

    public void doRefresh() {
        reload();
    }
}
