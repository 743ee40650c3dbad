/*
 * Tests for the message-center H5 page. A list request is answered in one final pack. The screen
 * pops up a dialog only when a trade order fills, not when a module message carries a notice. The
 * second test logs into trading, leaves a buy order open, and then moves the quote for that stock
 * through PbHQDataManager so the trade service's periodic check fills it.
 */
package com.galrero.pbmobile.settings;

import static com.galrero.pbmobile.PbH5TestUtils.bridge;
import static com.galrero.pbmobile.PbH5TestUtils.lastCallback;
import static com.galrero.pbmobile.PbH5TestUtils.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradeJSDWebActivityTest;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.time.Duration;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PbMsgCenterActivityTest {

    @Test
    public void messagesReachThePage() throws Exception {
        PbMsgCenterActivity center = openPage(PbMsgCenterActivity.class, PbUIPageDef.PBPAGE_ID_MSG_CENTER, "web1/modules/msg/index.html");
        WebView view = center.findViewById(R.id.pbwv);
        // Function 4 with an empty JSON body asks for the message list.
        bridge(view, "web1/modules/msg/index.html").request("PbModuleInformation", 0, 4, "{}");

        JSONObject reply = lastCallback(view);
        // The reply repeats the function number, marks itself as the last pack, and its size field
        // equals the length of the data array.
        assertEquals(4, reply.get("functionNO"));
        assertEquals(1, reply.get("isLastPack"));
        JSONArray messages = (JSONArray) ((JSONObject) reply.get("jData")).get("data");
        assertEquals(reply.get("size"), messages.size());
        assertEquals("系统升级通知", ((JSONObject) messages.get(0)).get("title"));
    }

    @Test
    public void onlyTradeNoticesPopUp() throws Exception {
        // a buy waits below the market while the page opens
        PbTradeJSDWebActivityTest.loginOnly("0", "100001", "111111");
        PbJYDataManager.getInstance().Request_WT(-1, 1, 1, "SH", "600000", '0', '0', "200", "1", "", "", 0, '0');
        openPage(PbMsgCenterActivity.class, PbUIPageDef.PBPAGE_ID_MSG_CENTER, "web1/modules/msg/index.html");
        JSONObject notice = new JSONObject();
        notice.put("2", "您的委托已成交");
        PbPlatMainController controller = PbPlatMainController.getInstance();

        // The same notice is sent once as if from the quote module and once as if from the trade
        // module. No dialog follows either one, so the popup later on is built from the fill, not
        // from a received notice.
        controller.sendModuleMessage(PbUIPageDef.PBPAGE_ID_MSG_CENTER, 1002, PbPlatMainController.MODULE_HQ, 0, 0, 56005, 0, notice);
        controller.sendModuleMessage(PbUIPageDef.PBPAGE_ID_MSG_CENTER, 1002, PbPlatMainController.MODULE_TRADE, 0, 0, 56004, 0, notice);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // the price falls to the buy: it fills, and the trade module's notice pops up
        PbStockRecord record = new PbStockRecord();
        // Reads the current quote record for 600000 on market 1000 and sets its last price to the
        // record's PriceRate, so the quote reaches the waiting buy.
        PbHQDataManager.getInstance().getHQData_Other().getData(record, (short) 1000, "600000", false);
        int last = record.HQRecord.nLastPrice;
        record.HQRecord.nLastPrice = record.PriceRate;
        PbHQDataManager.getInstance().getHQData_Other().addRecord(record, true);
        // Idling for one TICK_MS lets the trade request service's periodic check see the lowered
        // price. The original price is then restored before the dialog is checked, so the fill can
        // only come from that tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PbTradeRequestService.TICK_MS));
        record.HQRecord.nLastPrice = last;
        PbHQDataManager.getInstance().getHQData_Other().addRecord(record, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的委托600000买入200股已成交，成交价1.00", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
    }
}
