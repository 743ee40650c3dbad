/*
 * Checks trade login, account switching, logins into a second system, and password change against
 * the simulated trade module. Every test begins by logging all users out, which also drops any
 * handler an earlier test set on the shared data manager. Other trade tests call this as well.
 * Pages are built with Robolectric, and any pages the tested ones start are rebuilt from the
 * intents they started. Main-looper idles deliver the module's replies.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PbTradeLoginTest {
    /**
     * The data manager is a process-wide singleton, so logins made in one test persist unless
     * logoutAllUsers runs first.
     */
    private final PbJYDataManager jy = PbJYDataManager.getInstance();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestDialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString();
    }

    @Before
    public void logoutAll() {
        logoutAllUsers();
    }

    /** Logs every trade user out, as each test starts with none, and drops an earlier test's page handler. */
    public static void logoutAllUsers() {
        PbJYDataManager jy = PbJYDataManager.getInstance();
        for (PbUser user : jy.getAlreadyLoginUsers()) {
            // Logs out each user by its cid. The list is read once before the loop begins.
            jy.logoutAccount(user.getCid());
        }
        // Clears the current cid as well, so no later test inherits a current user.
        jy.clearCurrentCid();
        jy.setHandler(null);
        // Lets the logout replies run before the test starts.
        idle();
    }

    /** Picks an item in the picker the fragment opened and hands its result back. */
    private static void pick(Activity host, int viewId, Class<?> picker, int position) {
        host.findViewById(viewId).performClick();
        Intent request = shadowOf(host).getNextStartedActivity();
        // Fails early if the field opened some other activity than the expected picker.
        assertEquals(picker.getName(), request.getComponent().getClassName());
        Activity pickerActivity = Robolectric.buildActivity(picker.asSubclass(Activity.class), request).setup().get();
        ListView list = pickerActivity.findViewById(R.id.lv_jy_type);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(pickerActivity.isFinishing());
        // Results don't pass between separately built activities, so the picker's result is handed
        // to the host by hand.
        shadowOf(host).receiveResult(request, shadowOf(pickerActivity).getResultCode(), shadowOf(pickerActivity).getResultIntent());
    }

    @Test
    public void loginPicksTypesAndChecksThePassword() {
        Activity accounts = Robolectric.buildActivity(PbTradeAccountSwitchActivity.class).setup().get();
        // The header's right button opens the login page, page id 802002.
        accounts.findViewById(R.id.tv_public_head_right).performClick();
        Intent open = shadowOf(accounts).getNextStartedActivity();
        assertEquals(802002, open.getIntExtra("pageId", 0));
        Activity login = Robolectric.buildActivity(PbTradeLoginOtherActivity.class, open).setup().get();

        // Row 4 of the type picker is futures trading, and row 1 of the password-type picker is
        // the communication password.
        pick(login, R.id.tv_login_type, PbTradeLeiXingActivity.class, 4);
        assertEquals("期货交易", ((TextView) login.findViewById(R.id.tv_login_type)).getText().toString());
        pick(login, R.id.tv_mima_type, PbTradeMimaTypeActivity.class, 1);
        assertEquals("通讯密码", ((TextView) login.findViewById(R.id.tv_mima_type)).getText().toString());

        // With the account empty the page asks for it and sends nothing.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入账号", latestDialogText());

        ((EditText) login.findViewById(R.id.edit_account)).setText("800001");
        ((EditText) login.findViewById(R.id.edit_password)).setText("888888");
        login.findViewById(R.id.btn_login).performClick();
        idle();
        // With this password the module answers that it is wrong, and no user becomes current.
        assertEquals("密码错误", latestDialogText());
        assertNull(jy.getCurrentUser());

        ((EditText) login.findViewById(R.id.edit_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        idle();
        PbUser user = jy.getCurrentUser();
        assertEquals("8", user.getLoginType());
        assertEquals("800001", user.getAccount());
        // The current trade data belongs to the user just logged in, matched by cid.
        assertEquals(user.getCid(), jy.getCurrentTradeData().cid);
        assertTrue(login.isFinishing());
        // the futures node's notice is a file the module fetched at login
        assertEquals("2", user.getNodeLoginInfoType());
        // The node notice value has a two-character prefix. The rest is a file name under the
        // resource config path, and the file must exist in the app's files directory.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                PbGlobalData.getInstance().getPbresConfPathWithFileName(user.getNodeLoginInfo().substring(2))).isFile());
    }

    @Test
    public void accountSwitchChangesTheCurrentUser() {
        jy.login("0", "100001", "111111", 0);
        jy.login("0", "100002", "222222", 0);
        jy.login("6", "600001", "666666", 0);
        idle();
        // Makes 100002, the second type-0 account, current before the switch page opens.
        jy.setCurrentCid(jy.getAlreadyLoginUserArrayFromLoginType("0").get(1).getCid());

        Activity all = Robolectric.buildActivity(PbTradeAccountSwitchActivity.class).setup().get();
        // Opened plainly, the switch page lists all three logged-in accounts.
        assertEquals(3, ((ListView) all.findViewById(R.id.lv_jy_type)).getCount());
        // from a quote detail only the accounts of the current login type are offered
        Activity fromHQ = Robolectric.buildActivity(PbTradeAccountSwitchActivity.class,
                new Intent().putExtra("IsFromHQDetail", true)).setup().get();
        ListView list = fromHQ.findViewById(R.id.lv_jy_type);
        assertEquals(2, list.getCount());
        // Row 0 is 100001. Picking it makes that account current and closes the page.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("100001", jy.getCurrentUser().getAccount());
        assertTrue(fromHQ.isFinishing());
    }

    @Test
    public void loginIntoAnotherSystemIsRefusedAndPushed() {
        List<Message> received = new ArrayList<>();
        jy.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The Looper recycles a message once it has been handled, so a copy is kept to
                // read later.
                received.add(Message.obtain(msg));
            }
        });
        jy.login("8", "800001", "888888", 0);
        idle();
        int cid = jy.getCurrentCid();
        // The first futures account logs into system type "1", the real environment.
        assertEquals("1", jy.getCurrentUser().getNodeSystemType());
        received.clear();

        // A second type-8 account belongs to system "2". While "1" is logged in it is refused, and
        // the current cid stays the first user's.
        jy.login("8", "800002", "888888", 0);
        idle();
        // Drops the test's handler so later logins in this test do not post to it.
        jy.setHandler(null);
        assertEquals(cid, jy.getCurrentCid());
        Message push = received.get(0);
        assertEquals(PbPlatMainController.MSG_PUSH, push.what);
        // The push names the login type and the refused system, comma-separated, and the next
        // message carries error code -3.
        assertEquals("8,2", push.getData().getString("systemInfo"));
        assertEquals(-3, received.get(1).getData().getLong(PbPlatMainController.KEY_ERROR_CODE));
        // the switch page it leads to presets the login type
        Activity switchPage = Robolectric.buildActivity(PbTradeLoginOtherActivity.class, new Intent()
                .putExtra("pageId", 802007).putExtra("tradeType", "8").putExtra("systemType", "2")).setup().get();
        assertEquals("期货交易", ((TextView) switchPage.findViewById(R.id.tv_login_type)).getText().toString());

        // once the old environment is logged out the simulation account gets in
        jy.logoutAccount(cid);
        jy.login("8", "800002", "888888", 0);
        idle();
        assertEquals("2", jy.getCurrentUser().getNodeSystemType());
        assertTrue(jy.getCurrentUser().needChangeNavColor());
    }

    @Test
    public void passwordChangeIsAnsweredOrTimesOut() {
        jy.login("0", "100001", "111111", 0);
        idle();
        Activity accounts = Robolectric.buildActivity(PbTradeAccountSwitchActivity.class).setup().get();
        // Page command 802004 makes the accounts page start the password change page.
        PbUIManager.getInstance().execUICommand(new PbUICommand(802004, accounts, new Intent(), false));
        PbTradePwdChangeActivity page = Robolectric.buildActivity(PbTradePwdChangeActivity.class,
                shadowOf(accounts).getNextStartedActivity()).setup().get();
        EditText oldPwd = page.findViewById(R.id.et_old_pwd);
        ((EditText) page.findViewById(R.id.et_new_pwd)).setText("654321");
        ((EditText) page.findViewById(R.id.et_confirm_pwd)).setText("654321");

        oldPwd.setText("000000");
        page.findViewById(R.id.btn_pwd_confirm).performClick();
        idle();
        // A wrong old password is reported by the module and shown in a dialog.
        assertEquals("原密码错误", latestDialogText());

        oldPwd.setText("111111");
        page.findViewById(R.id.btn_pwd_confirm).performClick();
        idle();
        assertEquals("密码修改成功", latestDialogText());
        // Logging in again with the new password proves the change took effect in the module.
        jy.logoutAccount(jy.getCurrentCid());
        jy.login("0", "100001", "654321", 0);
        idle();
        assertEquals("100001", jy.getCurrentUser().getAccount());

        // the module stays silent: the timeout task closes the progress and reports -1
        oldPwd.setText("654321");
        page.findViewById(R.id.btn_pwd_confirm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // The page stops receiving 802004 replies, so the module's answer never reaches it and
        // only the timeout can close the progress.
        PbPlatMainController.getInstance().unregisterReceiver(802004, page.mBaseHandler);
        idle();
        // Runs the timeout task at once rather than waiting for its timer. It closes the progress
        // and shows the timeout text with code -1.
        new PbTradePwdChangeActivity.TimeoutTask(page, PbPlatMainController.MSG_TIMEOUT, 0, 0).run();
        idle();
        assertFalse(progress.isShowing());
        assertEquals("请求超时(-1)", latestDialogText());
    }
}
