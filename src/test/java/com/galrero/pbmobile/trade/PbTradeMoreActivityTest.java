/*
 * Robolectric tests for PbTradeMoreActivity, which shows an H5 page in the WebView R.id.pbwv. Each
 * futures test logs in with loginOnly and opens the page through openFuturePage. It then sends
 * "PbModuleTrade" requests through the page's PbEngine bridge and reads the reply from
 * lastCallback on that same WebView. Other tests push a platform module message, or let the online
 * timer run out, and then check the alert dialog and the login screen that follow.
 */
package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.PbH5TestUtils.bridge;
import static com.galrero.pbmobile.PbH5TestUtils.lastCallback;
import static com.galrero.pbmobile.PbH5TestUtils.openPage;
import static com.galrero.pbmobile.trade.PbTradeJSDWebActivityTest.loginOnly;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.pbmobile.R;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.time.Duration;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PbTradeMoreActivityTest {

    /**
     * Set only by openFuturePage, and read by the tests that call it, so that call must come
     * before any lastCallback(view).
     */
    private WebView view;

    /**
     * The reply is a map, and its payload sits under "jData". A reply with no "jData" gives null,
     * and any value that is not a JSON object throws ClassCastException.
     */
    private static JSONObject jData(JSONObject reply) {
        return (JSONObject) reply.get("jData");
    }

    /** logs in the futures account and opens pageId on url; returns the page's bridge */
    private PbEngine openFuturePage(int pageId, String url) throws Exception {
        loginOnly("8", "800001", "888888");
        PbTradeMoreActivity more = openPage(PbTradeMoreActivity.class, pageId, url);
        // Runs the tasks posted on the main looper in the next 100 ms, so the activity's start-up
        // work is done before the WebView is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view = more.findViewById(R.id.pbwv);
        return bridge(view, url);
    }

    @Test
    public void transfersReachThePage() throws Exception {
        PbEngine pbE = openFuturePage(PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_YQZZ, "web0/modules/future/view/future-transfer-query.html");
        // The assertion reads the callback right after this call, so the reply is expected to
        // reach the view before request returns. The page's current cid routes the reply.
        pbE.request("PbModuleTrade", pbE.getCurrentCid(), 6061, "{}");

        JSONArray rows = (JSONArray) jData(lastCallback(view)).get("data");
        assertEquals(2, rows.size());
        assertEquals("银行转期货", ((JSONObject) rows.get(0)).get("direction"));
    }

    @Test
    public void conditionOrdersAreAddedListedAndDeleted() throws Exception {
        PbEngine pbE = openFuturePage(PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_TJD, "web0/modules/condition/index.html#/mobileList/1");
        int cid = pbE.getCurrentCid();

        // An empty "vol" gets an error text under key "2" instead of a new order.
        pbE.request("PbModuleTrade", cid, 6052, "{\"kind\":\"condition\",\"code\":\"cu2507\",\"vol\":\"\"}");
        assertEquals("请输入合约代码和数量", jData(lastCallback(view)).get("2"));
        // A complete order is accepted, and the first entry of the reply's "data" carries the id
        // used later for deletion.
        pbE.request("PbModuleTrade", cid, 6052, "{\"kind\":\"condition\",\"code\":\"cu2507\",\"op\":\">=\",\"trigger\":\"78000\",\"vol\":\"2\"}");
        String id = (String) ((JSONObject) ((JSONArray) jData(lastCallback(view)).get("data")).get(0)).get("id");
        // Listing is filtered by "kind", so asking for "stopProfit" returns none of the condition
        // order just added.
        pbE.request("PbModuleTrade", cid, 6051, "{\"kind\":\"stopProfit\"}");
        assertEquals(0, ((JSONArray) jData(lastCallback(view)).get("data")).size());
        pbE.request("PbModuleTrade", cid, 6051, "{\"kind\":\"condition\"}");
        JSONObject order = (JSONObject) ((JSONArray) jData(lastCallback(view)).get("data")).get(0);
        assertEquals("cu2507", order.get("code"));
        assertEquals("未触发", order.get("status"));

        // The reply to the delete is not checked; the empty list that follows shows the order was
        // removed.
        pbE.request("PbModuleTrade", cid, 6053, "{\"id\":\"" + id + "\"}");
        pbE.request("PbModuleTrade", cid, 6051, "{\"kind\":\"condition\"}");
        assertEquals(0, ((JSONArray) jData(lastCallback(view)).get("data")).size());
    }

    @Test
    public void tradeNoticesReachThePageAndPopUp() {
        PbTradeMoreActivity more = openPage(PbTradeMoreActivity.class, PbUIPageDef.PBPAGE_ID_TRADE_OPTION_MORE, "web0/modules/condition/index.html");
        JSONObject notice = new JSONObject();
        notice.put("2", "您的委托已成交");
        // The notice text goes under key "2", the same key the dialog text is read from below. The
        // assertions show the open page receives function number 56005 and a popup is raised.
        PbPlatMainController.getInstance().sendModuleMessage(PbUIPageDef.PBPAGE_ID_TRADE_STOCK_MORE, 1002, PbPlatMainController.MODULE_TRADE, 0, 0, 56005, 0, notice);

        assertEquals(56005, lastCallback((WebView) more.findViewById(R.id.pbwv)).get("functionNO"));
        assertEquals("您的委托已成交", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
    }

    @Test
    public void onlineTimeoutAsksToLogInAgain() {
        loginOnly("0", "100001", "111111");
        PbTradeMoreActivity more = openPage(PbTradeMoreActivity.class, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_MORE, "web0/modules/condition/index.html");
        // onlineMinutes is static and outlives this test, so it is shortened here and set back to
        // 30 in finally, even if idling throws.
        PbTradeRequestService.onlineMinutes = 1;
        try {
            // One minute plus one TICK_MS, so at least one timer tick falls after the one-minute
            // limit has passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusMillis(PbTradeRequestService.TICK_MS));
        } finally {
            PbTradeRequestService.onlineMinutes = 30;
        }
        assertEquals("在线时间超时，请重新登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());

        // The positive button of the timeout alert starts PbTradeLoginOtherActivity with pageId
        // 802002.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        Intent login = shadowOf(more).getNextStartedActivity();
        assertEquals(PbTradeLoginOtherActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(802002, login.getIntExtra("pageId", 0));
    }
}
