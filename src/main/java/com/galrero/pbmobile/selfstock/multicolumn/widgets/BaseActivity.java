/*
 * Base activity for the multicolumn self-stock pages. It gives subclasses one background worker
 * thread for posted tasks and tints the status bar blue. It builds a TradeDetailHandler with this
 * activity as its message listener and hands that handler to the PbJYDataManager singleton only
 * between onResume and onPause. The listener callbacks are empty defaults for subclasses to
 * override. onDestroy shuts the worker down, detaches the listener and drops any pending messages.
 */
package com.galrero.pbmobile.selfstock.multicolumn.widgets;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.minidev.json.JSONObject;

public abstract class BaseActivity extends PbBaseActivity implements OnHandlerMsgListener {
    /**
     * One single-thread executor per activity, so posted tasks run one at a time, in submission
     * order, off the main thread; after the shutdown in onDestroy the executor rejects new tasks
     * with RejectedExecutionException.
     */
    protected ExecutorService workerThread = Executors.newSingleThreadExecutor();

    /**
     * The Future lets the caller fetch the Callable's result, or the exception it threw, later.
     */
    protected <T> Future<T> post(Callable<T> runnable) {
        return workerThread.submit(runnable);
    }

    protected void post(Runnable runnable) {
        workerThread.execute(runnable);
    }

    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        super.onSuccessfulCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PbSystemBarEngine(this).setBlueStatusBarTint();

        // All three ids take the same value from getPagerId, so a subclass that overrides
        // getPagerId changes them together.
        mPagerId = getPagerId();//如果需要socket通信
        mReceiver = getPagerId();//如果需要socket通信
        mOwner = getPagerId();//如果需要socket通信
        //create创建之后操作
        TradeDetailHandler tradeDetailHandler = new TradeDetailHandler();
        // This activity is registered on the handler before the handler is stored in mBaseHandler,
        // which sendMsg and onResume then use.
        tradeDetailHandler.addOnMsgListeners(this);
        mBaseHandler = tradeDetailHandler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the trade module's pushes (trade notices) reach onDataPush while the page is resumed
        PbJYDataManager.getInstance().setHandler(mBaseHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The data manager's handler stays null while the page is not resumed; onResume sets it
        // again.
        PbJYDataManager.getInstance().setHandler(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets queued tasks finish but accepts no new ones.
        workerThread.shutdown();

        // The listener is removed, then pending messages are cleared and the field is nulled, so
        // any later sendMsg call returns without doing anything.
        if (mBaseHandler instanceof TradeDetailHandler) {
            ((TradeDetailHandler) mBaseHandler).removeMsgListeners(this);
        }
        if (mBaseHandler != null) {
            mBaseHandler.removeCallbacksAndMessages(null);
            mBaseHandler = null;
        }
    }

    /**
     * 通过mBaseHandler发送一条消息
     */
    public void sendMsg(int msgId, Object obj) {
        // Returns silently when no handler exists, that is before onCreate or after onDestroy.
        if (mBaseHandler == null) return;
        //TODO 此处封装很丑陋，实际Handler的用法 非常简单，只需要  mBaseHandler.sendMessage(...)即可。
        Message message = mBaseHandler.obtainMessage();
        message.what = msgId;
        message.obj = obj;
        // The message was obtained from mBaseHandler, so sendToTarget delivers it to that
        // handler's queue.
        message.sendToTarget();
    }

    /**
     * Subclasses override this to use another page id; every id set in onCreate follows it.
     */
    protected int getPagerId() {
        return PbUIPageDef.PBPAGE_ID_SELFSTOCK_MULTICOLUMN;
    }


    @Override
    public boolean onPreProcessMsg(@Nullable JSONObject message, int moduleId, int reservId, int functionNO, int errorCode, int requestNO, int size) {
        // The default returns true for every message.
        return true;
    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject message, int moduleId, int reservId, int functionNO, int errorCode, int requestNO, int size) {

    }

    @Override
    public void onDataPush(JSONObject jsListData, int moduleId, int reservId, int functionNO, int errorCode, int requestNO, int size) {

    }

    @Override
    public void onOtherMsgReceived(Message msg,JSONObject jsListData ,int moduleId, int reservId, int functionNO, int errorCode, int requestNO, int size) {

    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject jsListData, int moduleId, int reservId, int functionNO, int errorCode, int requestNO, int size) {

    }

    @Override
    public void onDataRepReturn(JSONObject jsListData, int moduleId, int reservId, int functionNO, int errorCode, int requestNO, int size) {

    }

    @Override
    public void onDataAllReturn(JSONObject jsListData, int moduleId, int reservId, int functionNO, int errorCode, int requestNO, int size) {

    }
}
