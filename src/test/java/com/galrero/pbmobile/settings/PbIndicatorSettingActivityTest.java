/*
 * Robolectric tests for the indicator settings screens. These are a drag-sort list of the selected
 * main and sub indicators, an add screen that appends to it, and a per-indicator parameter screen
 * that checks ranges. Every screen reads and writes the PbIndexManager singleton, and the tests
 * assert on that singleton rather than on the views. PbKLineViewTest.resetIndicators serves twice:
 * it gives each test a known table, and when called in the middle of a test it re-reads the table,
 * which shows that edits were saved.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbKLineViewTest;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.dslv.PbDragSortListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PbIndicatorSettingActivityTest {

    /**
     * Brings the indicator table to a known state before each test, so the row counts, names and
     * orders asserted below hold whatever ran before.
     */
    @Before
    public void freshTable() throws Exception {
        PbKLineViewTest.resetIndicators();
    }

    private static void idle() {
        // Drains every task queued on the main looper, so list refreshes and dialogs the
        // activities post exist before a test asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps the beans' order, so comparing the result with a list also checks the order of the
     * indicators.
     */
    private static List<String> ids(List<PbIndexBean> beans) {
        List<String> ids = new ArrayList<>();
        for (PbIndexBean bean : beans) {
            ids.add(bean.IndexId);
        }
        return ids;
    }

    private static View row(ListView list, int position) {
        // getChildAt counts only the rows on screen, so the first visible position is subtracted.
        // For example, adapter position 3 with position 0 at the top gives child 3. A row scrolled
        // off the screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void reorderAddAndDeleteAreSavedAndSurviveARestart() throws Exception {
        PbIndicatorSettingActivity settings = Robolectric.buildActivity(PbIndicatorSettingActivity.class).setup().get();
        idle();
        PbDragSortListView list = settings.findViewById(R.id.dslv_indicator);
        // The 13 rows are one heading row, four main indicators (rows 1–4), another heading row
        // (row 5) and seven sub indicators (rows 6–12), which is why MA is at row 1 and VOL at row
        // 6.
        assertEquals(1 + 4 + 1 + 7, list.getAdapter().getCount());

        // drag MA (row 1) onto row 3
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        // A long press on row 1 starts dragging MA, and an UP event at the vertical middle of row
        // 3 drops it there. [MA, BOLL, EXPMA, SAR] loses MA and gets it back at index 2, giving
        // [BOLL, EXPMA, MA, SAR].
        View target = row(list, 3);
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, target.getTop() + target.getHeight() / 2f, 0));
        idle();
        assertEquals(Arrays.asList("BOLL", "EXPMA", "MA", "SAR"), ids(PbIndexManager.getInstance().getSelectedMainIndexs()));

        // delete VOL, the first sub indicator (row 6)
        row(list, 6).findViewById(R.id.btn_indicator_delete).performClick();
        // MACD becoming the first sub indicator shows that VOL was removed and the rest moved up.
        idle();
        assertEquals("MACD", ids(PbIndexManager.getInstance().getSelectedSubIndex()).get(0));

        // add the first unselected main indicator
        settings.findViewById(R.id.rlayout_indicator_add).performClick();
        // Robolectric records started activities without launching them, so the add screen is
        // built by hand from the recorded intent.
        Intent add = shadowOf(settings).getNextStartedActivity();
        PbIndicatorAddActivity adding = Robolectric.buildActivity(PbIndicatorAddActivity.class, add).setup().get();
        idle();
        ListView addList = adding.findViewById(R.id.lv_indicator_add);
        // The first addable main indicator is at row 1 of the add list, and adding it appends BBI
        // after the four existing main indicators.
        assertEquals("BBI", ((TextView) row(addList, 1).findViewById(R.id.tv_indicator_name)).getText().toString());
        row(addList, 1).findViewById(R.id.btn_indicator_add).performClick();
        assertEquals(Arrays.asList("BOLL", "EXPMA", "MA", "SAR", "BBI"), ids(PbIndexManager.getInstance().getSelectedMainIndexs()));

        // back on the list, closing hands the charts result 200
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(200, shadowOf(settings).getResultCode());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("indicator", false));

        // The edited lists are still there after resetIndicators re-reads the table, so the edits
        // were saved and not only held in memory: five main indicators, and six sub indicators
        // (seven minus VOL).
        PbKLineViewTest.resetIndicators();
        assertEquals(Arrays.asList("BOLL", "EXPMA", "MA", "SAR", "BBI"), ids(PbIndexManager.getInstance().getSelectedMainIndexs()));
        assertEquals(6, PbIndexManager.getInstance().getSelectedSubIndex().size());
    }

    @Test
    public void theLastMainIndicatorIsKept() {
        PbIndicatorSettingActivity settings = Robolectric.buildActivity(PbIndicatorSettingActivity.class).setup().get();
        idle();
        ListView list = settings.findViewById(R.id.dslv_indicator);
        // Row 1 is deleted four times. The first three deletes remove MA, BOLL and EXPMA. The
        // fourth would remove the last main indicator, so it is refused and a warning dialog is
        // left instead, with SAR still selected.
        for (int i = 0; i < 4; i++) {
            row(list, 1).findViewById(R.id.btn_indicator_delete).performClick();
            idle();
        }
        assertEquals(Arrays.asList("SAR"), ids(PbIndexManager.getInstance().getSelectedMainIndexs()));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("请至少保留1个主图常用指标!", ((TextView) warning.findViewById(R.id.txt_msg)).getText().toString());
    }

    @Test
    public void paramsAreSavedOnlyInRangeAndReachTheCharts() throws Exception {
        // The parameter screen picks its indicator from the "IndicatorId" extra. Row 0 is MACD's
        // first parameter, allowed from 2 to 200.
        Intent intent = new Intent().putExtra("IndicatorId", "MACD");
        PbIndicatorParamSettingActivity params = Robolectric.buildActivity(PbIndicatorParamSettingActivity.class, intent).setup().get();
        idle();
        ListView list = params.findViewById(R.id.lv_indicator_params);
        EditText shortPeriod = row(list, 0).findViewById(R.id.et_indicator_param);
        assertEquals("(2 -- 200)", ((TextView) row(list, 0).findViewById(R.id.tv_hint_next)).getText().toString());

        // 300 is outside 2–200, so back leaves the screen open and shows the range error. btn_pos
        // closes that dialog before the next try.
        shortPeriod.setText("300");
        params.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(params.isFinishing());
        assertEquals("参数填写有错，注意参数的范围",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();

        // With 10 in range, back saves and finishes. A freshly built MACD implementation then
        // titles itself with the new first value and the unchanged 26 and 9.
        shortPeriod.setText("10");
        params.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(params.isFinishing());
        PbIndexBean macd = PbIndexManager.getInstance().getIndexByID("MACD");
        // getTitles is given no bars, index 0 and an empty record; only the first title string is
        // checked, and that is built from the parameters alone.
        assertEquals("MACD  (10,26,9)", PbIndexManager.getInstance().createIndexImpl(macd).getTitles(new double[0][], 0,
                new com.galrero.uimanager.data.PbStockRecord()).get(0));

        // Re-reading the table gives the saved user parameters as strings.
        PbKLineViewTest.resetIndicators();
        assertEquals(Arrays.asList("10", "26", "9"), PbIndexManager.getInstance().getIndexByID("MACD").getUserParams());
    }
}
