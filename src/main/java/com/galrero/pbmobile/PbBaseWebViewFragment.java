/*
 * Adds a web view, an engine and a main-thread handler to PbBaseFragment. initData runs from
 * onViewCreated, after the view from initView is in place. mHandler passes each message through
 * preHandleMessage before handing it to handleMessage.
 */
package com.galrero.pbmobile;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.customui.PbHandler;

/**
 * Base of the fragments that show an H5 page: initView makes the view, initData then sets up the
 * engine and loads the page; mHandler hands module answers and page events to handleMessage.
 */
public class PbBaseWebViewFragment extends PbBaseFragment {
    public PbWebView mPbWebView;
    public PbEngine mPbEngine;
    /**
     * Created by a field initializer at construction, so the handler exists before any lifecycle
     * method runs.
     */
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (preHandleMessage(msg)) {
                // The qualified call reaches the fragment's handleMessage, not the handler's own
                // method, which would call itself again.
                PbBaseWebViewFragment.this.handleMessage(msg);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    public void initData() {
    }

    public void handleMessage(Message msg) {
    }
}
