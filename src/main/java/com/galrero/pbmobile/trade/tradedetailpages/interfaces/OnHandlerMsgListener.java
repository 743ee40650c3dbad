package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

import android.os.Bundle;
import android.os.Message;

import net.minidev.json.JSONObject;

/**
 * A page's callbacks for module answers, one a message kind (see TradeDetailHandler for the
 * arguments): jsListData, then moduleId, reservId, functionNO, errorCode, requestNO and the row
 * count.
 */
public interface OnHandlerMsgListener {
    /**
     * @return false to drop the message
     */
    boolean onPreProcessMsg(JSONObject message, int wParam, int lParam, int msgID, int pageID, int CMSGID, int EventID);

    void onModuleCurrentStatus(Bundle bundle, JSONObject message, int wParam, int lParam, int msgID, int pageID, int CMSGID, int EventID);

    void onDataPush(JSONObject jsListData, int wParam, int lParam, int msgID, int pageID, int CMSGID, int EventID);

    void onOtherMsgReceived(Message msg, JSONObject message, int wParam, int lParam, int msgID, int pageID, int CMSGID, int EventID);

    void onDataTimeOut(JSONObject jsListData, int wParam, int lParam, int msgID, int pageID, int CMSGID, int EventID);

    void onDataRepReturn(JSONObject jsListData, int wParam, int lParam, int msgID, int pageID, int CMSGID, int EventID);

    void onDataAllReturn(JSONObject jsListData, int wParam, int lParam, int msgID, int pageID, int CMSGID, int EventID);
}
