/*
 * Hosts a web page for gold trade orders and relays trade-module traffic between the platform and
 * that page. initView and initData look up the trade module, bind a PbEngine to the page's
 * JavaScript and load the page after a short delay. The show and resume paths reload the page on
 * every show after the first and register mHandler with PbJYDataManager so replies reach this
 * fragment. In handleMessage, a 5001 message opens a modal loading dialog whose timer posts a 2001
 * message after 10 s, and that message closes the dialog. onDestroy stops the timer and tears down
 * the web view.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbGJSTradeWTFragment extends PbBaseWebViewFragment
{
    /**
     * Filled by queryModule in initData; selfUpdate casts its mModuleObj to PbTradeRequestService
     * and skips the call when either is null.
     */
    private PbModuleObject tradeModuleObject;

    /**
     * Written by the 5001 branch: true when the message carries no usable circle data, false when
     * the dialog is about to be shown.
     */
    boolean circleProgressError;
    private Dialog progressDialog;
    /** 进度框超时计数器 */
    Timer timeoutTimer;

    /**
     * Lets the first show skip a reload, because initData already queues the first load; every
     * later show reloads the page.
     */
    private boolean firstLoad = true;

    @Override
    public View initView()
    {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
        mPbWebView = (PbWebView) view.findViewById(R.id.pbwv);
        mPagerId = PbUIPageDef.PBPAGE_ID_TRADE_GOLD_WT;
        // The base class and this fragment share one handler, which PbEngine and the timeout
        // messages also post to.
        mBaseHandler = mHandler;

        return view;
    }

    @Override
    public void initData()
    {
        mOwner = PbUIPageDef.PBPAGE_ID_TRADE_GOLD_WT;
        mReceiver = PbUIPageDef.PBPAGE_ID_TRADE_GOLD_WT;
        tradeModuleObject = new PbModuleObject();
        // Looks the trade module up by name and writes the result into tradeModuleObject.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModuleObject);

        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        mPbEngine.setOwnerAndReceiver(mOwner, mReceiver);
        // The page's JavaScript reaches the engine through the global name pbE.
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setWebChromeClient(new PbWebChromeClient(mActivity));

        final String url = mPbEngine.parseUrl("web0/modules/gold/view/gold-en.html");

        // Posting through the view delays the load by 75 ms and runs it on the UI thread.
        mPbWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPbWebView.loadUrl(url);
            }
        }, 75);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            mPbWebView.onPageHide();
        }else{
            mPbWebView.onPageShow();
            if (firstLoad) {
                firstLoad = false;
            } else {
                mPbWebView.reload();
            }
            PbJYDataManager.getInstance().setHandler(mHandler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A hidden fragment is left alone here; it is shown later through onHiddenChanged.
        if (!isHidden()) {
            mPbWebView.onPageShow();
            if (firstLoad) {
                firstLoad = false;
            } else {
                mPbWebView.reload();
            }
            PbJYDataManager.getInstance().setHandler(mHandler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPbWebView.onPageHide();
    }

    /**
     * Asks the trade service to resync for the current account's cid, then refreshes the page;
     * each step is skipped when its object is null.
     */
    public void selfUpdate() {
        if(tradeModuleObject != null && tradeModuleObject.mModuleObj != null){
            ((PbTradeRequestService) tradeModuleObject.mModuleObj).WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0,"");
        }
        if(mPbWebView!=null)
        {
            mPbWebView.doRefresh();
        }
    }
    @Override
    public void handleMessage(Message msg) {
        // All bundle fields are read before the switch, but only 1000, 2001 and 5001 act. 1000
        // forwards the callback data to the page.
        Bundle bundle = msg.getData();
        int moduleId = bundle.getInt("moduleId");
        int reservId = bundle.getInt("reservId");
        int functionNo = bundle.getInt("functionNO");
        int size = bundle.getInt("size");
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        switch(msg.what)
        {
            case PbPlatMainController.MSG_ALL_RETURN:
                // Passes the whole bundle to the page, not only the jData read above.
                PbJSUtils.setCallbackDataToJs(msg.getData(), mPbWebView);
                break;
            case PbPlatMainController.MSG_REP_RETURN:


                break;
            case PbPlatMainController.MSG_PUSH:

                break;
            case PbPlatMainController.MSG_TIMEOUT:

                break;
            case PbPlatMainController.MSG_MODULE_STATUS:

                break;
            // the progress timeout: no reply came within 10 s
            case 2001:
                timeoutTimer.cancel();
                closeCircleProgress();
                break;

            case 5001:
                // Expects a JSON string holding Pbkey_Circle_CID; a parse failure or a failed cast
                // lands in the catch, which stops the timer and closes the dialog.
                String showData = bundle.getString("Pbkey_Trade_WT_Circle");
                if (!TextUtils.isEmpty(showData))
                {
                    try
                    {
                        JSONObject showCircleObj = (JSONObject) JSONValue.parse(showData);
                        int cid = PbSTD.StringToInt(showCircleObj.getAsString("Pbkey_Circle_CID"));
                        circleProgressError = false;
                        // mReceiver is passed as the reservID parameter.
                        showCircleProgress(mOwner, mReceiver, cid);
                    }
                    catch (Exception e)
                    {
                        circleProgressError = true;
                        if (timeoutTimer != null)
                        {
                            timeoutTimer.cancel();
                        }
                        closeCircleProgress();
                    }
                }
                else
                {
                    circleProgressError = true;
                    // Missing or empty data is handled like a parse failure: the dialog closes and
                    // any pending timeout is cancelled.
                    closeCircleProgress();
                    if (timeoutTimer != null)
                    {
                        timeoutTimer.cancel();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void showCircleProgress(int owner, int reservID, int cid)
    {
        // A dialog that is already showing is closed and dropped first, so a fresh one is built
        // below.
        closeCircleProgress();
        if (progressDialog == null)
        {
            // Built on the activity at the top of PbActivityStack. Because it is not cancelable,
            // the back key cannot close it; only closeCircleProgress does.
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_send_loading);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        // After 10000 ms a 2001 message with err -1 is sent. The timer runs on its own thread, so
        // it goes through mHandler. An earlier timer still pending is cancelled first.
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
        }
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // reservID lands in the "recver" key and cid lands in the "reservId" key.
                dispatchNetMsg(-1, owner, reservID, cid);
            }
        }, 10000);
    }

    /**
     * Posts a 2001 message to mHandler, so the dialog is closed on the handler's thread. For
     * example, showCircleProgress(5, 7, 3) times out into err -1, owner 5, recver 7, reservId 3.
     */
    public void dispatchNetMsg(int err, int owner, int recver, int reservId)
    {
        Message msg = mHandler.obtainMessage();
        msg.what = 2001;
        Bundle data = new Bundle();
        data.putString("data", "");
        data.putInt("err", err);
        data.putInt("owner", owner);
        data.putInt("recver", recver);
        data.putInt("reservId", reservId);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    public void closeCircleProgress()
    {
        // Only a showing dialog is closed and dropped; one that exists but is not showing stays
        // referenced and is reused by showCircleProgress.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a pending timer from posting 2001 to a destroyed fragment.
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
        }
        if(mPbWebView!=null)
        {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }
}
