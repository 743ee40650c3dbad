/*
 * Robolectric tests that drive the trade screen end to end. Each test logs a user in through the
 * JY data manager singleton and sends a page command through the UI manager from a host activity.
 * It then builds the detail activity from the intent that host started. The helpers act on the
 * visible fragment: they switch tabs by clicking children of a header tab strip, fill order forms,
 * press count keypad keys and read list rows as maps of columns c1 to c4. Logins, entrusts and
 * positions live in that singleton, so tests start from logoutAll, and each action is followed by
 * idle() so posted work runs before the asserts.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.startup.PbStartupActivityTest;
import com.galrero.pbmobile.trade.PbTradeAccountSwitchActivity;
import com.galrero.pbmobile.trade.PbTradeKeyBoradSettingActivity;
import com.galrero.pbmobile.trade.PbTradeLoginTest;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PbTradeDetailActivityTest {
    /** login type, account, password, tab container, tab pages (null: another issue's page) */
    private static final Object[][] FAMILIES = {
            {"6", "600001", "666666", R.id.pb_head_navigation_tab,
                    new String[]{"PbQQTradeOrderFragment", "PbQQTradeWTFragment", "PbQQTradeChengJiaoFragment", "PbQQTradeChiCangFragment", null}},
            {"0", "100001", "111111", R.id.pb_head_navigation_tab3,
                    new String[]{"PbZQTradeBuyFragment", "PbZQTradeSellFragment", "PbZQTradeWTFragment", "PbZQTradeChengJiaoFragment", "PbZQTradeChiCangFragment"}},
            {"5", "500001", "555555", R.id.pb_head_navigation_tab3,
                    new String[]{"PbZqRZRQBuyFragment", "PbZqRZRQSellFragment", "PbZqRZRQTradeWTFragment", "PbZqRZRQTradeCJFragment", "PbZqRZRQTradeCCFragment"}},
            {"7", "700001", "777777", R.id.pb_head_navigation_tab4,
                    new String[]{"PbGJSTradeOrderFragment", null, "PbGJSTradeCJFragment", "PbGJSTradeChiCangFragment"}},
            {"10", "1000001", "101010", R.id.pb_head_navigation_tab5,
                    new String[]{"PbXHTradeOrderFragment", "PbXHTradeWTFragment", "PbXHTradeCJFragment", "PbXHTradeChiCangFragment"}},
    };

    /**
     * The same singleton that open() logs into; tests use it to place entrusts without the UI and
     * to check that logging out cleared the current user.
     */
    private final PbJYDataManager jy = PbJYDataManager.getInstance();

    /**
     * Runs the tasks already due on the paused main looper without moving the clock; steps that
     * depend on elapsed time use idleFor or frames instead.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clears every login before each test so that no user from an earlier test is picked up; the
     * loops over login types call it again themselves because they log in several times within one
     * test.
     */
    @Before
    public void logoutAll() {
        PbTradeLoginTest.logoutAllUsers();
    }

    /** Logs in and opens a page of the trade screen through PbUIManager. */
    public static PbTradeDetailActivity open(String loginType, String account, String password, int pageId, Intent extras) {
        // The idle after login lets any work the login posted run before the page command is
        // issued; without a user the screen finishes and routes to the login page, as the first
        // test shows.
        PbJYDataManager.getInstance().login(loginType, account, password, 0);
        idle();
        // The host only gives the command a context to start from; its shadow records the intent
        // the UI manager started.
        Activity host = Robolectric.buildActivity(PbTradeAccountSwitchActivity.class).setup().get();
        PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, host, extras, false));
        // Building from exactly that intent means the page id and the caller's extras reach the
        // activity as they would on a device.
        PbTradeDetailActivity page = Robolectric.buildActivity(PbTradeDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        return page;
    }

    /** @return the page on screen */
    public static Fragment current(PbTradeDetailActivity page) {
        // Returns the first visible fragment in the manager's list order, assuming one trade page
        // shows at a time; it is null when none is visible, and the helpers below then fail on
        // getView.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Takes the container's first child as the tab strip and index as a 0-based child of it; the
     * click goes through the tab's own listener, and the idle lets the fragment swap finish before
     * callers read current().
     */
    public static void tab(PbTradeDetailActivity page, int container, int index) {
        ((ViewGroup) ((ViewGroup) page.findViewById(container)).getChildAt(0)).getChildAt(index).performClick();
        idle();
    }

    /** Draws the screen frame by frame for a second, as the drawer's slide needs. */
    static void frames(Activity page) {
        // Drawing the decor view each frame is what advances the drawer's slide, so moving the
        // clock alone is not enough; 60 frames of 16 ms give 960 ms, about one second of
        // animation.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            page.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * The cast also accepts form fields, since EditText is a TextView; any other kind of view at
     * that id throws ClassCastException.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the message view of the last dialog shown, which can be one from an earlier step if
     * the current step showed none.
     */
    static String latestDialogText() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_msg);
    }

    /** @return the column ("c1".."c4") of a row of the list page on screen */
    public static String cell(PbTradeDetailActivity page, int row, String column) {
        // Adapter items are maps keyed by column name; String.valueOf turns a missing column into
        // the text null instead of throwing.
        ListView list = current(page).getView().findViewById(R.id.lv_trade_list);
        return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(row)).get(column));
    }

    /**
     * Counts what the visible page loaded at its last query, not what the trade module holds,
     * which is how the refresh test sees a refused refresh.
     */
    static int rows(PbTradeDetailActivity page) {
        return ((ListView) current(page).getView().findViewById(R.id.lv_trade_list)).getAdapter().getCount();
    }

    /** Fills the order page on screen and presses buy or sell. */
    static void order(PbTradeDetailActivity page, String code, String price, String count, int button) {
        // The button id chooses buy or sell; a null price keeps whatever the form placed in the
        // price field, which the futures test reads back as the last price.
        View form = current(page).getView();
        ((EditText) form.findViewById(R.id.et_trade_code)).setText(code);
        if (price != null) {
            ((EditText) form.findViewById(R.id.et_trade_price)).setText(price);
        }
        ((EditText) form.findViewById(R.id.et_trade_count)).setText(count);
        // The idle lets the order's reply and its dialog appear before callers read
        // latestDialogText.
        form.findViewById(button).performClick();
        idle();
    }

    /** Opens the count keypad of an order form; @return its keys */
    static View keypad(View form) {
        // Clicking the count field opens the keypad as a popup; the application's latest popup is
        // taken as that keypad, so a popup opened later in the same step would be picked up
        // instead.
        form.findViewById(R.id.et_trade_count).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Presses a key of the stock keypad for 600000 at the price (null: the last price); @return the quantity */
    static String part(PbTradeDetailActivity page, String price, int key) {
        // The code is always 600000, and the quantity is read back from the count field after the
        // idle; what a key gives depends on the account's funds or position and on the price.
        View form = current(page).getView();
        ((EditText) form.findViewById(R.id.et_trade_code)).setText("600000");
        if (price != null) {
            ((EditText) form.findViewById(R.id.et_trade_price)).setText(price);
        }
        keypad(form).findViewById(key).performClick();
        idle();
        return text(form, R.id.et_trade_count);
    }

    /**
     * Buys 100 of a contract on the order page on screen, empties its code, then taps the
     * contract's position on the positions tab; @return the page then on screen
     */
    static Fragment tapPosition(PbTradeDetailActivity page, String code, int tabs, int positions) {
        // The code field is emptied after this order, so the later check that it holds the
        // contract proves the position tap filled it in, rather than the order leaving it there.
        order(page, code, null, "100", R.id.btn_trade_buy);
        ((EditText) current(page).getView().findViewById(R.id.et_trade_code)).setText("");
        // Row 0 is clicked without a view, relying on the just-bought contract being the first
        // position row after a fresh login.
        tab(page, tabs, positions);
        ((ListView) current(page).getView().findViewById(R.id.lv_trade_list)).performItemClick(null, 0, 0);
        idle();
        return current(page);
    }

    /** Saves the first preset on the trade-settings screen a page opened. */
    static void saveFirstPreset(Activity opener, String count) {
        // Expects the page's click to have just started the keyboard settings activity; the first
        // preset must still hold its default of 5, so a value kept from an earlier step would fail
        // here.
        Intent open = shadowOf(opener).getNextStartedActivity();
        assertEquals(PbTradeKeyBoradSettingActivity.class.getName(), open.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(PbTradeKeyBoradSettingActivity.class, open).setup().get();
        assertEquals("设置", text(settings.getWindow().getDecorView(), R.id.tv_public_head_middle_name));
        assertEquals("5", text(settings.getWindow().getDecorView(), R.id.et_count_first));
        ((EditText) settings.findViewById(R.id.et_count_first)).setText(count);
        // No separate save control is pressed: callers rely on leaving through the header back
        // button to keep the new count.
        settings.findViewById(R.id.img_public_head_left_back).performClick();
    }

    @Test
    public void tradeScreenOpensDeepLinksSwitchesTabsAndAccounts() {
        // without a login the login page opens instead
        Activity host = Robolectric.buildActivity(PbTradeAccountSwitchActivity.class).setup().get();
        // Without a login the command still starts the detail activity, which finishes itself and
        // forwards to page id 802002, the login page.
        PbUIManager.getInstance().execUICommand(new PbUICommand(802101, host, new Intent(), false));
        Activity noUser = Robolectric.buildActivity(PbTradeDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(noUser.isFinishing());
        assertEquals(802002, shadowOf(noUser).getNextStartedActivity().getIntExtra("pageId", 0));

        // Page id 902103 lands on the entrust list rather than on the first tab; clicking tab 0
        // then shows the buy page.
        PbTradeDetailActivity page = open("0", "100001", "111111", 902103, new Intent());
        assertEquals("PbZQTradeWTFragment", current(page).getClass().getSimpleName());
        assertEquals("证券交易", text(page.getWindow().getDecorView(), R.id.tv_public_head_middle_name));
        tab(page, R.id.pb_head_navigation_tab3, 0);
        assertEquals("PbZQTradeBuyFragment", current(page).getClass().getSimpleName());

        // The header's user icon starts the account switch screen; with no drawer open, a single
        // back press finishes the screen.
        page.findViewById(R.id.img_public_head_right_user).performClick();
        assertEquals(PbTradeAccountSwitchActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // futures: the order page with its own header; back closes its drawer first
        PbTradeDetailActivity futures = open("8", "800001", "888888", 802301, new Intent());
        assertEquals(View.GONE, futures.findViewById(R.id.pb_qq_trade_head).getVisibility());
        PbNewTradeOrderFragment order = (PbNewTradeOrderFragment) current(futures);
        order.getView().findViewById(R.id.tv_qh_trade_menu).performClick();
        // The drawer only reports open after frames are drawn; the first back press closes it and
        // keeps the activity, and only the second press finishes it.
        frames(futures);
        android.support.v4.widget.DrawerLayout drawer = order.getView().findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.END));
        futures.onBackPressed();
        frames(futures);
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.END));
        assertFalse(futures.isFinishing());
        futures.onBackPressed();
        assertTrue(futures.isFinishing());
        // a futures list by its page id
        assertEquals("PbQHTradeEntrustFragment", current(open("8", "800001", "888888", 902302, new Intent())).getClass().getSimpleName());
    }

    @Test
    public void eachLoginTypeShowsItsTabsAndTheirPages() {
        // Each family gets a fresh login and opens at page 802000. The tab count must equal the
        // length of its page list with null entries included: those tabs exist but open another
        // issue's page, so they are counted and not clicked.
        for (Object[] family : FAMILIES) {
            logoutAll();
            PbTradeDetailActivity page = open((String) family[0], (String) family[1], (String) family[2], 802000, new Intent());
            ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById((Integer) family[3])).getChildAt(0);
            String[] pages = (String[]) family[4];
            assertEquals(View.VISIBLE, page.findViewById((Integer) family[3]).getVisibility());
            assertEquals(pages.length, tabs.getChildCount());
            // Tabs are visited from last to first, and each click must show the fragment class
            // named at that index.
            for (int i = pages.length - 1; i >= 0; i--) {
                if (pages[i] != null) {
                    tab(page, (Integer) family[3], i);
                    assertEquals(pages[i], current(page).getClass().getSimpleName());
                }
            }
        }
        // the margin node names its own title
        logoutAll();
        // The margin family opened at 802500 shows its test node's own title instead of the shared
        // one.
        assertEquals("信用交易（测试节点）", text(open("5", "500001", "555555", 802500, new Intent()).getWindow().getDecorView(), R.id.tv_public_head_middle_name));
    }

    @Test
    public void refreshRequeriesThePageAtMostEveryFiveSeconds() {
        PbTradeDetailActivity page = open("0", "100001", "111111", 902103, new Intent());
        // The list starts empty; an entrust placed straight through the data manager only shows
        // once the refresh button requeries.
        assertEquals(0, rows(page));
        jy.Request_WT(-1, 1, 1, "SH", "600000", '0', '0', "100", "1", "", "", 0, '0');
        idle();
        View refresh = page.findViewById(R.id.img_public_head_right_update);
        refresh.performClick();
        idle();
        assertEquals(1, rows(page));
        assertEquals("已报", cell(page, 0, "c4"));

        // Reset so that the dialog read below is the one shown by the early refresh.
        ShadowDialog.reset();
        jy.Request_WT(-1, 1, 1, "SH", "600000", '0', '0', "100", "1", "", "", 0, '0');
        // 3 s after the first refresh is too soon: a dialog warns, and the list keeps 1 row
        // although a second entrust exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        refresh.performClick();
        idle();
        assertEquals("刷新过于频繁，两次查询需间隔5秒", latestDialogText());
        assertEquals(1, rows(page));
        // 2 s more makes 5 s since the accepted refresh, which is allowed, so both entrusts show;
        // the refused click at 3 s did not restart the interval, or this click would also be
        // refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        refresh.performClick();
        idle();
        assertEquals(2, rows(page));
    }

    @Test
    public void contractOfTheIntentReachesTheFirstPage() {
        // The MarketID and ContractID extras fill the page opened by the page id, here the sell
        // page, which hides the buy button; the contract's name is looked up from the code.
        PbTradeDetailActivity page = open("0", "100001", "111111", 802102,
                new Intent().putExtra("MarketID", (short) 1000).putExtra("ContractID", "600000"));
        View sell = current(page).getView();
        assertEquals("PbZQTradeSellFragment", current(page).getClass().getSimpleName());
        assertEquals("600000", text(sell, R.id.et_trade_code));
        assertTrue(text(sell, R.id.tv_trade_name).startsWith("浦发银行"));
        assertEquals(View.GONE, sell.findViewById(R.id.btn_trade_buy).getVisibility());
        // only that page: the buy page opens empty
        tab(page, R.id.pb_head_navigation_tab3, 0);
        // The extras apply only to the first page shown, so the buy tab opens with an empty code.
        assertEquals("", text(current(page).getView(), R.id.et_trade_code));
    }

    @Test
    public void stockOrderBecomesEntrustThenDealAndPosition() {
        PbTradeDetailActivity page = open("0", "100001", "111111", 802101, new Intent());
        View form = current(page).getView();
        ((EditText) form.findViewById(R.id.et_trade_code)).setText("600000");
        View keys = keypad(form);
        // Key trace on the count field: 3 gives 3, delete clears it, 1 and then 00 give 100, and
        // the wc key closes the keypad.
        for (int key : new int[]{R.id.btn_count_3, R.id.btn_count_del, R.id.btn_count_1, R.id.btn_count_00, R.id.btn_count_wc}) {
            keys.findViewById(key).performClick();
        }
        assertEquals("100", text(form, R.id.et_trade_count));
        form.findViewById(R.id.btn_trade_buy).performClick();
        idle();
        // Numbering starts at 1 after a fresh login, which everyFamilyOrdersIntoItsPositions also
        // relies on.
        assertEquals("委托已提交，委托编号1", latestDialogText());

        // The order fills at once: the entrust tab (2) shows it as filled, the deals tab (3) shows
        // a deal of 100, and the positions tab (4) shows 100(100).
        tab(page, R.id.pb_head_navigation_tab3, 2);
        assertEquals("浦发银行", cell(page, 0, "c1"));
        assertEquals("买入", cell(page, 0, "c2"));
        assertEquals("已成", cell(page, 0, "c4"));
        tab(page, R.id.pb_head_navigation_tab3, 3);
        assertTrue(cell(page, 0, "c3").endsWith("×100"));
        tab(page, R.id.pb_head_navigation_tab3, 4);
        assertEquals("100(100)", cell(page, 0, "c2"));
    }

    @Test
    public void orderFormsSayWhatTheyLack() {
        PbTradeDetailActivity page = open("0", "100001", "111111", 802102, new Intent());
        // The checks run in order, code first, then price, then count; each call keeps the earlier
        // fields valid, so only the next check can fail.
        order(page, "", "10", "100", R.id.btn_trade_sell);
        assertEquals("请输入正确的合约代码", latestDialogText());
        // a futures contract is not among a stock account's markets
        order(page, "cu2507", "10", "100", R.id.btn_trade_sell);
        assertEquals("请输入正确的合约代码", latestDialogText());
        order(page, "600000", "", "100", R.id.btn_trade_sell);
        assertEquals("请输入委托价格", latestDialogText());
        // A count of 0 is reported as a missing count, not as an error of its own.
        order(page, "600000", "10", "0", R.id.btn_trade_sell);
        assertEquals("请输入委托数量", latestDialogText());
        // the trade module refuses to sell what the account does not hold
        order(page, "600000", "10", "100", R.id.btn_trade_sell);
        assertEquals("可用持仓不足", latestDialogText());
    }

    @Test
    public void futuresOrdersFillWhenTheLastPriceReachesThemAndOpenOnesCancel() {
        PbTradeDetailActivity page = open("8", "800001", "888888", 802301, new Intent());
        PbNewTradeOrderFragment form = (PbNewTradeOrderFragment) current(page);
        // With no price given, the prefilled last price is used and the buy of 2 fills at once,
        // giving a long position of 2 with 2 available.
        order(page, "cu2507", null, "2", R.id.btn_trade_buy);
        ListView positions = form.getView().findViewById(R.id.lv_qh_trade_position);
        assertEquals("多 2(2)", ((Map<?, ?>) positions.getAdapter().getItem(0)).get("c2"));
        // below the last price a buy waits
        int last = Integer.parseInt(text(form.getView(), R.id.et_trade_price));
        order(page, "cu2507", String.valueOf(last - 10), "1", R.id.btn_trade_buy);
        order(page, "cu2507", String.valueOf(last - 20), "1", R.id.btn_trade_buy);
        // closing holds the position: 2 held, 1 more to close is refused
        ((android.widget.RadioButton) form.getView().findViewById(R.id.rb_trade_close)).setChecked(true);
        // In close mode a sell of 1 above the last price becomes entrust 4 and stays open,
        // reserving 1 of the 2 lots; a further close of 2 is refused because only 2 - 1 = 1 lot is
        // free.
        order(page, "cu2507", String.valueOf(last + 50), "1", R.id.btn_trade_sell);
        assertEquals("委托已提交，委托编号4", latestDialogText());
        order(page, "cu2507", String.valueOf(last + 50), "2", R.id.btn_trade_sell);
        assertEquals("可用持仓不足", latestDialogText());

        // Entrust rows follow submission order: row 1 is the buy at last - 10, row 2 the buy at
        // last - 20 and row 3 the close. Row 2 is cancelled by clicking it and pressing the
        // dialog's positive button.
        tab(page, R.id.pb_head_navigation_tab2, 1);
        assertEquals("PbQHTradeEntrustFragment", current(page).getClass().getSimpleName());
        assertEquals("买入开仓", cell(page, 1, "c2"));
        assertEquals("已报", cell(page, 2, "c4"));
        ((ListView) current(page).getView().findViewById(R.id.lv_trade_list)).performItemClick(null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        idle();
        assertEquals("撤单成功", latestDialogText());
        assertEquals("已撤", cell(page, 2, "c4"));

        // the price falls to the first waiting buy: it fills, at that price
        PbStockRecord record = new PbStockRecord();
        // The quote is changed the way an update would change it: the cu2507 record of market 2010
        // is read, its last price is set to last - 10 scaled by the record's PriceRate, and the
        // record is written back.
        PbHQDataManager.getInstance().getHQData_Other().getData(record, (short) 2010, "cu2507", false);
        record.HQRecord.nLastPrice = (last - 10) * record.PriceRate;
        PbHQDataManager.getInstance().getHQData_Other().addRecord(record, true);
        // Only the buy at exactly that price fills, and at its own price; the cancelled row stays
        // cancelled, the close stays open, and the position becomes 3 held with 2 free, because
        // the open close still reserves one lot.
        tab(page, R.id.pb_head_navigation_tab2, 2);
        assertEquals(String.valueOf(last - 10) + "×1", cell(page, 1, "c3"));
        tab(page, R.id.pb_head_navigation_tab2, 1);
        assertEquals("已成", cell(page, 1, "c4"));
        assertEquals("已撤", cell(page, 2, "c4"));
        assertEquals("已报", cell(page, 3, "c4"));
        tab(page, R.id.pb_head_navigation_tab2, 3);
        assertEquals("多 3(2)", cell(page, 0, "c2"));
    }

    @Test
    public void futuresDrawerOpensItsPagesAndThePositionListExpands() {
        PbTradeDetailActivity page = open("8", "800001", "888888", 802301, new Intent());
        PbNewTradeOrderFragment form = (PbNewTradeOrderFragment) current(page);
        View root = form.getView();
        android.support.v4.widget.DrawerLayout drawer = root.findViewById(R.id.drawer_layout);
        root.findViewById(R.id.tv_qh_trade_menu).performClick();
        frames(page);
        // The password item starts the password change activity with page id 802004 and closes the
        // drawer; frames must run before the closed state shows.
        root.findViewById(R.id.trademenu_password).performClick();
        Intent password = shadowOf(page).getNextStartedActivity();
        assertEquals(802004, password.getIntExtra("pageId", 0));
        assertEquals("com.galrero.pbmobile.trade.PbTradePwdChangeActivity", password.getComponent().getClassName());
        frames(page);
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.END));
        assertTrue(root.findViewById(R.id.trademenu_conditionsheet).isEnabled());

        // the three-key style: buy and sell open, a third key closes
        ((android.widget.RadioButton) root.findViewById(R.id.three_key_style)).performClick();
        // Choosing the three-key style hides the open/close radio group and shows a separate close
        // button.
        assertEquals(View.GONE, root.findViewById(R.id.rg_trade_kp).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_qh_trade_close).getVisibility());

        // the position list slides up over the form and back
        root.findViewById(R.id.btn_qh_trade_expand).performClick();
        // One second lets the expand animation finish. Once expanded, the position panel's top
        // sits above the order block's bottom, so it covers part of the form, and the buy button
        // stays disabled until the panel collapses again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(form.isContentExpanded());
        assertTrue(root.findViewById(R.id.rl_qh_trade_expanding).getTop() < root.findViewById(R.id.ll_qh_trade_order).getBottom());
        assertFalse(root.findViewById(R.id.btn_trade_buy).isEnabled());
        root.findViewById(R.id.btn_qh_trade_expand).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(form.isContentExpanded());
        assertTrue(root.findViewById(R.id.btn_trade_buy).isEnabled());

        // logging out asks first, then opens the login page
        root.findViewById(R.id.trademenu_exitaccount).performClick();
        // Exit asks for confirmation; pressing the dialog's positive button clears the current
        // user and routes to page id 802002.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertNull(jy.getCurrentUser());
        assertEquals(802002, shadowOf(page).getNextStartedActivity().getIntExtra("pageId", 0));
    }

    @Test
    public void futuresDrawerTradeSettingsSetTheFuturesPresets() {
        PbTradeDetailActivity page = open("8", "800001", "888888", 802301, new Intent());
        View form = current(page).getView();
        // The drawer's trade settings item opens the settings screen; after 3 is saved, the
        // keypad's first preset key reads 3手.
        form.findViewById(R.id.trademenu_tradesetting).performClick();
        saveFirstPreset(page, "3");
        assertEquals("3手", text(keypad(form), R.id.btn_count_first));
    }

    @Test
    public void presetsSavedFromAnOpenKeypadShowAndApplyWhenItOpensAgain() {
        PbTradeDetailActivity page = open("8", "800001", "888888", 802301, new Intent());
        View form = current(page).getView();
        View keys = keypad(form);
        // The settings key of an open keypad opens the same screen; after saving and closing with
        // wc, the reopened keypad shows the new label, and its first preset key writes 3 into the
        // count.
        keys.findViewById(R.id.pb_key_setting).performClick();
        saveFirstPreset(page, "3");
        keys.findViewById(R.id.btn_count_wc).performClick();
        assertEquals("3手", text(keypad(form), R.id.btn_count_first));
        keys.findViewById(R.id.btn_count_first).performClick();
        assertEquals("3", text(form, R.id.et_trade_count));
    }

    @Test
    public void positionKeysSetPartsOfTheFundsAndOfThePosition() {
        PbTradeDetailActivity page = open("0", "100001", "111111", 802101, new Intent());
        // At price 8.00 the first key gives 3100 from the account's funds; once the buy of 1000
        // has spent funds it gives 2800. On the sell tab (1), at the last price, the third key
        // gives 500 of the 1000 held.
        assertEquals("3100", part(page, "8.00", R.id.btn_count_first));
        // a buy of 1000 fills at the last price, out of the funds
        order(page, "600000", "9", "1000", R.id.btn_trade_buy);
        assertEquals("2800", part(page, "8.00", R.id.btn_count_first));
        tab(page, R.id.pb_head_navigation_tab3, 1);
        assertEquals("500", part(page, null, R.id.btn_count_third));
    }

    @Test
    public void positionKeysGiveNoQuantityWithoutFundsOrPosition() {
        PbTradeDetailActivity page = open("0", "100002", "222222", 802101, new Intent());
        // Account 100002 has neither funds nor a position, so the fourth key yields 0 on the buy
        // tab and on the sell tab.
        assertEquals("0", part(page, "8.00", R.id.btn_count_fourth));
        tab(page, R.id.pb_head_navigation_tab3, 1);
        assertEquals("0", part(page, null, R.id.btn_count_fourth));
    }

    @Test
    public void tappingAPositionOpensTheOrderTabWithItsContract() {
        // Stock positions sit on tab 4 of tab3 and open the sell tab; futures positions sit on tab
        // 3 of tab2 and open the single order page; both carry the contract code into the form.
        Fragment sell = tapPosition(open("0", "100001", "111111", 802101, new Intent()), "600000", R.id.pb_head_navigation_tab3, 4);
        assertEquals("PbZQTradeSellFragment", sell.getClass().getSimpleName());
        assertEquals("600000", text(sell.getView(), R.id.et_trade_code));
        Fragment futures = tapPosition(open("8", "800001", "888888", 802301, new Intent()), "cu2507", R.id.pb_head_navigation_tab2, 3);
        assertEquals("PbNewTradeOrderFragment", futures.getClass().getSimpleName());
        assertEquals("cu2507", text(futures.getView(), R.id.et_trade_code));
    }

    @Test
    public void everyFamilyOrdersIntoItsPositions() throws InterruptedException {
        // Each row holds an index into FAMILIES, the page id of that family's order page, the
        // contract and the positions tab index; families 0, 2, 3 and 4 are covered.
        Object[][] orders = {{0, 802201, "10000001", 3}, {2, 802501, "600000", 4}, {3, 802601, "Au(T+D)", 3}, {4, 802701, "AG01", 3}};
        for (Object[] o : orders) {
            Object[] family = FAMILIES[(Integer) o[0]];
            logoutAll();
            PbTradeDetailActivity page = open((String) family[0], (String) family[1], (String) family[2], (Integer) o[1], new Intent());
            // A buy of 1 at the prefilled price fills, so the positions row ends with 1(1).
            order(page, (String) o[2], null, "1", R.id.btn_trade_buy);
            assertEquals("委托已提交，委托编号1", latestDialogText());
            // The deal list is taken from the order form before the tab switch, because
            // current(page) then returns the positions page; for login type 7, runUntil is given
            // the condition that this list has rows.
            ListView deals = current(page).getView().findViewById(R.id.pb_qh_trade_cj_listview);
            tab(page, (Integer) family[3], (Integer) o[3]);
            assertTrue(cell(page, 0, "c2").endsWith("1(1)"));
            // the gold form shows the contract's deal detail
            if ("7".equals(family[0])) {
                PbStartupActivityTest.runUntil(() -> deals.getAdapter().getCount() > 0);
            }
        }
    }
}
