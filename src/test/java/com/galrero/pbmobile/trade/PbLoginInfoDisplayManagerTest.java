/*
 * Checks the dialogs that appear around trade logins. A stock login shows a text notice after one
 * second. A futures login's notice file offers to log out, which closes the trade screen and logs
 * the type out. Logging into the simulation system while the real one is logged in asks to switch.
 * Every test starts with all users logged out. Logins go through the real login page with the
 * login type preset.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PbLoginInfoDisplayManagerTest {
    private final PbJYDataManager jy = PbJYDataManager.getInstance();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Dialog text is read from its txt_msg view, so this only works for dialogs built on that
     * layout.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString();
    }

    @Before
    public void logoutAll() {
        PbTradeLoginTest.logoutAllUsers();
    }

    /** Logs in through the trade login page, its login type preset. */
    private static Activity login(String loginType, String account, String password) {
        Activity page = Robolectric.buildActivity(PbTradeLoginOtherActivity.class, new Intent()
                .putExtra("pageId", 802002).putExtra("tradeType", loginType)).setup().get();
        ((EditText) page.findViewById(R.id.edit_account)).setText(account);
        ((EditText) page.findViewById(R.id.edit_password)).setText(password);
        // The click starts the login, and the idle that follows lets the module's reply arrive
        // before the page is returned.
        page.findViewById(R.id.btn_login).performClick();
        idle();
        return page;
    }

    @Test
    public void loginShowsTheNodeNoticeAndAnotherSystemAsksToSwitch() {
        // a text notice shows a second after the login
        login("0", "100001", "111111");
        // Clears earlier dialogs so getLatestDialog can only return one shown during the
        // one-second wait.
        ShadowDialog.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("欢迎登录证券交易，请注意交易风险。", message(ShadowDialog.getLatestDialog()));

        // a notice file offers to log out: on the trade screen that closes it
        Activity futuresLogin = login("8", "800001", "888888");
        // Page command 802300 makes the login page start the trade screen, which is then built
        // from the intent it started.
        PbUIManager.getInstance().execUICommand(new PbUICommand(802300, futuresLogin, new Intent(), false));
        Activity trade = Robolectric.buildActivity(PbTradeDetailActivity.class,
                shadowOf(futuresLogin).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(message(notice).startsWith("期货交易须知："));
        // The positive button of the futures notice logs the type out and finishes the trade
        // screen.
        notice.findViewById(R.id.btn_pos).performClick();
        assertTrue(trade.isFinishing());
        assertTrue(jy.getAlreadyLoginUserArrayFromLoginType("8").isEmpty());

        // a login into the simulation system while the real one is logged in asks to switch
        jy.login("8", "800001", "888888", 0);
        idle();
        ShadowDialog.reset();
        login("8", "800002", "888888");
        // The first dialog shown since the reset is the switch question, read before any later
        // dialog can cover it.
        Dialog ask = ShadowDialog.getShownDialogs().get(0);
        assertEquals("当前已登录正式交易环境，切换模拟交易会使正式环境交易退出，是否切换？", message(ask));
        // Confirming logs out every type-8 user and starts page 802007 with the type preset and
        // system type "2".
        ask.findViewById(R.id.btn_pos).performClick();
        assertTrue(jy.getAlreadyLoginUserArrayFromLoginType("8").isEmpty());
        Intent switchPage = shadowOf(PbActivityStack.getInstance().currentActivity()).getNextStartedActivity();
        assertEquals(802007, switchPage.getIntExtra("pageId", 0));
        assertEquals("8", switchPage.getStringExtra("tradeType"));
        assertEquals("2", switchPage.getStringExtra("systemType"));
    }
}
