/*
 * Fans each module answer out to the registered page listeners. Once this handler is registered
 * through PbPlatMainController.registerReceiver, every answer for that receiver id arrives in
 * handleMessage. There the standard Bundle keys are unpacked once; then each listener is asked
 * onPreProcessMsg and, on true, gets the method for Message.what. Listeners run in the order they
 * were added.
 */
package com.galrero.pbmobile.trade.tradedetailpages.utils;

import android.os.Bundle;
import android.os.Message;

import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.platform.PbPlatMainController;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

/**
 * Hands the module answers (see PbPlatMainController) to its listeners, by message kind. The
 * arguments after jData: moduleId, reservId, functionNO, errorCode, requestNO, row count.
 */
public class TradeDetailHandler extends PbHandler {
    /**
     * A list, not a set: a listener added twice is called twice per message, and each remove takes
     * out only one entry.
     */
    private final ArrayList<OnHandlerMsgListener> mListeners = new ArrayList<>();

    public void addOnMsgListeners(OnHandlerMsgListener listener) {
        mListeners.add(listener);
    }

    public void removeMsgListeners(OnHandlerMsgListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        // preHandleMessage comes from PbHandler; when it returns false, no listener hears of the
        // message.
        if (!preHandleMessage(msg)) {
            return;
        }
        Bundle data = msg.getData();
        JSONObject jData = (JSONObject) data.getSerializable(PbPlatMainController.KEY_DATA);
        int moduleId = data.getInt(PbPlatMainController.KEY_MODULE_ID);
        int reservId = data.getInt(PbPlatMainController.KEY_RESERV_ID);
        int functionNO = data.getInt(PbPlatMainController.KEY_FUNCTION_NO);
        // errorCode travels as a long and is narrowed to int here, keeping only its low 32 bits.
        int errorCode = (int) data.getLong(PbPlatMainController.KEY_ERROR_CODE);
        int requestNO = data.getInt(PbPlatMainController.KEY_REQUEST_NO);
        int size = data.getInt(PbPlatMainController.KEY_SIZE);
        // Iterates a copy, so a listener may add or remove listeners inside its callback without
        // disturbing this loop; such changes take effect from the next message.
        for (OnHandlerMsgListener listener : new ArrayList<>(mListeners)) {
            // A false answer skips only this listener; the others still get the message.
            if (!listener.onPreProcessMsg(jData, moduleId, reservId, functionNO, errorCode, requestNO, size)) {
                continue;
            }
            switch (msg.what) {
                case PbPlatMainController.MSG_ALL_RETURN:
                    listener.onDataAllReturn(jData, moduleId, reservId, functionNO, errorCode, requestNO, size);
                    break;
                case PbPlatMainController.MSG_REP_RETURN:
                    listener.onDataRepReturn(jData, moduleId, reservId, functionNO, errorCode, requestNO, size);
                    break;
                case PbPlatMainController.MSG_PUSH:
                    listener.onDataPush(jData, moduleId, reservId, functionNO, errorCode, requestNO, size);
                    break;
                case PbPlatMainController.MSG_TIMEOUT:
                    listener.onDataTimeOut(jData, moduleId, reservId, functionNO, errorCode, requestNO, size);
                    break;
                case PbPlatMainController.MSG_MODULE_STATUS:
                    listener.onModuleCurrentStatus(data, jData, moduleId, reservId, functionNO, errorCode, requestNO, size);
                    break;
                default:
                    listener.onOtherMsgReceived(msg, jData, moduleId, reservId, functionNO, errorCode, requestNO, size);
                    break;
            }
        }
    }
}
