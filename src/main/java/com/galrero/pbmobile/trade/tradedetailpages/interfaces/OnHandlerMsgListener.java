/*
 * Callback set driven by TradeDetailHandler. For each message the handler first asks
 * onPreProcessMsg, and only on true calls the one method that matches Message.what. ALL_RETURN,
 * REP_RETURN, PUSH and TIMEOUT each have their own method, and any other code goes to
 * onOtherMsgReceived.
 */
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
    boolean onPreProcessMsg(JSONObject message, int moduleId, int reservId, int functionNO, int errorCode, int requestNO, int size);

    /**
     * Module status messages also get the whole Bundle, so keys beyond the standard ones can be
     * read.
     */
    void onModuleCurrentStatus(Bundle bundle, JSONObject message, int moduleId, int reservId, int functionNO, int errorCode, int requestNO, int size);

    void onDataPush(JSONObject jsListData, int moduleId, int reservId, int functionNO, int errorCode, int requestNO, int size);

    /**
     * Any unrecognised what arrives here together with the raw Message.
     */
    void onOtherMsgReceived(Message msg, JSONObject message, int moduleId, int reservId, int functionNO, int errorCode, int requestNO, int size);

    void onDataTimeOut(JSONObject jsListData, int moduleId, int reservId, int functionNO, int errorCode, int requestNO, int size);

    void onDataRepReturn(JSONObject jsListData, int moduleId, int reservId, int functionNO, int errorCode, int requestNO, int size);

    void onDataAllReturn(JSONObject jsListData, int moduleId, int reservId, int functionNO, int errorCode, int requestNO, int size);
}
