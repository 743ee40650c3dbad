/*
 * Forwards every MSG_ALL_RETURN on the page's handler to onAnswer, with its module id, function
 * number, request number and JSON data. It calls selfUpdate each time the page becomes visible,
 * whether by resuming or by being shown again.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONObject;

/**
 * Base of the trade screen's tab pages: the module answers to the page (its page id is its
 * receiver) go to onAnswer, and the page asks for its data again (selfUpdate) whenever it shows.
 */
public abstract class PbTradeTabFragment extends PbBaseFragment {

    protected PbTradeTabFragment(int pageId) {
        mPagerId = pageId;
        mBaseHandler = new PbHandler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                // Other message types reach this handler but are dropped.
                if (msg.what == PbPlatMainController.MSG_ALL_RETURN) {
                    onAnswer(data.getInt(PbPlatMainController.KEY_MODULE_ID), data.getInt(PbPlatMainController.KEY_FUNCTION_NO),
                            data.getInt(PbPlatMainController.KEY_REQUEST_NO), (JSONObject) data.getSerializable(PbPlatMainController.KEY_DATA));
                }
            }
        };
    }

    /**
     * A module's (last) answer to a request of this page.
     */
    protected abstract void onAnswer(int moduleId, int functionNo, int requestNo, JSONObject jData);

    /**
     * Asks for the page's data again.
     */
    public abstract void selfUpdate();

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab still gets onResume when its activity resumes; skipping it avoids a request
        // for a page no one sees, and onHiddenChanged fetches once the tab is shown.
        if (!isHidden()) {
            selfUpdate();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            selfUpdate();
        }
    }

    /**
     * Shows a message with one button.
     */
    public static void showAlert(Context context, String msg) {
        // The button has no action, so it only closes the dialog.
        new PbAlertDialog(context).builder().setTitle("提示").setMsg(msg).setPositiveButton("确定", null).show();
    }
}
