/*
 * Tests for the stock detail screens, portrait and landscape, opened with the intents PbUIManager
 * builds for a contract. The charts fill their K-line data asynchronously, so each check waits
 * with PbStartupActivityTest.runUntil. Chart gestures and indicator titles are driven through
 * helpers from PbKLineViewTest. The indicator table shared with the settings screens is reset
 * before each test, so indicator titles and selections start the same every time.
 */
package com.galrero.pbmobile.stockdetail;

import static com.galrero.pbmobile.startup.PbStartupActivityTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbIndexDrawView;
import com.galrero.pbmobile.customui.PbKLineView;
import com.galrero.pbmobile.customui.PbKLineViewTest;
import com.galrero.pbmobile.customui.PbLandScapeKLineView;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PbStockDetailActivityTest {

    @Before
    public void freshIndicators() throws Exception {
        PbKLineViewTest.resetIndicators();
    }

    /** the page as PbUIManager opens it for a contract */
    static Intent pageIntent(int pageId, int market, String code) {
        // A throwaway Activity stands in as the caller, so the intent PbUIManager starts can be
        // read back from it. Robolectric returns null if the command started nothing. market is
        // stored as a short, which is how the detail screens read it back.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent().putExtra("market", (short) market).putExtra("code", code);
        PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, from, intent, false));
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void portraitDetailShowsTheKLineSwitchesCyclesAndOpensLandscape() throws Exception {
        Intent intent = pageIntent(PbUIPageDef.PBPAGE_ID_STOCK_DETAIL, 1000, "600000");
        assertEquals(PbStockDetailActivity.class.getName(), intent.getComponent().getClassName());
        PbStockDetailActivity page = Robolectric.buildActivity(PbStockDetailActivity.class, intent).setup().get();
        PbKLineView chart = (PbKLineView) ((android.view.ViewGroup) page.findViewById(R.id.flayout_kline)).getChildAt(0);
        // Daily data has 80 bars. The quote line starts with the code and two spaces, and VOL is
        // the sub indicator drawn by default.
        runUntil(() -> chart.getKLineData().size() == 80);
        assertEquals("浦发银行", ((TextView) page.findViewById(R.id.tv_public_head_middle_name)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.tv_kline_quote)).getText().toString().startsWith("600000  "));
        assertTrue(PbKLineViewTest.drawTexts(chart).contains("VOL"));

        // the week cycle
        RadioGroup cycles = page.findViewById(R.id.rg_kline_cycle);
        // The button tagged "2" selects the week cycle. The wait ends only when the chart shows
        // the global week array itself, with its 16 bars.
        cycles.check(cycles.findViewWithTag("2").getId());
        runUntil(() -> chart.getKLineData() == PbGlobalData.getInstance().getKLineWeekArray() && chart.getKLineData().size() == 16);

        // a long press on the chart shows the bar's info
        PbIndexDrawView kline = PbKLineViewTest.chartOf(chart);
        // The press lands at mid-width, a quarter of the way down the K-line area. Idling 100 ms
        // past the long-press timeout lets the long press fire and set mPopinfoFlag. The UP event
        // then ends the press.
        chart.dispatchTouchEvent(PbKLineViewTest.event(MotionEvent.ACTION_DOWN, kline.getWidth() / 2f, kline.getHeight() / 4f));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertTrue(chart.mPopinfoFlag);
        chart.dispatchTouchEvent(PbKLineViewTest.event(MotionEvent.ACTION_UP, kline.getWidth() / 2f, kline.getHeight() / 4f));

        // the sub-indicator list over the sub chart
        PbKLineViewTest.drawTexts(chart);
        // tapSubTitle is called on a freshly drawn chart, and the popup it opens is the latest
        // popup window of the application.
        PbKLineViewTest.tapSubTitle(kline);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        ((ListView) popup.getContentView().findViewById(R.id.pb_qihuo_landscape_right_subIndexList)).performItemClick(null, 2, 2);
        assertEquals("KDJ", PbIndexManager.getInstance().getPreviousSubIndicatorId());

        // The screen-switch button opens the landscape screen with the same code and the market as
        // a short extra.
        chart.mIb_screenSwitch.performClick();
        Intent landscape = shadowOf(page).getNextStartedActivity();
        assertEquals(PbLandscapeDetailActivity.class.getName(), landscape.getComponent().getClassName());
        assertEquals("600000", landscape.getStringExtra("code"));
        assertEquals(1000, landscape.getShortExtra("market", (short) 0));
    }

    @Test
    public void landscapeDetailShowsFuturesAndOptionsAndGoesBack() throws Exception {
        // Market 2010 with cu2507 gets the futures landscape fragment. Choosing row 1 of its right
        // panel draws MACD with parameters 12, 26 and 9.
        Intent intent = pageIntent(PbUIPageDef.PBPAGE_ID_STOCK_LANDSCAPE_DETAIL, 2010, "cu2507");
        PbLandscapeDetailActivity page = Robolectric.buildActivity(PbLandscapeDetailActivity.class, intent).setup().get();
        assertTrue(page.mCurrentFragment.getClass() == PbQiHuoDetailLandscapeFragment.class);
        PbLandScapeKLineView chart = (PbLandScapeKLineView) ((android.view.ViewGroup) page.findViewById(R.id.flayout_kline)).getChildAt(0);
        runUntil(() -> chart.getKLineData().size() == 80);
        ListView panel = chart.findViewById(R.id.pb_qihuo_landscape_right_subIndexList);
        panel.performItemClick(null, 1, 1);
        assertTrue(PbKLineViewTest.drawTexts(chart).contains("MACD  (12,26,9)"));

        // Both the down and up events of the back key are sent; after the pair the screen is
        // finishing.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        // Market 1090 gets the options fragment instead, with its own K-line of 10 bars and the
        // option's name in the header.
        PbLandscapeDetailActivity option = Robolectric.buildActivity(PbLandscapeDetailActivity.class,
                pageIntent(PbUIPageDef.PBPAGE_ID_STOCK_LANDSCAPE_DETAIL, 1090, "10000001")).setup().get();
        assertTrue(option.mCurrentFragment instanceof PbQiQuanDetaiLandscapelFragment);
        PbLandScapeKLineView optionChart = (PbLandScapeKLineView) ((android.view.ViewGroup) option.findViewById(R.id.flayout_kline)).getChildAt(0);
        runUntil(() -> optionChart.getKLineData().size() == 10);
        assertEquals("50ETF购6月2700", ((TextView) option.findViewById(R.id.tv_public_head_middle_name)).getText().toString());
    }
}
