/*
 * Checks the futures settlement-statement web page. A shadow WebView keeps what the page posts, so
 * the post address and form body can be matched. Each test logs in at most one account first. An
 * account that can't query statements gets an error dialog. Destroying the page before any reply
 * must end its timeout timer thread.
 */
package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.PbH5TestUtils.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Puts the posting shadow in place of Robolectric's WebView shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PbTradeJSDWebActivityTest.ShadowPostingWebView.class)
public class PbTradeJSDWebActivityTest {

    /** Robolectric's WebView posts nothing: this one keeps what was posted where. */
    @Implements(WebView.class)
    public static class ShadowPostingWebView extends ShadowWebView {
        /**
         * Hold the last post only: a second postUrl call overwrites both.
         */
        String postedUrl;
        String postedBody;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // The body is decoded as UTF-8 so the test can match it as text.
            postedBody = new String(postData, StandardCharsets.UTF_8);
        }
    }

    /** logs in only account (login type, account, password) */
    public static void loginOnly(String loginType, String account, String password) {
        PbTradeLoginTest.logoutAllUsers();
        PbJYDataManager.getInstance().login(loginType, account, password, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settlementKeysArePostedToTheConfiguredAddress() {
        loginOnly("8", "800001", "888888");
        PbTradeJSDWebActivity page = openPage(PbTradeJSDWebActivity.class, PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_JSDWEB, null);
        shadowOf(Looper.getMainLooper()).idle();

        WebView view = page.findViewById(R.id.pbwv_trade_jsd);
        ShadowPostingWebView web = Shadow.extract(view);
        // Passing the URL as the message shows the actual address if the check fails.
        assertTrue(web.postedUrl, web.postedUrl.startsWith("http://localhost:"));
        // The key id must be 32 lowercase hex digits and the password 16, with the other fields in
        // this fixed order.
        assertTrue(web.postedBody, web.postedBody.matches("companyID=0018&userid=800001&keyid=[0-9a-f]{32}&passwd=[0-9a-f]{16}"
                + "&pcompinfo=PB&productinfo=SDS&productversion=V1.1.1"));
        assertTrue(page.findViewById(R.id.btn_trade_jyjsd).isEnabled());
    }

    @Test
    public void anErrorReplyIsShown() {
        // A stock account, login type 0, is answered with an error that the page shows in a
        // dialog.
        loginOnly("0", "100001", "111111");
        openPage(PbTradeJSDWebActivity.class, PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_JSDWEB, null);
        shadowOf(Looper.getMainLooper()).idle();

        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg);
        assertEquals("该账户不支持查询结算单", msg.getText().toString());
    }

    @Test
    public void leavingBeforeTheReplyEndsTheTimeout() throws InterruptedException {
        PbTradeLoginTest.logoutAllUsers();
        // Threads that already exist are remembered, so only the timer this page starts is picked
        // below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<PbTradeJSDWebActivity> page = Robolectric.buildActivity(PbTradeJSDWebActivity.class).setup();
        // java.util.Timer names its thread "Timer-" plus a number. The first such thread that is
        // new is taken to be the page's timeout timer.
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).findFirst().get();
        page.pause().stop().destroy();
        // Waits up to one second. If the page didn't cancel its timer the thread stays alive and
        // the next check fails.
        timer.join(1000);
        assertFalse(timer.isAlive());
    }
}
