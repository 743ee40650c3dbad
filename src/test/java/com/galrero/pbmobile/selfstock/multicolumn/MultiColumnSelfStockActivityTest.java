/*
 * Exercises the multi-column watch-list page end to end: quotes, minute trends, pushes, refresh,
 * taps, trade notices and the empty state. open() launches the page through PbUIManager as another
 * screen would. Quotes and trends arrive asynchronously, so each test polls with runUntil until
 * the grid reaches the awaited state before asserting. Cells are found by the text of their second
 * name line and compared against quote(), which reads the same data manager the page reads. The
 * watch list lives in PbPreferenceEngine under PbSelfStockManager's keys as market:code pairs, and
 * tests rewrite that string and then make the page reload it.
 */
package com.galrero.pbmobile.selfstock.multicolumn;

import static com.galrero.pbmobile.startup.PbStartupActivityTest.assertNoThreadDies;
import static com.galrero.pbmobile.startup.PbStartupActivityTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbKLineViewTest;
import com.galrero.pbmobile.selfstock.multicolumn.data.SelfStockDataManager;
import com.galrero.pbmobile.selfstock.multicolumn.view.MultiColumnItemViewHolder;
import com.galrero.pbmobile.selfstock.multicolumn.view.TrendLineViewForMultiColumn;
import com.galrero.pbmobile.selfstock.multicolumn.widgets.MultiColumnAdapter;
import com.galrero.pbmobile.stockdetail.PbStockDetailActivity;
import com.galrero.pbmobile.trade.PbTradeJSDWebActivityTest;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MultiColumnSelfStockActivityTest {

    /** the page as PbUIManager opens it from another screen */
    static MultiColumnSelfStockActivity open() {
        // A plain activity stands in as the caller, so its shadow records the intent PbUIManager
        // starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PbUIManager.getInstance().execUICommand(new PbUICommand(PbUIPageDef.PBPAGE_ID_SELFSTOCK_MULTICOLUMN, from, new Intent(), false));
        // The page is built from that intent, so it sees whatever extras the manager put on it.
        return Robolectric.buildActivity(MultiColumnSelfStockActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    static PbStockRecord quote(short market, String code) {
        // Fills a fresh record with what the HQ data manager holds for this market and code at
        // this moment.
        PbStockRecord record = new PbStockRecord();
        PbHQDataManager.getInstance().getHQDataByMarket(market, (short) 0).getData(record, market, code, false);
        return record;
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    private static View cellOf(RecyclerView list, String code) {
        // Only laid-out children are scanned, so a row that is not bound gives null. Conditions
        // inside runUntil check for null first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (code.equals(text(list.getChildAt(i), R.id.tv_contract_name_line2))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static TrendLineViewForMultiColumn trendView(View cell) {
        // The trend view is the first child of the cell's chart container.
        return (TrendLineViewForMultiColumn) ((android.view.ViewGroup) cell.findViewById(R.id.time_trend_chart)).getChildAt(0);
    }

    private static boolean trendDrawn(View cell) {
        // The trend counts as drawn once drawing it emits any text.
        return !PbKLineViewTest.drawTexts(trendView(cell)).isEmpty();
    }

    @Test
    public void gridShowsQuotesAndTrendsFollowsPushesAndOpensTheDetail() throws Exception {
        MultiColumnSelfStockActivity page = open();
        RecyclerView list = page.findViewById(R.id.rv_multicolumn);
        // Waits until all four rows are bound and the futures row has drawn its trend.
        runUntil(() -> list.getChildCount() == 4 && cellOf(list, "cu2507") != null && trendDrawn(cellOf(list, "cu2507")));
        assertEquals(View.GONE, page.findViewById(R.id.tv_no_selfstock).getVisibility());

        View stock = cellOf(list, "600000");
        PbStockRecord pufa = quote((short) 1000, "600000");
        assertEquals("浦发银行", text(stock, R.id.tv_contract_name_line1));
        // Field 5 is the price text and field 23 the change percent, formatted as the page formats
        // them.
        assertEquals(PbViewTools.getStringByFieldID(pufa, 5), text(stock, R.id.tv_current_price));
        assertEquals(PbViewTools.getStringByFieldID(pufa, 23), text(stock, R.id.tv_increase_percentage));
        // The price is expected in the up colour only when the last price is above the last clear
        // price.
        int color = pufa.HQRecord.nLastPrice > pufa.HQRecord.nLastClear ? PbColorConstants.PRICE_UP : PbColorConstants.PRICE_DOWN;
        assertEquals(color, ((TextView) stock.findViewById(R.id.tv_current_price)).getCurrentTextColor());
        // The option is matched by its name line, with the underlying's name shown above it.
        View option = cellOf(list, "购6月2700");
        assertEquals("50ETF", text(option, R.id.tv_contract_name_line1));

        // a quote push: the futures price moves on a minute
        String before = text(cellOf(list, "cu2507"), R.id.tv_current_price);
        // Advancing the clock by one service tick produces the next quote push. The pushed price
        // must differ from the shown one, so the wait after it proves the cell followed the push.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PbHQService.TICK_MS));
        String pushed = PbViewTools.getStringByFieldID(quote((short) 2010, "cu2507"), 5);
        assertNotEquals(before, pushed);
        runUntil(() -> pushed.equals(text(cellOf(list, "cu2507"), R.id.tv_current_price)));

        // pull to refresh reads the quotes again
        SwipeRefreshLayout refresh = page.findViewById(R.id.refreshing_container);
        // Refreshing is set first, so the wait below ends only once the page clears it after
        // reloading.
        refresh.setRefreshing(true);
        page.onRefresh();
        runUntil(() -> !refresh.isRefreshing());

        // a tap opens the contract's detail page
        View cell = cellOf(list, "cu2507");
        // The tap lands at the cell's centre in the list's coordinates, and the pause after it
        // lets the posted click run.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        runUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(PbStockDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the market as a short and the code as a string.
        assertEquals(2010, detail.getShortExtra("market", (short) 0));
        assertEquals("cu2507", detail.getStringExtra("code"));
    }

    /** whether the cell's trend is today's minutes of the cell's own contract: it ends at that contract's price */
    private static boolean ownTrend(View cell, short market) {
        // The trend records are read from the view's private field.
        List<PbTrendRecord> trend = ReflectionHelpers.getField(trendView(cell), "trendRecords");
        return trend != null && !trend.isEmpty()
                && trend.get(trend.size() - 1).now == quote(market, text(cell, R.id.tv_contract_name_line2)).HQRecord.nLastPrice;
    }

    @Test
    public void aChangedListGetsEachRowItsOwnTrendWhenTheQuotesArrive() throws Exception {
        MultiColumnSelfStockActivity page = open();
        RecyclerView list = page.findViewById(R.id.rv_multicolumn);
        runUntil(() -> list.getChildCount() == 4 && cellOf(list, "cu2507") != null && ownTrend(cellOf(list, "cu2507"), (short) 2010));
        // 600000 is removed while the grid is open; then the subscription's quotes arrive
        PbPreferenceEngine.getInstance().saveString(PbSelfStockManager.PREF_FILE, PbSelfStockManager.KEY_LIST, "2010:cu2507,1000:510050");
        page.onAllDataReturned();
        // Two rows must remain, cu2507 then 510050, each with its own contract's trend and none
        // kept from the removed row.
        runUntil(() -> list.getChildCount() == 2 && ownTrend(list.getChildAt(0), (short) 2010) && ownTrend(list.getChildAt(1), (short) 1000));
    }

    @Test
    public void trendsAnsweredForAnEarlierListAreReadForTheirOwnContractsAndKeptByNoOtherRow() throws Throwable {
        MultiColumnSelfStockActivity page = open();
        RecyclerView list = page.findViewById(R.id.rv_multicolumn);
        runUntil(() -> list.getChildCount() == 4 && cellOf(list, "cu2507") != null && ownTrend(cellOf(list, "cu2507"), (short) 2010));
        // The page's data manager is read from its private field, so the test can drive requests
        // directly.
        SelfStockDataManager data = ReflectionHelpers.getField(page, "dataManager");

        // the trends of the four rows answer after the list lost its last contract
        assertNoThreadDies(() -> {
            // Trends are requested for four rows, then the stored list drops its last contract and
            // is reloaded before any answer arrives. The loop idles the main looper with short
            // sleeps so background answers can post back, and assertNoThreadDies fails if any
            // thread dies meanwhile.
            data.requestTrendLine();
            PbPreferenceEngine.getInstance().saveString(PbSelfStockManager.PREF_FILE, PbSelfStockManager.KEY_LIST, "1000:600000,2010:cu2507,1000:510050");
            data.getSelfStock();
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        });

        // a fifth contract has no trend yet: a holder bound to it drops its previous row's trend
        PbPreferenceEngine.getInstance().saveString(PbSelfStockManager.PREF_FILE, PbSelfStockManager.KEY_LIST,
                "1000:600000,2010:cu2507,1000:510050,1090:10000001,1090:10000002");
        // The refresh makes the page read the five-contract list.
        page.onRefresh();
        runUntil(() -> list.getAdapter().getItemCount() == 5);
        // Rebinding the cu2507 holder to position 4, the second new contract, must clear the trend
        // the holder showed.
        View cell = cellOf(list, "cu2507");
        ((MultiColumnAdapter) list.getAdapter()).onBindViewHolder((MultiColumnItemViewHolder) list.getChildViewHolder(cell), 4);
        assertNull(ReflectionHelpers.getField(trendView(cell), "trendRecords"));
    }

    @Test
    public void aTrendWithoutAveragesDrawsNoAverageLine() throws Exception {
        MultiColumnSelfStockActivity page = open();
        RecyclerView list = page.findViewById(R.id.rv_multicolumn);
        runUntil(() -> cellOf(list, "600000") != null && ownTrend(cellOf(list, "600000"), (short) 1000));
        TrendLineViewForMultiColumn view = trendView(cellOf(list, "600000"));
        List<PbTrendRecord> trend = ReflectionHelpers.getField(view, "trendRecords");
        for (PbTrendRecord minute : trend) {
            // Records are edited in place, so the view's own list loses every average.
            minute.average = 0;
        }
        view.updateData(quote((short) 1000, "600000"), null);
        List<Integer> colors = new ArrayList<>();
        // The canvas subclass records each path's colour instead of drawing it.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        // The price line is still drawn while no average line is.
        assertTrue(colors.contains(PbColorConstants.PB_COLOR_TREND_NEW));
        assertFalse(colors.contains(PbColorConstants.PB_COLOR_AVG_NEW));
    }

    @Test
    public void anOrderThatFillsPopsUpItsNotice() throws Exception {
        // A trade login comes before the page opens.
        PbTradeJSDWebActivityTest.loginOnly("8", "800001", "888888");
        open();
        PbStockRecord copper = quote((short) 2010, "cu2507");
        String price = PbViewTools.getStringByFieldID(copper, 5);
        // Buys 2 lots of cu2507 on SHFE at the current price string; the notice must repeat the
        // code, the lots and that price.
        PbJYDataManager.getInstance().Request_WT(-1, 1, 1, "SHFE", "cu2507", '0', '0', "2", price, "", "", 0, '0');
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您的委托cu2507买入2手已成交，成交价" + price,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
    }

    @Test
    public void anEmptyListShowsTheNotice() throws Exception {
        // The empty list is saved before the page opens, so its first load sees it.
        PbPreferenceEngine.getInstance().saveString(PbSelfStockManager.PREF_FILE, PbSelfStockManager.KEY_LIST, "");
        MultiColumnSelfStockActivity page = open();
        View notice = page.findViewById(R.id.tv_no_selfstock);
        runUntil(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.rv_multicolumn)).getChildCount());
    }

    @Test
    public void trendRepliesAndPricesAreReadByTheContractsUnits() {
        JSONObject reply = (JSONObject) JSONValue.parse("{\"data\":[{\"time\":931,\"now\":27730,\"average\":27730,\"volume\":5},"
                + "{\"time\":932,\"now\":27750,\"average\":27740,\"volume\":5}]}");
        // Trend rows keep now and average exactly as sent.
        List<PbTrendRecord> trend = PbHQDataManager.getInstance().parseHQTrendData(reply, new PbStockRecord());
        assertEquals(2, trend.size());
        assertEquals(27750, trend.get(1).now);
        assertEquals(27740, trend.get(1).average);

        PbStockRecord option = new PbStockRecord();
        // With 4 decimals and a rate of 10000, 712 shows as 0.0712 and the change of 12 as
        // +0.0012. The percent is 12 / 700 = 1.714%, which rounds to +1.71%.
        option.PriceDecimal = 4;
        option.PriceRate = 10000;
        option.HQRecord.nLastPrice = 712;
        option.HQRecord.nLastClear = 700;
        assertEquals("0.0712", PbViewTools.getStringByFieldID(option, 5));
        assertEquals("+0.0012", PbViewTools.getStringByFieldID(option, 17));
        assertEquals("+1.71%", PbViewTools.getStringByFieldID(option, 23));
        PbStockRecord futures = new PbStockRecord();
        // With a rate of 1000 and no decimals, 78767000 shows as 78767 and the change of −33000 as
        // −33.
        futures.PriceRate = 1000;
        futures.HQRecord.nLastPrice = 78767000;
        futures.HQRecord.nLastClear = 78800000;
        assertEquals("78767", PbViewTools.getStringByFieldID(futures, 5));
        assertEquals("-33", PbViewTools.getStringByFieldID(futures, 17));
        // A zero last price shows as dashes instead of 0.
        futures.HQRecord.nLastPrice = 0;
        assertEquals("----", PbViewTools.getStringByFieldID(futures, 5));
    }
}
