/*
 * Robolectric tests for PbTradeOtherActivity, which puts one trade fragment into
 * R.id.pb_framelayout_trade_other_activity, chosen by the page id. The open helper logs in, places
 * a buy order through PbJYDataManager so that a position exists, opens the page, idles the looper
 * and checks which fragment class is shown. The helpers cell, tap, exercise and alert then read
 * list rows, select a row, submit the exercise form and read the latest dialog. All of them need
 * the view that open returns.
 */
package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.PbH5TestUtils.openPage;
import static com.galrero.pbmobile.trade.PbTradeJSDWebActivityTest.loginOnly;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbOptionAutoExerciseFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PbTradeOtherActivityTest {

    /** logs in, buys count of an option (filled at once: the price is above its last price) and opens pageId */
    private static View open(String[] login, String market, String code, String count, int pageId, Class<?> tab) {
        loginOnly(login[0], login[1], login[2]);
        // The order goes in before the page opens, so the positions the page loads already include
        // the bought count.
        PbJYDataManager.getInstance().Request_WT(-1, 1, 1, market, code, '0', '0', count, "2000", "", "", 0, '0');
        PbTradeOtherActivity page = openPage(PbTradeOtherActivity.class, pageId, null);
        // Runs posted work so the fragment is attached and has a view before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = page.getSupportFragmentManager().findFragmentById(R.id.pb_framelayout_trade_other_activity);
        assertEquals(tab, shown.getClass());
        return shown.getView();
    }

    private static String cell(View tab, int row, String column) {
        ListView list = tab.findViewById(R.id.lv_trade_list);
        // List items are maps keyed by column names such as "c2". A missing column gives null, and
        // toString then throws NullPointerException.
        return ((Map<?, ?>) list.getItemAtPosition(row)).get(column).toString();
    }

    private static void tap(View tab, int row) {
        ListView list = tab.findViewById(R.id.lv_trade_list);
        // getChildAt only covers rows that are laid out, so row must be on screen. The row index
        // is passed as the item id as well.
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void exercise(View tab, String count) {
        ((EditText) tab.findViewById(R.id.et_trade_xq_count)).setText(count);
        tab.findViewById(R.id.btn_trade_xq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString();
    }

    @Test
    public void optionPositionsAreExercised() {
        View tab = open(new String[]{"6", "600001", "666666"}, "SHOP", "10000001", "3",
                PbUIPageDef.PBPAGE_ID_TRADE_OPTION_XQ, PbQQTradeXingQuanFragment.class);
        assertEquals("多 3(3)", cell(tab, 0, "c2"));

        // Exercising before any row is selected is refused with the choose-contract alert.
        exercise(tab, "2");
        assertEquals("请选择行权合约", alert());
        tap(tab, 0);
        // 4 is more than the 3 held, so the request is refused.
        exercise(tab, "4");
        assertEquals("行权数量超过可用持仓", alert());
        // The row is selected again before each try, so the test does not depend on the selection
        // surviving a refused exercise.
        tap(tab, 0);
        exercise(tab, "2");
        assertEquals("行权申报成功", alert());
        // Exercising 2 of the 3 held leaves 1 in the row.
        assertEquals("多 1(1)", cell(tab, 0, "c2"));
    }

    @Test
    public void automaticExerciseIsTurnedOnAndOff() {
        View tab = open(new String[]{"6", "600001", "666666"}, "SHOP", "10000001", "1",
                PbUIPageDef.PBPAGE_ID_TRADE_OPTION_ZDXQ, PbOptionAutoExerciseFragment.class);
        assertEquals("关", cell(tab, 0, "c4"));
        tap(tab, 0);
        assertEquals("自动行权设置成功", alert());
        assertEquals("开", cell(tab, 0, "c4"));
    }

    @Test
    public void futuresOptionsAreExercisedButNotFutures() {
        loginOnly("8", "800001", "888888");
        // A future is bought as well, so the account holds both a future and a futures option. The
        // list below has only the option row, and that row leaves the list once its single lot is
        // exercised.
        PbJYDataManager.getInstance().Request_WT(-1, 1, 1, "SHFE", "cu2507", '0', '0', "1", "90000", "", "", 0, '0');
        View tab = open(new String[]{"8", "800001", "888888"}, "SHFEOP", "cu2507C79000", "1",
                PbUIPageDef.PBPAGE_ID_TRADE_FUTOPTN_XQ, PbQHQQTradeXingQuanFragment.class);
        ListView list = tab.findViewById(R.id.lv_trade_list);
        assertEquals(1, list.getCount());
        assertEquals("沪铜2507购79000", cell(tab, 0, "c1"));
        tap(tab, 0);
        exercise(tab, "1");
        assertEquals(0, list.getCount());
    }

    @Test
    public void withoutAUserThePageStaysEmpty() {
        // With every user logged out, the page adds no fragment.
        PbTradeLoginTest.logoutAllUsers();
        PbTradeOtherActivity page = openPage(PbTradeOtherActivity.class, PbUIPageDef.PBPAGE_ID_TRADE_OPTION_XQ, null);
        assertTrue(page.getSupportFragmentManager().getFragments().isEmpty());
    }
}
