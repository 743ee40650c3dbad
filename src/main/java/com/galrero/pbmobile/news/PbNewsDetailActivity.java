/*
 * Shows the news detail as one web page in a full-screen PbWebView, bridged to a PbEngine under
 * the JavaScript name "pbE". onPreCreated sets the layout and tint and binds the view. It then
 * builds the engine and loads the intent's "url" extra after passing it through the engine's
 * parseUrl. Engine replies arrive in handleMessage and are forwarded to the page's JavaScript. The
 * back key walks the web history before it closes the activity.
 */
package com.galrero.pbmobile.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONObject;

/**
 * PB APP-----资讯
 */

public class PbNewsDetailActivity extends PbHybridBaseActivity
{
    private PbModuleObject moduleObject;
    private int ownerId;	        //页面PAGE ID
    private int receiverId;	        //引擎的接收和发送ID

    private String currentUrl;

    @Override
    public void onPreCreated()
    {
        setContentView(R.layout.pb_public_webview_activity);	// 加载内容
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();

        // bindViews must run first because initEngine attaches the bridge to mPbWebView and loads
        // into it.
        bindViews();
        initEngine();
    }

    private void bindViews()
    {
        // mPagerId and mBaseHandler are base-class fields; mBaseHandler is set to the same
        // mHandler that initEngine gives the engine.
        mPbWebView = (PbWebView) findViewById(R.id.pbwv);

        mPagerId = PbUIPageDef.PBPAGE_ID_NEWS_DETAIL;
        mBaseHandler = mHandler;
    }

    private void initEngine()
    {
        // Owner and receiver share the detail page's ID and are given both to the constructor and
        // again through setOwnerAndReceiver.
        ownerId = PbUIPageDef.PBPAGE_ID_NEWS_DETAIL;
        receiverId = PbUIPageDef.PBPAGE_ID_NEWS_DETAIL;

        String moduleName = "PbModuleInformation";
        moduleObject = new PbModuleObject();
        // queryModule fills moduleObject for the "PbModuleInformation" module.
        PbPlatMainController.getInstance().queryModule(moduleName, 0, moduleObject);

        mPbEngine = new PbEngine(ownerId, receiverId, mHandler, this);
        mPbEngine.setOwnerAndReceiver(ownerId, receiverId);

        mPbWebView.addJsBridge(mPbEngine, "pbE");

        loadPageUrl();
    }

    private void loadPageUrl()
    {
        Intent intent = getIntent();
        currentUrl = intent.getStringExtra("url");
        // The raw extra is rewritten by parseUrl before loading; a missing "url" extra gives null
        // here.
        currentUrl = mPbEngine.parseUrl(currentUrl);

        mPbWebView.loadUrl(currentUrl);
    }

    @Override
    public void handleMessage(Message msg)
    {
        Bundle bundle = msg.getData();
        int reservId = bundle.getInt("reservId");
        int functionNo = bundle.getInt("functionNO");
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        switch (msg.what)
        {
            case PbPlatMainController.MSG_ALL_RETURN:
            {
                // The whole message bundle is forwarded to the page's JavaScript callback; the
                // other return types are dropped.
                PbJSUtils.setCallbackDataToJs(msg.getData(), mPbWebView);
            }
            break;
            case PbPlatMainController.MSG_REP_RETURN:
            case PbPlatMainController.MSG_TIMEOUT:
            case PbPlatMainController.MSG_MODULE_STATUS:
                break;
            case PbPlatMainController.MSG_PUSH:// 返回弹窗信息到业务模块
                if(functionNo==56005){
                    processPopWindow(jData,reservId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 能否后退
     */
    public boolean canGoBack()
    {
        if(mPbWebView!=null)
        {
            // Only the web view's own history decides; with no view or no history the key is left
            // to the default handling.
            if(mPbWebView.canGoBack())
            {
                return true;
            }
        }

        return false;
    }

    public void goBack(){
        if(mPbWebView!=null){
            mPbWebView.goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // When the page has history, the back key is consumed and navigates back; otherwise it is
        // passed to the superclass.
        if(keyCode== KeyEvent.KEYCODE_BACK && canGoBack()){
            goBack();
            return true; //消耗返回键
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (mPbWebView != null) {
            // Child views are removed before the view is destroyed, after super.onDestroy has run.
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }
}
