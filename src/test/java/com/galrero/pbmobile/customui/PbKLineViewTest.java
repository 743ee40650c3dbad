/*
 * Tests the portrait and landscape K-line views against 80 synthetic daily bars: drawing,
 * cross-line info, panning, zooming, cycle switching, sub-indicator switching and the settings
 * link. Data enters through the shared PbGlobalData arrays, which each test clears and fills
 * before it builds a view. The indicator table is reset before every test, so selections do not
 * carry over between tests. Assertions read the chart's layout fields through chartOf and catch
 * drawn strings with a Canvas that records drawText calls, so expected positions come from the
 * same fields the chart draws with.
 */
package com.galrero.pbmobile.customui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManagerTest;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PbKLineViewTest {
    private Activity activity;
    private PbStockRecord record;
    private ArrayList<PbKLineRecord> days;

    /** a fresh indicator table: the state a first start has */
    public static void resetIndicators() throws Exception {
        // Clears the private static singleton by reflection, so the next getInstance builds a new
        // table. This throws if the field is renamed.
        Field instance = PbIndexManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        resetIndicators();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] closes = new int[80];
        for (int i = 0; i < closes.length; i++) {
            // A sine wave of amplitude 800 around 10000, plus a drift of 7 per bar. Bar 0 is 10000
            // and bar 6 is 10000 + (int)(800·sin 1) + 42 = 10715, which gives the indicators rises
            // and falls to work on.
            closes[i] = 10000 + (int) (800 * Math.sin(i / 6.0)) + 7 * i;
        }
        days = PbIndexManagerTest.bars(closes);
        record = new PbStockRecord();
        // The same decimals and rate that price passes to PbSTD.DataToString, so drawn labels and
        // expected strings are formatted alike.
        record.PriceDecimal = 2;
        record.PriceRate = 100;
        // The last and previous closes come from the last two bars.
        record.HQRecord.nLastPrice = closes[79];
        record.HQRecord.nLastClear = closes[78];
    }

    public static List<String> drawTexts(View view) {
        List<String> texts = new ArrayList<>();
        // Records every text passed to drawText(String, float, float, Paint) instead of drawing
        // it. Other drawText overloads are not captured.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        view.draw(canvas);
        return texts;
    }

    /** the text drawn highest at x */
    private static String topTextAt(View view, float x) {
        String[] top = {null};
        float[] topY = {Float.MAX_VALUE};
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float tx, float ty, Paint paint) {
                // x must match exactly. Among the texts drawn at that x, the one with the smallest
                // y, highest on screen, wins. The result is null if nothing is drawn there.
                if (tx == x && ty < topY[0]) {
                    top[0] = text;
                    topY[0] = ty;
                }
            }
        });
        return top[0];
    }

    public static PbIndexDrawView chartOf(View view) {
        if (view instanceof PbIndexDrawView) {
            return (PbIndexDrawView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PbIndexDrawView chart = chartOf(((ViewGroup) view).getChildAt(i));
                if (chart != null) {
                    return chart;
                }
            }
        }
        return null;
    }

    public static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with both down time and event time set to now, and no meta state.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** a tap on the sub chart's title, which opens the sub-indicator list */
    public static void tapSubTitle(PbIndexDrawView chart) {
        // Two pixels right of the chart's left edge and two pixels above mTechTopY, the area the
        // tap treats as the sub chart's title.
        chart.onTouchEvent(event(MotionEvent.ACTION_DOWN, chart.mLeft + 2, chart.mTechTopY - 2));
    }

    private void show(View view) {
        activity.setContentView(view);
        // Idles so that layout runs and the chart fields read below are set.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String price(int value) {
        return PbSTD.DataToString(value, 2, 100);
    }

    @Test
    public void portraitChartDrawsSwitchesCyclesZoomsPansAndShowsTheInfoPanel() {
        PbGlobalData.getInstance().getKLineDataArray().clear();
        PbGlobalData.getInstance().getKLineDataArray().addAll(days);
        ArrayList<PbKLineRecord> weeks = PbGlobalData.getInstance().getKLineWeekArray();
        weeks.clear();
        weeks.addAll(PbIndexManagerTest.bars(10000, 10300, 10100));
        PbKLineView view = new PbKLineView(activity, true, true);
        view.updateData(record);
        show(view);
        PbIndexDrawView chart = chartOf(view);

        List<String> texts = drawTexts(view);
        // MA5 at the newest bar is the mean of the last five closes, truncated to an int before
        // formatting.
        assertTrue(texts.contains("MA5: " + price((int) ((days.get(75).close + days.get(76).close + days.get(77).close
                + days.get(78).close + days.get(79).close) / 5.0))));
        assertTrue(texts.contains("VOL"));
        assertTrue(texts.contains("2025-01-80"));
        // the price axis: its top label reads the top of the plotted range
        int top = chart.mMaxPriceWithAva - (int) (chart.mFontH / chart.mDivscale);
        assertEquals(top, Math.round(Double.parseDouble(topTextAt(view, chart.mLineLeft + 2)) * 100), 3);

        // long press in the main chart: cross line and the bar's info
        int x = chart.mLineLeft + 1 + 5 * (chart.m_iItemWidth + chart.m_iSeparate) + 3;
        view.onLongPressLine(event(MotionEvent.ACTION_DOWN, x, chart.mKlineTopY + 20));
        int selected = view.getCurrentSelectIndex();
        assertEquals(chart.m_iStart + 5, selected);
        TextView close = view.findViewById(R.id.pop_kline_price_final);
        assertEquals(price(days.get(selected).close), close.getText().toString());
        assertTrue(view.mPopinfoFlag);

        // pan toward older bars by four bar widths, then press the same spot
        view.onScrollLine(chart.mKlineTopY + 20, -4 * (chart.m_iItemWidth + chart.m_iSeparate) - 1, 0);
        assertTrue(!view.mPopinfoFlag);
        view.onLongPressLine(event(MotionEvent.ACTION_DOWN, x, chart.mKlineTopY + 20));
        assertEquals(selected - 4, view.getCurrentSelectIndex());

        // zoom in: wider bars, fewer on screen
        int shown = chart.m_iShowNum;
        // A scale step of ten 25ths of the screen width. After onZoomStop, fewer bars fit.
        view.onScaleLine(10 * (activity.getResources().getDisplayMetrics().widthPixels / 25));
        view.onZoomStop();
        assertTrue(chart.m_iShowNum < shown);

        // weekly cycle
        view.SetCycle(2);
        // Cycle 2 reads the weekly array, which is what getKLineData then returns, and its first
        // date label is drawn.
        view.updateAllData();
        assertEquals(weeks, view.getKLineData());
        assertTrue(drawTexts(view).contains("2025-01-01"));
    }

    @Test
    public void fewBarsBeforeTheQuotesTakeAPressAndADragThenShowTheNewestWhenMoreLoad() {
        ArrayList<PbKLineRecord> loaded = PbGlobalData.getInstance().getKLineDataArray();
        loaded.clear();
        loaded.addAll(days.subList(0, 5));
        PbKLineView view = new PbKLineView(activity, true, true);
        show(view);
        PbIndexDrawView chart = chartOf(view);
        int y = chart.mKlineTopY + 20;
        // no quote data yet: a long press opens no panel
        view.onLongPressLine(event(MotionEvent.ACTION_DOWN, chart.mLineLeft + 5, y));
        assertTrue(!view.mPopinfoFlag);

        // a drag toward older bars while all five fit, then the rest load
        view.onScrollLine(y, -3 * (chart.m_iItemWidth + chart.m_iSeparate) - 1, 0);
        loaded.addAll(days.subList(5, 80));
        view.updateAllData();
        // Once more bars load, the window shows the newest ones, so start = 80 − m_iShowNum
        // despite the earlier drag.
        assertEquals(80 - chart.m_iShowNum, chart.m_iStart);
    }

    @Test
    public void indicatorPanelsInflateFromALayout() {
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        // Built from an empty attribute set, both panels inflate their layout and start with an
        // empty list.
        assertEquals(0, new Pb_LandScape_Ctrl_Kline_RightPanel(activity, attrs).listView.getCount());
        assertEquals(0, new Pb_Portrait_KLine_IndexSelectionPanel(activity, attrs).listView.getCount());
    }

    @Test
    public void subIndicatorPanelSwitchesTheSubChartAndOpensTheSettings() {
        PbGlobalData.getInstance().getKLineDataArray().clear();
        PbGlobalData.getInstance().getKLineDataArray().addAll(days);
        PbKLineView view = new PbKLineView(activity, true, false);
        view.updateData(record);
        show(view);
        PbIndexDrawView chart = chartOf(view);
        drawTexts(view);

        tapSubTitle(chart);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.pb_qihuo_landscape_right_subIndexList);
        // The popup lists every selected sub indicator. Clicking item 1 switches the sub chart to
        // MACD and closes the popup.
        assertEquals(PbIndexManager.getInstance().getSelectedSubIndex().size(), list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertTrue(!popup.isShowing());
        assertTrue(drawTexts(view).contains("MACD"));

        tapSubTitle(chart);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.indicator_setting_layout).performClick();
        // The settings row starts PbIndicatorSettingActivity for a result with request code 100.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PbIndicatorSettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(100, settings.requestCode);
    }

    @Test
    public void landscapeChartSwitchesSubIndicatorsAndReadsTheCrossLinePrice() {
        PbGlobalData.getInstance().getLandKLineDataArray().clear();
        PbGlobalData.getInstance().getLandKLineDataArray().addAll(days);
        PbLandScapeKLineView view = new PbLandScapeKLineView(activity, true, true);
        view.updateData(record);
        show(view);
        view.updateAllData(true);
        PbIndexDrawView chart = chartOf(view);

        ListView list = view.findViewById(R.id.pb_qihuo_landscape_right_subIndexList);
        // Item 2 in the side list selects KDJ, whose title is drawn with its parameters.
        list.performItemClick(null, 2, 2);
        assertTrue(drawTexts(view).contains("KDJ  (9,3,3)"));

        chart.setSubIndex(PbIndexManager.getInstance().getIndexByID("DDI"));
        List<String> texts = drawTexts(view);
        int y = (chart.mKlineTopY + chart.mKlineBottomY) / 2;
        view.onLongPressLine(event(MotionEvent.ACTION_DOWN, chart.mLineLeft + 40, y));
        List<String> withCross = drawTexts(view);
        // Keeps only the texts the cross line added.
        withCross.removeAll(texts);
        // Price per pixel over the main chart. The expected label is the price at y counted up
        // from mKlineBottomY, divided by 100 for display. For example, a range of 1000 over 200
        // pixels gives 5 per pixel, and any label within 0.05 passes.
        double perPixel = (double) (chart.mMaxPriceWithAva - chart.mMinPriceWithAva) / (chart.mKlineBottomY - chart.mKlineTopY);
        double expected = (chart.mMinPriceWithAva + (chart.mKlineBottomY - y) * perPixel) / 100;
        boolean found = false;
        for (String text : withCross) {
            found |= Math.abs(PbSTD.StringToDouble(text) - expected) <= perPixel / 100;
        }
        assertTrue(withCross + " ~ " + expected, found);

        // DDI keeps its fixed -1..1 axis when its values stay near 0
        PbGlobalData.getInstance().getLandKLineDataArray().clear();
        // Forty copies of the same two bars keep DDI's values near 0.
        for (int i = 0; i < 40; i++) {
            PbGlobalData.getInstance().getLandKLineDataArray().addAll(PbIndexManagerTest.bars(10000, 10100));
        }
        view.updateAllData(true);
        texts = drawTexts(view);
        assertTrue(texts.toString(), texts.contains("1.0") && texts.contains("-1.0"));

        view.findViewById(R.id.indicator_setting_layout).performClick();
        // The landscape view's settings row uses the same request code, 100, as the portrait
        // popup.
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
