/*
 * Hosts the message-center web page and relays engine results to it. initWebView sets the page id
 * and handler, and initEngine registers the PbEngine as the JS bridge "pbE" and loads the "url"
 * extra. handleMessage turns each request answer into a JSON object for the page's callback and
 * shows pop-ups for trade push 56005. The page reloads on each resume after the first, and the
 * back key steps through web history before leaving.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONObject;

public class PbMsgCenterActivity extends PbHybridBaseActivity
{
    private String url;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();

        setContentView(R.layout.pb_public_webview_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();

        initWebView();
        initEngine();
    }

    /**
     * The first onResume follows the load started in onPreCreated, so only later resumes call
     * onPageShow and reload.
     */
    private boolean firstResume = true;
    @Override
    public void onResume()
    {
        super.onResume();
        if (!firstResume)
        {
            mPbWebView.onPageShow();
            mPbWebView.reload();
        }
        firstResume = false;
        PbJYDataManager.getInstance().setHandler(mHandler);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if(mPbWebView != null)
        {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the onPageShow call in onResume.
        this.mPbWebView.onPageHide();
        // The trade pushes reach this page's handler while it is resumed: onResume sets it.
        PbJYDataManager.getInstance().setHandler(null);
    }

    private void initWebView()
    {
        mPbWebView = findViewById(R.id.pbwv);

        // Set here so initEngine, which runs next, can copy it into mOwner and mReceiver.
        mPagerId = PbUIPageDef.PBPAGE_ID_MSG_CENTER;
        mBaseHandler = mHandler;
    }

    private void initEngine()
    {
        // 移动端与H5统一用 PAGE ID 来定位消息
        mOwner = mPagerId;
        mReceiver = mPagerId;

        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, this);
        // 注册JS接口 pbE
        mPbWebView.addJsBridge(mPbEngine, "pbE");

        // 支持JS的Alert弹窗
        mPbWebView.setWebChromeClient(new PbWebChromeClient(this));
        loadUrl();
    }

    /**
     * handle H5 Load Event For Msg Center
     */
    @Override
    public void handleMessage(Message msg)
    {
        Bundle bundle = msg.getData();
        int moduleId = bundle.getInt("moduleId");
        int reservId = bundle.getInt("reservId");
        int functionNo = bundle.getInt("functionNO");

        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        int size = bundle.getInt("size");
        JSONObject jsonObj ;
        String data;
        switch (msg.what)
        {
            case PbPlatMainController.MSG_ALL_RETURN:
                // 将请求结果回调给H5
                int requestNO = bundle.getInt("requestNO");
                long errorCode = bundle.getLong("errorCode");
                int isLastPack = bundle.getInt("isLastPack");

                // The bundle fields are copied into one JSON object, and its string form is passed
                // to the page's "callback" function through PbJSUtils.callJsOnUiThread.
                jsonObj = new JSONObject();
                jsonObj.put("moduleId", moduleId);
                jsonObj.put("reservId", reservId);
                jsonObj.put("requestNO", requestNO);
                jsonObj.put("functionNO", functionNo);
                jsonObj.put("errorCode", errorCode);
                jsonObj.put("isLastPack", isLastPack);
                jsonObj.put("size", size);
                jsonObj.put("jData", jData);
                data = jsonObj.toJSONString();
                PbJSUtils.callJsOnUiThread(mPbWebView, "callback", data);
                break;
            case PbPlatMainController.MSG_PUSH:
                // Only trade-module pushes with function 56005 show a pop-up; other pushes are
                // ignored.
                if ((moduleId == PbPlatMainController.MODULE_TRADE) && (functionNo == 56005))
                {
                    // 弹窗消息
                    processPopWindow(jData, reservId);
                }
                return;

            default:
                //Unknow Event;
                break;
        }
    }

    private void loadUrl()
    {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");

        mPbWebView.loadUrl(mPbEngine.parseUrl(url));
    }

    /**
     * 查询当前页面是否可以后退
     *
     * @return 是否可以后退
     */
    public boolean canGoBack()
    {
        return mPbWebView != null && mPbWebView.canGoBack();
    }

    /**
     * 后退当前页面
     */
    public void goBack()
    {
        if (mPbWebView != null)
        {
            mPbWebView.goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back first walks the WebView history; only when there is no earlier page does the
            // key reach the base class.
            if (canGoBack())
            {
                goBack();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
