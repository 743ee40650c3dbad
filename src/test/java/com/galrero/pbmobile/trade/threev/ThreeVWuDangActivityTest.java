/*
 * Tests ThreeVWuDangActivity, which shows a price ladder for each of up to two option legs. The
 * legs arrive as the intent extras optionNum, mmlbN, marketN and codeN. Clicking a ladder row on
 * each side and confirming returns the chosen prices in the result intent as "left" and "right".
 * etf50 must run first so the leg quotes can be found, and legs that cannot be found show "--".
 */
package com.galrero.pbmobile.trade.threev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThreeVWuDangActivityTest {

    @Test
    public void bothLaddersShowTheBookAndTheChosenPricesGoBack() {
        // Starts the quote module so that the codes given in the intent resolve to quotes.
        PbThreeVRulesTest.etf50();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreeVWuDangActivity.class)
                .putExtra("optionNum", 2)
                .putExtra("mmlb1", "0").putExtra("market1", (short) 1090).putExtra("code1", "10000003")
                .putExtra("mmlb2", "1").putExtra("market2", (short) 1090).putExtra("code2", "10000005");
        ThreeVWuDangActivity page = Robolectric.buildActivity(ThreeVWuDangActivity.class, intent).setup().get();
        PbStockRecord buy = PbThreeVRulesTest.quote("10000003");
        PbStockRecord sell = PbThreeVRulesTest.quote("10000005");
        // The first title line is the side word followed by StrikeDateNoDay. The second shows the
        // call and the strike to four decimals.
        assertEquals("买" + buy.OptionRecord.StrikeDateNoDay, text(page, R.id.tv_option1_name1));
        assertEquals("购2.7500", text(page, R.id.tv_option1_name2));
        assertEquals("卖" + sell.OptionRecord.StrikeDateNoDay, text(page, R.id.tv_option2_name1));

        // 卖一 (row 4) of the left ladder, 买一 (row 5) of the right one
        ViewGroup left = page.findViewById(R.id.pb_wudang_left_parent);
        ViewGroup right = page.findViewById(R.id.pb_wudang_right_parent);
        left.getChildAt(4).performClick();
        right.getChildAt(5).performClick();
        page.findViewById(R.id.btn_queding).performClick();

        assertEquals(ThreeVWuDangActivity.RESULT_CODE_WUDANG, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        // The left pick returns the buy leg's field 73 text, and the right pick the sell leg's
        // field 72 text.
        assertEquals(PbViewTools.getStringByFieldID(buy, 73), result.getStringExtra("left"));
        assertEquals(PbViewTools.getStringByFieldID(sell, 72), result.getStringExtra("right"));
        // The two fields differ, so the test would catch the right ladder returning the wrong
        // field.
        assertFalse(PbViewTools.getStringByFieldID(sell, 72).equals(PbViewTools.getStringByFieldID(sell, 73)));
    }

    private static String text(ThreeVWuDangActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void legsNotFoundShowDashes() {
        PbThreeVRulesTest.etf50();
        // Two cases: one leg with a code not on the chain, and two legs where the second has a
        // market but no code and the first has nothing. Both titles show "--" in each case.
        for (Intent legs : new Intent[]{
                new Intent().putExtra("optionNum", 1).putExtra("market1", (short) 1090).putExtra("code1", "10009999"),
                new Intent().putExtra("optionNum", 2).putExtra("market2", (short) 1090)}) {
            ThreeVWuDangActivity page = Robolectric.buildActivity(ThreeVWuDangActivity.class,
                    legs.setClass(RuntimeEnvironment.getApplication(), ThreeVWuDangActivity.class)).setup().get();
            assertEquals("--", text(page, R.id.tv_option1_name1));
            assertEquals("--", text(page, R.id.tv_option2_name1));
        }
    }
}
