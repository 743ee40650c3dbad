/*
 * Shows a settlement page in a WebView after getting login fields from the trade module.
 * onPreCreated builds the views, shows a progress dialog and calls initWebView, which starts a
 * 30-second timer and sends request 6026 through PbTradeRequestService. handleMessage takes the
 * reply whose requestNO matches, cancels the timer, turns the first row of "data" into a
 * URL-encoded form body and hands it to loadTradeWebPage, which POSTs it to the configured or
 * default address. A timeout, an error reply, a malformed reply or a WebView error all end in
 * showErrorDialog, whose only button closes the activity.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class PbTradeJSDWebActivity extends PbHybridBaseActivity implements OnClickListener {
    
    private TextView titleView;
    
    /**
     * Starts disabled; it is enabled only when the 6026 reply arrives or a page finishes loading.
     */
    private Button closeButton;

    /**
     * Filled by queryModule in requestLoginKey; its mModuleObj is cast to PbTradeRequestService to
     * send the request.
     */
    private PbModuleObject moduleObject;
    
    /**
     * The pending 30-second load timer, or null when none is pending; handleMessage reads null as
     * the sign that a late timeout message must be dropped.
     */
    private Timer timeoutTimer;
    
    /**
     * Set back to null by closeProgress, so showProgress usually builds a new dialog.
     */
    private Dialog progressDialog;
    
    /**
     * Number that WTRequest returned for the 6026 request; replies carrying any other requestNO
     * are ignored.
     */
    private int requestNo;
    
    /**
     * Form body bytes for the settlement page; set in handleMessage just before loadTradeWebPage
     * reads them.
     */
    private byte[] postData;
    
    /**
     * Message.what value the timeout task posts to report a failed load.
     */
    private static final int loadFailedMessage = -1;
    
    /**
     * Kept and reused by showErrorDialog, so a second error replaces the first dialog instead of
     * stacking another one.
     */
    PbAlertDialog errorDialog;
    
    /**
     * Used when PbGlobalData has no trade JSD URL or an empty one.
     */
    private static final String defaultTradeUrl = "https://investorservice.beldavia.com/loginByKey.do";

	@Override
	public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        int len = bundle.getInt("size");
        long errorCode = bundle.getLong("errorCode");
        int isLast = bundle.getInt("isLastPack");
        int moduleId = bundle.getInt("moduleId");
        int functionNo = bundle.getInt("functionNO");
        int reservId = bundle.getInt("reservId");
        int replyRequestNo = bundle.getInt("requestNO");
        // In the reply, field "1" is treated as a result code (negative means failure, with text
        // in "2") and "data" as an array of rows.
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        switch (msg.what) {
            case loadFailedMessage:
                // A failure the timer sent just before it was cancelled (reply or leaving) is
                // dropped.
                if (timeoutTimer == null) {
                    break;
                }
                closeProgress();
                showErrorDialog("加载失败，请稍后查询！");
                break;
            case PbPlatMainController.MSG_ALL_RETURN:
            {
                // Both the request number and function 6026 must match, so replies to other
                // screens or other functions pass through untouched.
                if (requestNo == replyRequestNo && functionNo == 6026) {
                    // Cancelling sets timeoutTimer to null, so a timeout message already queued is
                    // dropped by the loadFailedMessage case.
                    cancelTimeoutTimer();
                    closeProgress();
                    
                    closeButton.setEnabled(true);
                    String resultCode = (String) jData.get("1");
                    // Example: "1" = "-3" gives -3 < 0, and the text from "2" is shown, or the
                    // generic text if "2" is missing or empty; a missing "1" or a value of zero or
                    // more goes on to the data rows.
                    if (resultCode != null && PbSTD.StringToInt(resultCode) < 0) {
                        String errorMessage = (String) jData.get("2");
                        if (errorMessage == null || errorMessage.isEmpty()) {
                            errorMessage = "加载失败，请稍后查询！";
                        }
                        showErrorDialog(errorMessage);
                        return;
                    }
                    
                    // Only the first row is used; a missing or empty array, or a null first row,
                    // shows the generic load error.
                    JSONArray data = (JSONArray)jData.get("data");
                    if (data != null && data.size() > 0) {
                        JSONObject company = (JSONObject)data.get(0);
                        if (company != null) {
                            String companyID = (String) company.get("444");
                            String userid = (String) company.get("490");
                            String keyid = (String) company.get("491");
                            String passwd = (String) company.get("492");
                            // These three fixed values are added without encoding; they hold only
                            // letters, digits and dots, which form encoding would leave unchanged
                            // anyway.
                            String pcompinfo = "PB";
                            String productinfo = "SDS";
                            String productversion = "V1.1.1";
                            StringEntity entity;
                            try {
                                // Each value is URL-encoded (UTF-8), so &, + and = in a key stay
                                // in their field. A missing field becomes the text "null".
                                String postBodyInfo = "companyID=" + URLEncoder.encode(String.valueOf(companyID), "UTF-8") + "&userid=" + URLEncoder.encode(String.valueOf(userid), "UTF-8") + "&keyid=" + URLEncoder.encode(String.valueOf(keyid), "UTF-8") + "&passwd=" + URLEncoder.encode(String.valueOf(passwd), "UTF-8") + "&pcompinfo=" + pcompinfo + "&productinfo=" + productinfo + "&productversion=" + productversion;
                                // After encoding, the whole body is ASCII, so the entity's default
                                // charset does not change any byte.
                                entity = new StringEntity(postBodyInfo);
                                // Cleared first so that, if toByteArray throws, postData never
                                // holds a body built from an earlier reply.
                                postData = null;
                                try {
                                    postData = EntityUtils.toByteArray(entity);
                                    // Must follow the assignment, because loadTradeWebPage posts
                                    // whatever postData holds.
                                    loadTradeWebPage();
                                } catch (IOException e) {
                                    closeProgress();
                                    showErrorDialog("加载失败，请稍后查询！");
                                }
                            } catch (UnsupportedEncodingException e1) {
                                closeProgress();
                                showErrorDialog("加载失败，请稍后查询！");
                            }
                            
                        } else {
                            closeProgress();
                            showErrorDialog("加载失败，请稍后查询！");
                        }
                    } else {
                        closeProgress();
                        showErrorDialog("加载失败，请稍后查询！");
                    }
                }
            }
                break;
            case PbPlatMainController.MSG_REP_RETURN:
            case PbPlatMainController.MSG_PUSH:
            case PbPlatMainController.MSG_TIMEOUT:
            case PbPlatMainController.MSG_MODULE_STATUS:
            case 5000:
                break;
            default:
                break;
        }
    }
    
	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_trade_jsdweb_activity);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		PbSystemBarEngine systemBarEngine = new PbSystemBarEngine(this);
		systemBarEngine.setBlueStatusBarTint();
		
		initViews();
		showProgress();
		initWebView();
	}
	
	 private void initViews() {
	        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
	        titleView.setText(getApplicationContext().getString(R.string.IDS_JiaoYiJieSuanDan));
	        titleView.setVisibility(View.VISIBLE);
	        mPbWebView = (PbWebView) this.findViewById(R.id.pbwv_trade_jsd);
	        closeButton = (Button) this.findViewById(R.id.btn_trade_jyjsd);
            closeButton.setOnClickListener(this);
            closeButton.setEnabled(false);
	    }
	 
	/**
	 * mPagerId is set before requestLoginKey because WTRequest receives it. The engine is exposed
	 * to page scripts as "pbE". The timer starts before the request is sent, so even a request
	 * that never goes out ends in the timeout error.
	 */
	private void initWebView() {
	    this.mPagerId = PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_JSDWEB;
        this.mBaseHandler = mHandler;
        
        mPbEngine = new PbEngine(this.mOwner, this.mReceiver, this.mHandler, this);
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setWebChromeClient(new MyWebChromeClient(this));
        // With no current user, requestLoginKey sends nothing, and only this timer ends the wait,
        // by showing the error dialog.
        startTimeoutTimer();
        requestLoginKey();
	}

	/**
	 * Cancels any earlier timer first, so at most one is pending. The task holds its own timer in
	 * a final local and cancels it from run, which ends that timer's thread even if timeoutTimer
	 * has since been replaced. run executes on the timer thread, so it only posts a message
	 * through mHandler and leaves the views alone.
	 */
	private void startTimeoutTimer() {
        cancelTimeoutTimer();
        final Timer timer = new Timer();
        timeoutTimer = timer;
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Message msg = new Message();
                msg.what = loadFailedMessage;
                mHandler.sendMessage(msg);
            }
        }, 30000);
    }
	
    /**
     * Always leaves timeoutTimer null; that null is the flag handleMessage checks.
     */
    private void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending timer, so it cannot post a failure after the activity is gone.
        cancelTimeoutTimer();
        if (mPbWebView != null) {
        	mPbWebView.removeAllViews();
			mPbWebView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
	
    //加载失败时候
    public void showErrorDialog(String msg) {
        if (errorDialog != null) {
            errorDialog.dismiss();
        } else {
            errorDialog = new PbAlertDialog(this).builder();
        }
        errorDialog.clear();
        errorDialog.setTitle("提示").setMsg(msg).setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).show();
    }

    /**
     * With no current user, no request goes out and requestNo keeps its old value.
     */
    private void requestLoginKey() {
		if (PbJYDataManager.getInstance().getCurrentUser() != null) {
			int cid = PbJYDataManager.getInstance().getCurrentUser().getCid();
			moduleObject = new PbModuleObject();
			PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
			requestNo = ((PbTradeRequestService) moduleObject.mModuleObj).WTRequest(mPagerId, mPagerId, cid, 6026, "");
		}
    }

    /**
     * The client is installed before postUrl, so the load events of this post reach it. The
     * 30-second timer has already been cancelled at this point; the end of loading is signalled
     * only by onPageFinished or onReceivedError.
     */
    private void loadTradeWebPage() {
        showProgress();

        mPbWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Can also fire for later pages the user opens; closeProgress does nothing when no
                // dialog is showing.
                closeProgress();
                closeButton.setEnabled(true);
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                closeProgress();
                showErrorDialog("加载失败，请稍后查询！");
            }
        });
        
        String tradeUrl = PbGlobalData.getInstance().getTradeJSDURL();
        if (tradeUrl == null || tradeUrl.isEmpty()) {
            tradeUrl = defaultTradeUrl;
        }
        // postUrl sends postData as the body of a POST request to tradeUrl.
        mPbWebView.postUrl(tradeUrl, postData);

        WebSettings webSettings = mPbWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
    }
    
    public boolean canGoBack() {
        return mPbWebView != null && mPbWebView.canGoBack();
    }

    public void goBack() {
        if (mPbWebView != null) {
        	mPbWebView.goBack();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                goBack();
                return true;
            } 
            else {
            	finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Shows page script confirm and alert calls as PbAlertDialog. Returning true tells the WebView
     * the dialog is handled here, so the JsResult must be answered by confirm or cancel. The
     * dialogs cannot be cancelled, so only a button press answers it.
     */
    class MyWebChromeClient extends WebChromeClient {
        private Context dialogContext;

        public MyWebChromeClient(Context context) {
            dialogContext = context;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new PbAlertDialog(dialogContext).builder().setTitle("提示").setMsg(message).setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    }).setNegativeButton("取消", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            result.cancel();
                        }
                    }).show();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
            new PbAlertDialog(dialogContext).builder().setTitle("提示").setMsg(message).setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    }).show();
            return true;
        }
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_trade_jyjsd)//关闭
        {
        	this.finish();
        }
	}
	
	/**
	 * closeProgress first discards a dialog that is showing, so a fresh one is built; a dialog
	 * that exists but is hidden is reused. It can be cancelled, so the back key can hide it
	 * without stopping the request.
	 */
	protected void showProgress() {
        closeProgress();
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.ProgressDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    /**
     * Only a dialog that is showing is discarded and set to null; a hidden one is left in place.
     */
    protected void closeProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
