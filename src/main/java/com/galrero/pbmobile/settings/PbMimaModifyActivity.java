/*
 * Hosts the password-change web page in a WebView and reacts to the engine messages it produces.
 * onPreCreated sets the page id and handler. initEngine then builds a PbEngine addressed by that
 * id, installs DialogWebChromeClient, injects the JS interface and loads the "url" extra.
 * handleMessage handles event 5000 by storing the returned login data and showing a success
 * dialog, whose OK button closes the screen.
 */
package com.galrero.pbmobile.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.encryption.PbEncryption;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbMimaModifyActivity extends PbHybridBaseActivity
{
    private String url;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();

        setContentView(R.layout.pb_public_webview_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();
        // Keeps the keyboard hidden when the screen opens and lets the window resize when the
        // keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // mPagerId must be set before initEngine, which copies it into mOwner and mReceiver.
        mPagerId = PbUIPageDef.PBPAGE_ID_CHANGE_PWD;
        mBaseHandler = mHandler;

        // initWebView must run first because initEngine uses mPbWebView.
        initWebView();
        initEngine();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if(mPbWebView != null)
        {
            // Child views are removed before destroy() releases the WebView.
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    private void initWebView()
    {
        mPbWebView = findViewById(R.id.pbwv);
    }

    private void initEngine()
    {
        // 移动端与H5统一用 PAGE ID 来定位消息
        mOwner = mPagerId;
        mReceiver = mPagerId;

        // The engine must exist before loadUrl, which calls parseUrl on it.
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, this);
        // 支持JS的Alert弹窗
        mPbWebView.setWebChromeClient(new DialogWebChromeClient(this));
        // 注入JS接口
        mPbEngine.injectJsInterface(mPbWebView);
        loadUrl();
    }

    private void loadUrl()
    {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");

        // The raw extra is passed through mPbEngine.parseUrl before loading.
        mPbWebView.loadUrl(mPbEngine.parseUrl(url));
    }

    /**
     * handle H5 Load Event For Mima_Mod
     */
    @Override
    public void handleMessage(Message msg)
    {
        Bundle bundle = msg.getData();
        int reservId = bundle.getInt("reservId");
        int functionNo = bundle.getInt("functionNO");

        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        switch (msg.what)
        {
            // The pop-up request (1002 with function 56005) and the success event (5000) are
            // acted on, and the page's request answers (1000) go to the page; all other events
            // are ignored.
            case PbPlatMainController.MSG_ALL_RETURN:
                PbJSUtils.setCallbackDataToJs(msg.getData(), mPbWebView);
                break;
            case PbPlatMainController.MSG_REP_RETURN:
            case PbPlatMainController.MSG_TIMEOUT:
            case PbPlatMainController.MSG_MODULE_STATUS:
                break;
            case PbPlatMainController.MSG_PUSH:
                if (functionNo == 56005)
                {
                    // 弹窗消息
                    processPopWindow(jData, reservId);
                }
                break;

            // Event 5000 carries the change result as a JSON string under
            // "PbKey_H5_Home_Auth_Data"; a null or empty string does nothing.
            case 5000:
                //Get Data First
                String pwdMods = bundle.getString("PbKey_H5_Home_Auth_Data");

                if(pwdMods != null && !pwdMods.isEmpty())
                {
                    // A null result from JSONValue.parse skips both the update and the dialog.
                    JSONObject modPwdSucJson = (JSONObject) JSONValue.parse(pwdMods);
                    if(modPwdSucJson != null)
                    {
                        //Save To Global
                        PbGlobalData.getInstance().setCloudCertifyTokenInfo(modPwdSucJson);

                        // loginName and pwd arrive encrypted and are decrypted with PbEncryption
                        // before setHQUserInfo; loginType is converted to an int with
                        // PbSTD.StringToInt.
                        String hHQUser = modPwdSucJson.getAsString("loginName");
                        String hHQPasswd = modPwdSucJson.getAsString("pwd");
                        int hsloginstatus = PbSTD.StringToInt(modPwdSucJson.getAsString("loginType"));

                        PbEncryption pbEncryption = new PbEncryption(getApplicationContext());
                        hHQUser = pbEncryption.decrypted(hHQUser);
                        hHQPasswd = pbEncryption.decrypted(hHQPasswd);

                        //Modify & Refresh Data
                        PbGlobalData.getInstance().setHQUserInfo(hHQUser, hHQPasswd, hsloginstatus);

                        // This handler does not close the screen itself; the dialog's OK button
                        // finishes the activity.
                        new PbAlertDialog(this).builder()
                            .setMsg("修改密码成功")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    finish();
                                }
                            }).show();
                    }
                }

                break;

            default:
                //Unknow Event;
                break;
        }
    }

    /**
     * 以原生对话框显示JS的alert和confirm
     */
    class DialogWebChromeClient extends WebChromeClient
    {
        private Context context;

        public DialogWebChromeClient(Context context)
        {
            this.context = context;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
        {
            // Returning true tells the WebView that this client shows the dialog. The page's
            // script then waits until one of the two buttons calls result.confirm() or
            // result.cancel().
            new PbAlertDialog(context).builder()
                .setTitle("提示")
                .setMsg(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        result.confirm();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        result.cancel();
                    }
                }).show();

            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
            // An alert has only one button, which confirms the result so the page's script can
            // continue.
            new PbAlertDialog(context).builder()
                .setTitle("提示")
                .setMsg(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        result.confirm();
                    }
                }).show();

            return true;
        }
    }
}
