/*
 * Shows the finance calendar in a web view. initView inflates the layout and takes its web view.
 * initData binds a PbEngine to that view as the JavaScript bridge "pbE" and loads either the
 * address given through setJumpUrl or the built-in calendar page. Full module replies that reach
 * handleMessage are passed back to the page's JavaScript. setJumpUrl has effect only when called
 * before initData, the only place jumpUrl is read.
 */
package com.galrero.pbmobile.news;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * PB APP-----财经日历: the calendar page, or the jump address it is given.
 */
public class PbNewsCJRLFragment extends PbBaseWebViewFragment
{
    private String jumpUrl;

    @Override
    public View initView()
    {
        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
        mPbWebView = (PbWebView) rootView.findViewById(R.id.pbwv);

        mPagerId = PbUIPageDef.PBPAGE_ID_NEWS_CJRL;
        mBaseHandler = mHandler;
        return rootView;
    }

    @Override
    public void initData()
    {
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        mPbWebView.addJsBridge(mPbEngine, "pbE");

        // A null or empty jump address falls back to the relative calendar page, and parseUrl
        // turns either one into the address that is loaded.
        String url = (jumpUrl != null && !jumpUrl.isEmpty()) ? jumpUrl : "web1/modules/info/cjrl.html";
        mPbWebView.loadUrl(mPbEngine.parseUrl(url));
    }

    public void setJumpUrl(String url)
    {
        jumpUrl = url;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == PbPlatMainController.MSG_ALL_RETURN)
        {
            PbJSUtils.setCallbackDataToJs(msg.getData(), mPbWebView);
        }
    }
}
