/*
 * Drives the gold trade screen's entrust web page through its JavaScript bridge and checks what
 * comes back to the page. Each test starts from one logged-in gold account with one order already
 * placed, and the web view bridged to the gold entrust page. One test queries orders, cancels one
 * and refreshes. The other opens and closes the progress circle by message, once by an empty reply
 * and once by the timeout code.
 */
package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.PbH5TestUtils.bridge;
import static com.galrero.pbmobile.PbH5TestUtils.lastCallback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivityTest;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.time.Duration;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PbGJSTradeWTFragmentTest {
    private PbTradeDetailActivity page;
    private PbGJSTradeWTFragment wt;
    private WebView view;
    private PbEngine pbE;

    /** the gold trade screen on its entrust tab, with one open order of the gold account */
    @Before
    public void openGoldEntrust() throws Exception {
        PbTradeLoginTest.logoutAllUsers();
        page = PbTradeDetailActivityTest.open("7", "700001", "777777", PbUIPageDef.PBPAGE_ID_TRADE_GOLD_WT, new Intent());
        // Places the single order that the later 6031 query is expected to return as its first
        // row.
        PbJYDataManager.getInstance().Request_WT(-1, 1, 1, "SGE", "Au(T+D)", '0', '0', "1", "1", "", "", 0, '0');
        // Gives the simulated trade module 100 ms of main-looper time, so the order reply and the
        // fragment switch land before the fragment is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        wt = (PbGJSTradeWTFragment) PbTradeDetailActivityTest.current(page);
        view = wt.getView().findViewById(R.id.pbwv);
        pbE = bridge(view, "web0/modules/gold/view/gold-en.html");
    }

    @Test
    public void ordersReachThePageAndRefreshResyncs() {
        // Queries the orders. The reply's jData.data array holds one object per order, keyed by
        // field ids, and field "151" holds the status text.
        pbE.request("PbModuleTrade", pbE.getCurrentCid(), 6031, "{}");
        JSONArray orders = (JSONArray) ((JSONObject) lastCallback(view).get("jData")).get("data");
        assertEquals("已报", ((JSONObject) orders.get(0)).get("151"));

        // Sends 6022 with field "150" set to "1". The order it touches is expected to read 已撤 in
        // the next query.
        pbE.request("PbModuleTrade", pbE.getCurrentCid(), 6022, "{\"150\":\"1\"}");
        // Reads the reply to 6022 without checking it, so the next read is taken after the refresh
        // click.
        lastCallback(view);
        page.findViewById(R.id.img_public_head_right_update).performClick();
        // The refresh button in the screen's header makes the fragment send a fresh 6031 query to
        // the page on its own.
        JSONObject resync = lastCallback(view);
        assertEquals(6031, resync.get("functionNO"));
        assertEquals("已撤", ((JSONObject) ((JSONArray) ((JSONObject) resync.get("jData")).get("data")).get(0)).get("151"));
    }

    @Test
    public void progressCircleClosesOnReplyOrTimeout() {
        // A circle message carrying the page's current cid shows the progress dialog, and an empty
        // payload closes it again.
        String circle = "{\"Pbkey_Circle_CID\":\"" + pbE.getCurrentCid() + "\"}";
        pbE.sendMessage(5001, "Pbkey_Trade_WT_Circle", circle);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        pbE.sendMessage(5001, "Pbkey_Trade_WT_Circle", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());

        pbE.sendMessage(5001, "Pbkey_Trade_WT_Circle", circle);
        shadowOf(Looper.getMainLooper()).idle();
        progress = ShadowDialog.getLatestDialog();
        // what the 10-second timer sends when no reply came
        wt.dispatchNetMsg(-1, 902602, 902602, pbE.getCurrentCid());
        shadowOf(Looper.getMainLooper()).idle();
        // The timeout code closes the dialog just as a real reply would.
        assertFalse(progress.isShowing());
    }
}
