/*
 * Takes the old and new password, checks the form locally, sends one change request and then waits
 * for its answer or for a 10-second timer. The request number from PbJYDataManager ties the answer
 * in onTradeMessage to this submit. The Timer thread never touches views: it posts a TimeoutReport
 * to the page's handler, which closes the progress circle and, if no answer came, feeds a -1
 * timeout message back through dispatchNetMsg. receivedResponse and timeoutTimer are shared by the
 * answer path and that report.
 */
package com.galrero.pbmobile.trade;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;

/**
 * Trade password change (page 802004) of the current account: old password and the new one
 * twice, sent through the trade module. A progress circle shows until the answer comes, or until
 * the timeout task TimeoutTask reports -1.
 */
public class PbTradePwdChangeActivity extends PbBaseActivity implements View.OnClickListener {
    /**
     * Milliseconds before the timeout task fires, so ten seconds after a submit.
     */
    private static final int TIMEOUT = 10000;

    /**
     * The page's PbHandler, also installed as mBaseHandler; every message it gets goes to
     * onTradeMessage, and the timeout report is posted onto it.
     */
    Handler handler;
    /**
     * Set false on each submit and true when the matching answer arrives; the timeout report reads
     * it to decide whether a timeout is reported.
     */
    boolean receivedResponse;
    Timer timeoutTimer;

    private ProgressDialog circleProgress;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    /**
     * Number of the last submitted request; answers whose KEY_REQUEST_NO differs are ignored.
     */
    private int requestNo = -1;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        mPagerId = PbUIPageDef.PBPAGE_ID_TRADE_CHANGE_PWD;
        handler = mBaseHandler = new PbHandler() {
            @Override
            public void handleMessage(Message msg) {
                onTradeMessage(msg);
            }
        };
        setContentView(R.layout.pb_trade_pwd_change_activity);
        new PbSystemBarEngine(this).setBlueStatusBarTint();
        findViewById(R.id.img_public_head_left_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_public_head_middle_name)).setText("修改交易密码");
        oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.et_confirm_pwd);
        findViewById(R.id.btn_pwd_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String oldPwd = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        // Empty fields stop here with a hint, and nothing is sent.
        if (oldPwd.isEmpty() || newPwd.isEmpty()) {
            showResult("请输入原密码和新密码", false);
            return;
        }
        // Only the two entries of the new password are compared; the old one is not checked
        // locally.
        if (!newPwd.equals(confirmPwdEdit.getText().toString())) {
            showResult("两次输入的新密码不一致", false);
            return;
        }
        requestNo = PbJYDataManager.getInstance().changePassword(mOwner, mReceiver, oldPwd, newPwd);
        // The circle stays until the answer or the timeout report dismisses it.
        circleProgress = ProgressDialog.show(this, null, "正在提交...");
        receivedResponse = false;
        timeoutTimer = new Timer();
        // The task carries the request number and the current cid, so the timeout message names
        // the same request.
        timeoutTimer.schedule(new TimeoutTask(this, PbPlatMainController.MSG_TIMEOUT, requestNo,
                PbJYDataManager.getInstance().getCurrentCid()), TIMEOUT);
    }

    @Override
    protected void onDestroy() {
        // Stops a pending timeout so that no report is posted after the page is gone; the timer is
        // null when nothing was submitted.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        super.onDestroy();
    }

    private void onTradeMessage(Message msg) {
        Bundle data = msg.getData();
        // Only the answer to the current request counts: it marks the response, stops the timer
        // and closes the circle.
        if (msg.what == PbPlatMainController.MSG_ALL_RETURN && data.getInt(PbPlatMainController.KEY_REQUEST_NO) == requestNo) {
            receivedResponse = true;
            timeoutTimer.cancel();
            closeCircleProgress();
            JSONObject jData = (JSONObject) data.getSerializable(PbPlatMainController.KEY_DATA);
            // Field "1" of the answer, read as a number, decides success (0 or above), and field
            // "2" is the text shown. For example, "1" = "0" gives a dialog whose button closes the
            // page, while "1" = "-3" leaves the form open for another try.
            showResult(jData.getAsString("2"), PbSTD.StringToInt(jData.getAsString("1")) >= 0);
        } else if (msg.what == PbPlatMainController.MSG_TIMEOUT) {
            // Timeout messages come from dispatchNetMsg with error -1, so the text reads 请求超时(-1);
            // the request number is not compared on this branch.
            showResult("请求超时(" + data.getLong(PbPlatMainController.KEY_ERROR_CODE) + ")", false);
        }
    }

    /**
     * Posts a module message of type msgType for the request to this page's handler.
     */
    void dispatchNetMsg(int err, int msgType, int requestId, int cid) {
        Bundle data = new Bundle();
        data.putLong(PbPlatMainController.KEY_ERROR_CODE, err);
        data.putInt(PbPlatMainController.KEY_REQUEST_NO, requestId);
        data.putInt(PbPlatMainController.KEY_RESERV_ID, cid);
        Message msg = handler.obtainMessage(msgType);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    void closeCircleProgress() {
        if (circleProgress != null) {
            circleProgress.dismiss();
        }
    }

    /**
     * Shows the outcome; after a change that succeeded, its button closes the page.
     */
    private void showResult(String msg, boolean success) {
        new PbAlertDialog(this).builder().setTitle("提示").setMsg(msg).setCancelable(false)
                .setPositiveButton("确定", success ? v -> finish() : null).show();
    }

    /**
     * Timeout task. run executes on the Timer's thread, so it posts to the activity's handler before
     * touching the UI.
     */
    static class TimeoutTask extends TimerTask {
        final PbTradePwdChangeActivity activity;
        final int msgType;
        final int requestId;
        final int cid;

        TimeoutTask(PbTradePwdChangeActivity activity, int msgType, int requestId, int cid) {
            this.activity = activity;
            this.msgType = msgType;
            this.requestId = requestId;
            this.cid = cid;
        }

        @Override
        public void run() {
            this.activity.handler.post(new TimeoutReport(this));
        }
    }

    /**
     * Runs on the handler's thread, like the answer path, so it can read the page's fields and
     * dismiss the dialog.
     */
    static class TimeoutReport implements Runnable {
        final TimeoutTask timerTask;

        TimeoutReport(TimeoutTask timerTask) {
            this.timerTask = timerTask;
        }

        @Override
        public void run() {
            // Either way the progress circle closes and the timer is cancelled. Without a response,
            // dispatchNetMsg gets -1 with the stored message type, request id and cid.
            if (this.timerTask.activity.receivedResponse) {
                this.timerTask.activity.closeCircleProgress();
            } else {
                this.timerTask.activity.closeCircleProgress();
                this.timerTask.activity.dispatchNetMsg(-1, this.timerTask.msgType, this.timerTask.requestId, this.timerTask.cid);
            }
            // Cancelling again does no harm when the answer already cancelled the timer. The
            // report may have been posted just before that cancel, which is why receivedResponse
            // is checked above.
            this.timerTask.activity.timeoutTimer.cancel();
        }
    }
}
