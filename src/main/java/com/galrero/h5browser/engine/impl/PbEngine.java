/*
 * Connects an H5 page to the app. parseUrl resolves the address before loading, and
 * injectJsInterface exposes this object to the page scripts as pbE; only its annotated methods can
 * be called from the page. mOwner and mReceiver come from the constructor or setOwnerAndReceiver
 * and tag every module request, so the replies find the right handler. mHandler carries page
 * events and openPage's UI work onto the handler's looper.
 */
package com.galrero.h5browser.engine.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.encryption.PbEncryption;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

/**
 * The H5 engine: resolves page addresses and is the bridge object the pages call ("pbE").
 * Module requests go out under the page's owner and receiver ids, so their answers reach the
 * handler registered for the receiver (PbPlatMainController's reply protocol); the page's own
 * events go straight to the page's handler.
 */
public class PbEngine {
    private static final String ASSET_ROOT = "file:///android_asset/";

    /**
     * Replaced by setOwnerAndReceiver. Requests made after that call carry the new ids.
     */
    private int mOwner;
    private int mReceiver;
    private final Handler mHandler;
    private final Context mContext;

    public PbEngine(int owner, int receiver, Handler handler, Context ctx) {
        mOwner = owner;
        mReceiver = receiver;
        mHandler = handler;
        mContext = ctx;
    }

    public void setOwnerAndReceiver(int owner, int receiver) {
        mOwner = owner;
        mReceiver = receiver;
    }

    /**
     * Maps the app's page addresses web0/... and web1/... to its assets; other addresses stay.
     */
    public String parseUrl(String url) {
        if (url != null && (url.startsWith("web0/") || url.startsWith("web1/"))) {
            return ASSET_ROOT + url;
        }
        return url;
    }

    public void injectJsInterface(PbWebView view) {
        view.addJsBridge(this, "pbE");
    }

    /**
     * Sends request functionNO with the JSON params to the module registered as moduleName.
     * @return the request number, negative when the module is missing or refuses
     */
    @JavascriptInterface
    public int request(String moduleName, int reservId, int functionNO, String jParams) {
        // Any result that is not a PbH5Module, including null when nothing is registered under the
        // name, returns -1 without calling anything.
        Object module = PbH5Utils.queryModule(moduleName);
        if (!(module instanceof PbH5Module)) {
            return -1;
        }
        return ((PbH5Module) module).H5Request(mOwner, mReceiver, reservId, functionNO, jParams);
    }

    /**
     * Hands a page event to the page's handler: Message.what is what, its Bundle holds data under key.
     */
    @JavascriptInterface
    public void sendMessage(int what, String key, String data) {
        // Bridge calls run on a WebView thread. Sending through the handler moves the event onto
        // the handler's looper.
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, data);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Opens the page pageId through PbUIManager with the extra "url".
     */
    @JavascriptInterface
    public void openPage(final int pageId, String url) {
        // The intent is built here, but the UI command is posted to the handler, because bridge
        // calls do not run on the main thread. The cast needs the constructor's context to be an
        // Activity.
        final Intent intent = new Intent().putExtra("url", url);
        mHandler.post(() -> PbUIManager.getInstance().execUICommand(
                new PbUICommand(pageId, (Activity) mContext, intent, false)));
    }

    /**
     * Encrypts text with the app's credential key, as the app stores and reads credentials.
     */
    @JavascriptInterface
    public String encrypt(String text) {
        // A new PbEncryption is created on every call, using the engine's context.
        return new PbEncryption(mContext).encrypted(text);
    }

    /**
     * @return the connection id (cid) of the current trade user, the reservId of the page's trade
     * requests; -1 when none
     */
    @JavascriptInterface
    public int getCurrentCid() {
        return PbJYDataManager.getInstance().getCurrentCid();
    }
}
