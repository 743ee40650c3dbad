/*
 * The activity version of PbBaseWebViewFragment. It holds the H5 view and engine, plus a
 * main-thread handler that drops whatever preHandleMessage rejects and passes the rest to this
 * activity's handleMessage.
 */
package com.galrero.pbmobile;

import android.os.Message;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.customui.PbHandler;

/**
 * Base of the screens that show an H5 page: the page's web view and engine, and mHandler, which
 * hands module answers and page events to handleMessage.
 */
public class PbHybridBaseActivity extends PbBaseActivity {
    public PbWebView mPbWebView;
    public PbEngine mPbEngine;
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (preHandleMessage(msg)) {
                // Qualified so the activity's method runs; an unqualified call would re-enter the
                // handler itself.
                PbHybridBaseActivity.this.handleMessage(msg);
            }
        }
    };

    public void handleMessage(Message msg) {
    }
}
