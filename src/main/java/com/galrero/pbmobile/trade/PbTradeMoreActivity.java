/*
 * Shows a web page in a hybrid web view with a JS bridge, and relays platform messages to that
 * page. onPreCreated finds the web view, creates the engine under the trade stock "more" page ID,
 * registers it as the "pbE" bridge and loads the URL from the intent. While the activity is
 * resumed, it is the handler on PbJYDataManager. handleMessage turns selected messages into a JSON
 * string and calls the page's "callback" function with it. The back key first steps through web
 * history before leaving the activity.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONObject;

public class PbTradeMoreActivity extends PbHybridBaseActivity
{
	private String url;
	/**
	 * Tells onResume to skip the reload on the first resume, because loadPage has just started
	 * loading the page.
	 */
	private boolean firstResume = true;

	@Override
	public void onPreCreated()
	{
		super.onPreCreated();
		setContentView(R.layout.pb_public_webview_activity);
		PbSystemBarEngine systemBar = new PbSystemBarEngine(this);
		systemBar.setBlueStatusBarTint();
		initWebView();
		initEngine();
	}

	/**
	 * Recolours the status bar only when the current user reports needChangeNavColor; with no user
	 * logged in it does nothing.
	 */
	private void refreshNavColor()
	{
		PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
		if (currentUser == null)
		{
			return;
		}
		if (currentUser.needChangeNavColor())
		{
			int node_nav_color = currentUser.getNodeNavColor();
			PbSystemBarEngine systemBar = new PbSystemBarEngine(this);
			systemBar.setStatusBarByColorValue(node_nav_color);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mPbEngine.setOwnerAndReceiver(mOwner, mReceiver);
		mPbWebView.onPageShow();
		// Every resume after the first reloads the page, so its content is fetched again on
		// return.
		if (!firstResume)
		{
			mPbWebView.reload();
		}
		firstResume = false;

		// The data manager hands messages to this handler only while the page is in front, because
		// onPause sets the handler back to null.
		PbJYDataManager
				.getInstance()
				.setHandler(
						mHandler);
		refreshNavColor();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mPbWebView.onPageHide();
		PbJYDataManager
				.getInstance()
				.setHandler(
						null);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the web view's children before destroying it, after the base class teardown has
		// run.
		if (mPbWebView != null)
		{
			mPbWebView.removeAllViews();
			mPbWebView.destroy();
		}
	}

	private void initWebView()
	{
		mPbWebView = (PbWebView) findViewById(R.id.pbwv);

		// mPagerId and mBaseHandler are set here, before initEngine creates the engine with
		// mHandler and the same page ID.
		mPagerId = PbUIPageDef.PBPAGE_ID_TRADE_STOCK_MORE;
		mBaseHandler = mHandler;
	}

	private void initEngine()
	{
		mOwner = PbUIPageDef.PBPAGE_ID_TRADE_STOCK_MORE;
		mReceiver = PbUIPageDef.PBPAGE_ID_TRADE_STOCK_MORE;
		mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, this);
		// Page scripts reach the engine under the name "pbE".
		mPbWebView.addJsBridge(mPbEngine, "pbE");
		mPbWebView.setWebChromeClient(new PbWebChromeClient(this));

		loadPage();
	}

	@Override
	public void handleMessage(Message msg)
	{
		Bundle bundle = msg.getData();
		int moduleId = bundle.getInt("moduleId");
		int reservId = bundle.getInt("reservId");
		int functionId = bundle.getInt("functionNO");
		int size = bundle.getInt("size");
		JSONObject jData = (JSONObject) bundle.getSerializable("jData");

		String json;
		switch (msg.what)
		{
		// A full reply copies the request number, error code and last-pack flag, as well as the
		// common fields, into one JSON object for the page.
		case PbPlatMainController.MSG_ALL_RETURN:
		{
			int requestId = bundle.getInt("requestNO");
			long errorCode = bundle.getLong("errorCode");
			int packFlag = bundle.getInt("isLastPack");
			JSONObject jsonData = new JSONObject();
			jsonData.put("moduleId", moduleId);
			jsonData.put("reservId", reservId);
			jsonData.put("requestNO", requestId);
			jsonData.put("functionNO", functionId);
			jsonData.put("errorCode", errorCode);
			jsonData.put("isLastPack", packFlag);
			jsonData.put("size", size);
			jsonData.put("jData", jData);
			json = jsonData.toJSONString();
			PbJSUtils.callJsOnUiThread(mPbWebView, "callback", json);
		}
			break;
		// Pushes are forwarded only for MODULE_HQ with function 10, and for MODULE_TRADE with
		// functions 56004, 56005, 56006 or 56014; all other pushes are dropped.
		case PbPlatMainController.MSG_PUSH:
			if (moduleId == PbPlatMainController.MODULE_HQ)
			{
				if (functionId == 10)
				{
					JSONObject jsonData = new JSONObject();
					jsonData.put("moduleId", moduleId);
					jsonData.put("reservId", reservId);
					jsonData.put("functionNO", functionId);
					jsonData.put("size", size);
					jsonData.put("jData", jData);
					json = jsonData.toJSONString();
					PbJSUtils.callJsOnUiThread(mPbWebView, "callback", json);
				}
			}
			else if (moduleId == PbPlatMainController.MODULE_TRADE)
			{
				if (functionId == 56004
						|| functionId == 56005
						|| functionId == 56006
						|| functionId == 56014)
				{
					JSONObject jsonData = new JSONObject();
					jsonData.put("moduleId", moduleId);
					jsonData.put("reservId", reservId);
					jsonData.put("functionNO", functionId);
					jsonData.put("size", size);
					jsonData.put("jData", jData);
					json = jsonData.toJSONString();
					PbJSUtils.callJsOnUiThread(mPbWebView, "callback", json);
				}
				// For 56005, processPopWindow also runs with the same data and reservId, after the
				// page has been called.
				if (functionId == 56005)
				{
					processPopWindow(jData, reservId);
				}
			}
			break;
		// These message types reach no code here and are ignored.
		case PbPlatMainController.MSG_REP_RETURN:
		case PbPlatMainController.MSG_TIMEOUT:
		case PbPlatMainController.MSG_MODULE_STATUS:
			break;
		case 504:
		{
            // The dialog cannot be closed by the back key or by an outside tap. Its confirm button
            // opens the trade login page through PbUIManager.
            new PbAlertDialog(this).builder().setTitle("提示").setMsg("在线时间超时，请重新登录").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            PbUICommand command = new PbUICommand(PbUIPageDef.PBPAGE_ID_TRADE_LOGIN, PbTradeMoreActivity.this, intent, true);
                            PbUIManager.getInstance().execUICommand(command);
                        }
                    }).show();
		}
			break;
		default:
			break;
		}
	}

	private void loadPage()
	{
		Intent hybridIntent = getIntent();
		url = hybridIntent.getStringExtra("url");
		// The URL from the intent goes through the engine's parseUrl before it is loaded.
		final String loadUrl = mPbEngine.parseUrl(url);
		// loadUrl runs 50 ms after this call, queued on the web view, not at once.
		mPbWebView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mPbWebView.loadUrl(loadUrl);
			}
		}, 50);
	}

	public boolean canGoBack()
	{
		return (mPbWebView != null && mPbWebView.canGoBack());
	}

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
		// The back key pops web history while there is any; only at the first page does the
		// activity handle it the normal way.
		if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack())
		{
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
