/*
 * Holds static helpers for the 3V pages: reading an int preference, subscribing a set of contracts
 * to quote pushes, and deciding whether the 3V tip dialog must be shown before continuing.
 */
package com.galrero.pbmobile.trade.threev;

import android.app.Activity;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.trade.threev.data.Pb3vCheckDialog;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;

public class Pb3vUtils {

    private Pb3vUtils() {

    }

    /**
     * Reads from the preference file named by the global app data, returning defaultValue when the
     * key is absent.
     */
    public static int readSpInt(String spKey, int defaultValue) {
        return PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(),spKey,defaultValue);
    }

    /**
     * Each non-null record becomes an object with its market under "2" and its contract under "3",
     * and the list goes under "1". If subscribe is below 600000, for example 500000, owner is used
     * as the receiver instead. Returns -1 when no records are passed or the module is absent; a
     * list of only nulls still subscribes with an empty list.
     */
    public static int requestHqPushData(PbModuleObject moduleObject, int owner, int subscribe, PbStockRecord... records) {
        int ret = -1;
        if (records != null && records.length > 0) {
            PbJSONArray codeArrays = new PbJSONArray();
            for (PbStockRecord record : records) {
                if (record != null) {
                    PbJSONObject codeObj = new PbJSONObject();
                    codeObj.put("2", String.valueOf(record.MarketID), false);
                    codeObj.put("3", record.ContractID, false);
                    codeArrays.add(codeObj.getString());
                }
            }

            PbJSONObject obj = new PbJSONObject();
            obj.put("1", codeArrays.getString(), true);
            String jData = obj.toJSONString();

            int recv = subscribe;
            if (subscribe < 600000) {
                recv = owner;
            }
            if (moduleObject.mModuleObj != null) {
                ret = ((PbHQService)moduleObject.mModuleObj).HQSubscribe(owner, recv, 0, jData);
            }
        }
        return ret;
    }

    /**
     * 在交易详情页检查3V提示：未确认过时弹出提示对话框，否则直接回调
     */
    public static void check3vPermission(Activity activity, Pb3vCheckDialog.onDialogCLick listener, String pageType) {
        // Does nothing for any other activity, so the listener is not called.
        if(activity instanceof PbTradeDetailActivity){
            boolean isNotifyBF = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig","PREF_KEY_3v_NOTIFY", false);
            if (!isNotifyBF) {
                Pb3vCheckDialog tipDialog = new Pb3vCheckDialog(activity, listener,pageType);
                tipDialog.show();
            }else{
                // When the tip was already confirmed, the listener is called at once with 1, as if
                // the dialog's button had been pressed.
                listener.onDialogButtonClicked(1);
            }
        }
    }
}
