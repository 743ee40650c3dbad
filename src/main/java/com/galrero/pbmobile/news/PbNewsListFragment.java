/*
 * Shows the news list as a web page inside a fragment, with the same bridge and message routing as
 * the detail screen. initView inflates the layout and binds the web view. initData builds the
 * engine and loads either a URL set through setJumpUrl or the module's index page. The hide, show,
 * pause and resume callbacks tell the page when it is hidden or shown and reload it when it
 * returns, using isFirstShow to skip the reload the first time it appears.
 */
package com.galrero.pbmobile.news;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONObject;

public class PbNewsListFragment extends PbBaseWebViewFragment
{
    private View rootView;

    private PbModuleObject moduleObject;
    /**
     * Cleared only on the first onHiddenChanged(false); until then neither showing nor onResume
     * reloads the page.
     */
    private boolean isFirstShow = true;
    private String jumpUrl;

    @Override
    public View initView()
    {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);

        mPbWebView = (PbWebView) rootView.findViewById(R.id.pbwv);

        mPagerId = PbUIPageDef.PBPAGE_ID_NEWS_LIST;
        mBaseHandler = mHandler;

        return rootView;
    }

    @Override
    public void initData()
    {
        mOwner = PbUIPageDef.PBPAGE_ID_NEWS_LIST;
        mReceiver = PbUIPageDef.PBPAGE_ID_NEWS_LIST;

        String moduleName = "PbModuleInformation";
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule(moduleName, 0, moduleObject);

        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        mPbWebView.addJsBridge(mPbEngine, "pbE");


        // jumpUrl is read only here, so setJumpUrl must be called before initData to take effect;
        // an empty string loads the index page.
        if(jumpUrl!=null && !jumpUrl.isEmpty()){
            mPbWebView.loadUrl(mPbEngine.parseUrl(jumpUrl));
        }else{
            // A relative path, passed through parseUrl before it is loaded.
            String url = "web1/modules/info/index.html";
            url = mPbEngine.parseUrl(url);
            mPbWebView.loadUrl(url);
        }
    }

    public void setJumpUrl(String url){
        jumpUrl=url;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        if (hidden) {
            mPbWebView.onPageHide();
        } else {
            // Example: the fragment is added, then hidden when another tab is shown, then shown
            // again; that first show only clears isFirstShow, and the next hide and show calls
            // onPageShow and reloads.
            if (!isFirstShow) {
                mPbWebView.onPageShow();
                mPbWebView.reload();
            }
            isFirstShow = false;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Here the reload comes before onPageShow, the reverse of the order in onHiddenChanged.
        if (!isFirstShow) {
            mPbWebView.reload();
            mPbWebView.onPageShow();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mPbWebView.onPageHide();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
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
                // MSG_ALL_RETURN data is handed to the page's JavaScript.
                PbJSUtils.setCallbackDataToJs(msg.getData(), mPbWebView);
            }
            break;
            case PbPlatMainController.MSG_REP_RETURN:
            case PbPlatMainController.MSG_TIMEOUT:
            case PbPlatMainController.MSG_MODULE_STATUS:
                break;
            case PbPlatMainController.MSG_PUSH:// 返回弹窗信息到业务模块
                // The host activity is cast to PbBaseActivity to show the popup, so this fragment
                // must be hosted by a PbBaseActivity.
                if(functionNo==56005){
                    ((PbBaseActivity)mActivity).processPopWindow(jData, reservId);
                }
                break;
            default:
                break;
        }
    }


}
