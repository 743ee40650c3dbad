/*
 * Checks the option contract picker. Its list fragment shows all options or the self-selected
 * ones, and picking a row finishes the picker with the market and code as its result. The option
 * order page opens the picker from its contract field. The test hands the picker's result back to
 * that page, then fills the form, buys, and finds the order on the next tab.
 */
package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.PbH5TestUtils.openPage;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivityTest;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PbQQTradeOptionSelectActivityTest {

    /**
     * Idles first so the list fragment has attached and built its view before the list is read.
     */
    private static ListView list(PbQQTradeOptionSelectActivity picker) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) picker.getSupportFragmentManager().findFragmentById(R.id.trade_option_list_framelayout).getView();
    }

    @Test
    public void choosingAnOptionReturnsIt() {
        PbQQTradeOptionSelectActivity picker = openPage(PbQQTradeOptionSelectActivity.class, PbUIPageDef.PBPAGE_ID_TRADE_OPTION_SELECT, null);
        ListView all = list(picker);
        // The full list holds 12 options in this test data.
        assertEquals(12, all.getCount());
        // Clicks row 2 through the adapter's own view, so the list's item-click handler runs as
        // for a tap.
        all.performItemClick(all.getAdapter().getView(2, null, all), 2, 2);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent chosen = shadowOf(picker).getResultIntent();
        // The market travels as a short extra, so reading it with a short default is required to
        // get 1090.
        assertEquals(1090, chosen.getShortExtra("market", (short) 0));
        assertEquals("10000003", chosen.getStringExtra("code"));
    }

    @Test
    public void contractFieldOfTheOptionOrderPagePicksItsContract() {
        PbTradeLoginTest.logoutAllUsers();
        // Logs in account 600001 of login type 6 and opens page 802201, the option order form.
        PbTradeDetailActivity page = PbTradeDetailActivityTest.open("6", "600001", "666666", 802201, new Intent());
        View form = PbTradeDetailActivityTest.current(page).getView();
        form.findViewById(R.id.et_trade_code).performClick();
        Intent request = shadowOf(page).getNextStartedActivity();
        PbQQTradeOptionSelectActivity picker = Robolectric.buildActivity(PbQQTradeOptionSelectActivity.class, request).setup().get();
        ListView all = list(picker);
        all.performItemClick(all.getAdapter().getView(2, null, all), 2, 2);
        // Robolectric does not deliver results between separate activities, so the picker's result
        // is fed to the order page by hand.
        shadowOf(page).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        String price = text(form, R.id.et_trade_price);
        assertEquals("10000003", text(form, R.id.et_trade_code));
        // After a pick the name field shows the contract name, two spaces, then the price the form
        // filled in.
        assertEquals("50ETF购6月2750  " + price, text(form, R.id.tv_trade_name));
        assertTrue(Double.parseDouble(price) > 0);
        ((EditText) form.findViewById(R.id.et_trade_count)).setText("1");
        form.findViewById(R.id.btn_trade_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 1 of the header shows the orders, and cell c1 of row 0 is the contract name of the
        // order just bought.
        PbTradeDetailActivityTest.tab(page, R.id.pb_head_navigation_tab, 1);
        assertEquals("50ETF购6月2750", PbTradeDetailActivityTest.cell(page, 0, "c1"));
    }

    @Test
    public void selfStockTabListsTheSelfSelectedOptions() {
        PbQQTradeOptionSelectActivity picker = openPage(PbQQTradeOptionSelectActivity.class, PbUIPageDef.PBPAGE_ID_TRADE_OPTION_SELECT, null);
        // This button switches the picker to the self-selected list. That list holds one entry,
        // shown as name, two spaces, code.
        picker.findViewById(R.id.rb_licai_or_mystock).performClick();
        ListView self = list(picker);
        assertEquals(1, self.getCount());
        assertEquals("50ETF购6月2700  10000001", self.getItemAtPosition(0));
    }
}
