/*
 * End-to-end tests of the 3V tab PbOption3VFragment inside PbTradeDetailActivity, page 902007. The
 * flow starts with the risk notice. The view and volatility are then chosen from bottom popups,
 * the strategy list is built from the option chain, and lots and prices are entered on popup
 * keypads. Orders are confirmed and appear in the entrust list, and the analysis screen is opened.
 * setUp logs every user out and installs the policy before each test, because open logs in again
 * and the strategy list needs the parsed policy. pick, touch and popup drive the popups the tab
 * shows.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivityTest.cell;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivityTest.current;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivityTest.idle;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivityTest.open;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivityTest.rows;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivityTest.tab;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.startup.PbStartupActivityTest;
import com.galrero.pbmobile.trade.PbTradeLoginTest;
import com.galrero.pbmobile.trade.threev.Pb3vFenxiActivity;
import com.galrero.pbmobile.trade.threev.PbOption3VFragment;
import com.galrero.pbmobile.trade.threev.PbThreeVRulesTest;
import com.galrero.pbmobile.trade.threev.data.Pb3vCheckDialog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PbOption3VTabTest {

    @Before
    public void setUp() throws Exception {
        PbTradeLoginTest.logoutAllUsers();
        PbThreeVRulesTest.installPolicy();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** picks row position of the bottom list the view opens */
    private static void pick(View root, int id, int position) {
        root.findViewById(id).performClick();
        // The option list is expected as child 1 of the popup's content.
        ListView list = (ListView) ((ViewGroup) popup().getContentView()).getChildAt(1);
        // A fresh row view is built with getView, because the popup's list may not be laid out in
        // the test.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A real down and up at (1,1) reach touch listeners, which performClick would skip. The
        // keypads open from touches.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void riskNoticeThenStrategiesFromTheChainAndTheirOrdersReachTheTradeModule() {
        PbTradeDetailActivity page = open("6", "600001", "666666", 902007, new Intent());
        assertTrue(current(page) instanceof PbOption3VFragment);

        // the risk notice: confirming needs the box ticked
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof Pb3vCheckDialog);
        // Confirming without the box ticked leaves the notice showing.
        notice.findViewById(R.id.pb_3v_dialog_ok_right).performClick();
        assertTrue(notice.isShowing());
        ((CheckBox) notice.findViewById(R.id.pb_3v_cb)).setChecked(true);
        notice.findViewById(R.id.pb_3v_dialog_ok_right).performClick();
        assertFalse(notice.isShowing());
        // Confirming with the box ticked stores true under PREF_KEY_3v_NOTIFY.
        assertTrue(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_3v_NOTIFY", false));

        // 50ETF, 大跌 and 波动变小 (时间1 is set): a bear put spread and a sold call
        View tab = current(page).getView();
        assertEquals("50ETF", text(tab, R.id.tv_biaodi));
        assertEquals("时间1", text(tab, R.id.btn_shijian));
        // Position 3 of the view list is 大跌 and position 1 of the volatility list is 波动变小. Each
        // pick idles so the strategy list is rebuilt.
        pick(tab, R.id.btn_panshi, 3);
        pick(tab, R.id.btn_bodong, 1);
        assertEquals("大跌", text(tab, R.id.btn_panshi));
        ListView strategies = tab.findViewById(R.id.listview_celve);
        assertEquals(2, strategies.getAdapter().getCount());
        View spread = strategies.getAdapter().getView(0, null, strategies);
        assertEquals("买", text(spread, R.id.tv_mmfx_1));
        assertTrue(text(spread, R.id.tv_xqj_1).startsWith("沽 "));
        assertEquals("卖", text(spread, R.id.tv_mmfx_2));
        // The second strategy has one leg, so its second leg layout is hidden.
        assertEquals(View.GONE, strategies.getAdapter().getView(1, null, strategies).findViewById(R.id.llayout_option2).getVisibility());
        assertEquals("买价-沽", text(tab, R.id.tv_maimailx1));
        assertEquals("对手价", text(tab, R.id.edit_add_cut));

        // two lots on the count keypad, the sold leg's price on the price keypad
        touch(tab.findViewById(R.id.edit_num));
        View keys = popup().getContentView();
        // Clear, then 2, then the done key, which closes the count keypad and leaves "2".
        for (int key : new int[]{R.id.btn_count_clear, R.id.btn_count_2, R.id.btn_count_wc}) {
            keys.findViewById(key).performClick();
        }
        assertEquals("2", text(tab, R.id.edit_num));
        // The field is focused first, so the price keypad writes into the sold leg's field and not
        // the first price field.
        tab.findViewById(R.id.edit_add_cut1).requestFocus();
        touch(tab.findViewById(R.id.edit_add_cut1));
        keys = popup().getContentView();
        // The key presses 0 . 0 1 build "0.01".
        for (int key : new int[]{R.id.btn_price_0, R.id.btn_price_point, R.id.btn_price_0, R.id.btn_price_1, R.id.btn_price_wc}) {
            keys.findViewById(key).performClick();
        }
        assertEquals("0.01", text(tab, R.id.edit_add_cut1));

        // the confirmation shows both legs; confirming sends them
        tab.findViewById(R.id.btn_xiadan).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(text(confirm.getWindow().getDecorView(), R.id.txt_msg).contains("委托价格：0.01"));
        confirm.findViewById(R.id.btn_pos).performClick();
        idle();
        assertEquals("委托已发送", ShadowToast.getTextOfLatestToast());

        tab(page, R.id.pb_head_navigation_tab, 1);
        // One filled row for each of the two legs.
        assertEquals(2, rows(page));
        assertEquals("已成", cell(page, 0, "c4"));
    }

    @Test
    public void aSplitOrderIsReportedSentOnceEveryBatchHasGone() throws Exception {
        // A batch size of 1 splits each 2-lot leg into two orders, giving the four rows counted
        // below.
        PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "DEFAULT_CHAIDAN_NUM_QQ", 1);
        PbTradeDetailActivity page = open("6", "600001", "666666", 902007, new Intent());
        View tab = current(page).getView();
        pick(tab, R.id.btn_panshi, 3);
        pick(tab, R.id.btn_bodong, 1);
        ((TextView) tab.findViewById(R.id.edit_num)).setText("2");
        tab.findViewById(R.id.btn_xiadan).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();

        // two lots of each leg, a batch of one lot each 300 ms
        PbStartupActivityTest.runUntil(() -> "委托已发送".equals(ShadowToast.getTextOfLatestToast()));
        tab(page, R.id.pb_head_navigation_tab, 1);
        assertEquals(4, rows(page));
    }

    @Test
    public void theAnalysisShowsBreakEvenGainLossPremiumAndMargin() throws Exception {
        PbTradeDetailActivity page = open("6", "600001", "666666", 902007, new Intent());
        View tab = current(page).getView();
        pick(tab, R.id.btn_panshi, 3);
        pick(tab, R.id.btn_bodong, 1);
        ListView strategies = tab.findViewById(R.id.listview_celve);
        // The analysis button is clicked on a row built outside the list; its click still starts
        // the analysis activity.
        strategies.getAdapter().getView(0, null, strategies).findViewById(R.id.btn_fenxi).performClick();
        idle();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Pb3vFenxiActivity.class.getName(), intent.getComponent().getClassName());
        // The captured intent is built by hand, because Robolectric records started activities
        // without creating them.
        Pb3vFenxiActivity analysis = Robolectric.buildActivity(Pb3vFenxiActivity.class, intent).setup().get();
        View root = analysis.getWindow().getDecorView();
        // The values fill in later, so the test waits until the maximum gain no longer shows "--".
        PbStartupActivityTest.runUntil(() -> !"--".equals(text(root, R.id.tv_zdsy_value)));

        // bought the higher put, sold the lower one
        PbStockRecord bought = PbThreeVRulesTest.quote(intent.getStringExtra("code1"));
        PbStockRecord sold = PbThreeVRulesTest.quote(intent.getStringExtra("code2"));
        float debit = PbViewTools.getPriceByFieldNo(5, bought) - PbViewTools.getPriceByFieldNo(5, sold);
        float gap = bought.OptionRecord.StrikePrice - sold.OptionRecord.StrikePrice;
        assertTrue(text(root, R.id.tv_option1).startsWith("买" + bought.OptionRecord.StrikeDateNoDay + "沽"));
        // The break-even is the bought strike minus the debit. For example, strikes 2.80 and 2.75
        // with a debit of 0.02 give 2.78, a maximum gain of 300 and a maximum loss of -200.
        assertEquals(bought.OptionRecord.StrikePrice - debit, Float.parseFloat(text(root, R.id.tv_dqyk_value)), 1e-3);
        assertEquals((gap - debit) * 10000, Float.parseFloat(text(root, R.id.tv_zdsy_value)), 0.5);
        assertEquals(-debit * 10000, Float.parseFloat(text(root, R.id.tv_zdks_value)), 0.5);
        // The premium equals the maximum loss and is checked with a tighter tolerance.
        assertEquals(-debit * 10000, Float.parseFloat(text(root, R.id.tv_qlj_value)), 0.01);
        // the sold leg's margin, from the account's option list
        String margin = null;
        for (Object row : (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data")) {
            // The last row whose key "63" matches the sold code gives its "280" value. If no row
            // matches, margin stays null and the assertion fails.
            margin = sold.ContractID.equals(((JSONObject) row).getAsString("63")) ? ((JSONObject) row).getAsString("280") : margin;
        }
        assertEquals(margin, text(root, R.id.tv_bzj_value));
    }

    @Test
    public void cancellingTheRiskNoticeLeavesTheTradeScreen() {
        PbTradeDetailActivity page = open("6", "600001", "666666", 902007, new Intent());
        // Cancelling the notice finishes the whole trade activity, not just the tab.
        ShadowDialog.getLatestDialog().findViewById(R.id.pb_3v_dialog_cancel_left).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void anOrderWithoutPriceIsRefused() {
        PbTradeDetailActivity page = open("6", "600001", "666666", 902007, new Intent());
        View tab = current(page).getView();
        pick(tab, R.id.btn_panshi, 3);
        pick(tab, R.id.btn_bodong, 1);
        tab.findViewById(R.id.edit_add_cut).requestFocus();
        touch(tab.findViewById(R.id.edit_add_cut));
        // Clearing the default 对手价 leaves no price, so placing the order is refused with the
        // enter-price alert.
        popup().getContentView().findViewById(R.id.btn_price_clear).performClick();
        tab.findViewById(R.id.btn_xiadan).performClick();
        assertEquals("请输入委托价格", PbTradeDetailActivityTest.latestDialogText());
    }
}
