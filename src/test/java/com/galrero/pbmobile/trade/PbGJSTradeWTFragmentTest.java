package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.PbH5TestUtils.bridge;
import static com.galrero.pbmobile.PbH5TestUtils.lastCallback;
import static com.galrero.pbmobile.trade.PbTradeJSDWebActivityTest.loginOnly;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbJYDataManager;

import java.time.Duration;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PbGJSTradeWTFragmentTest {
    private static final String PAGE = "web0/modules/gold/view/gold-en.html";

    private PbGJSTradeWTFragment wt;
    private WebView view;

    private PbEngine openGoldEntrust() throws Exception {
        loginOnly("7", "700001", "777777");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        wt = new PbGJSTradeWTFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, wt).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view = wt.getView().findViewById(R.id.pbwv);
        return bridge(view, PAGE);
    }

    @Test
    public void repliesAndResyncReachThePage() throws Exception {
        PbEngine pbE = openGoldEntrust();
        int cid = pbE.getCurrentCid();
        pbE.request("PbModuleTrade", cid, 6019, "{}");
        JSONObject reply = lastCallback(view);
        assertEquals(6019, reply.get("functionNO"));
        assertEquals(cid, reply.get("reservId"));

        view.evaluateJavascript("", null);
        wt.selfUpdate();
        reply = lastCallback(view);
        assertEquals(6019, reply.get("functionNO"));
        assertEquals(PbJYDataManager.getInstance().getCurrentCid(), reply.get("reservId"));
    }

    @Test
    public void progressCircleClosesOnReplyOrTimeout() throws Exception {
        PbEngine pbE = openGoldEntrust();
        String cid = String.valueOf(pbE.getCurrentCid());
        pbE.sendMessage(5001, "Pbkey_Trade_WT_Circle", "{\"Pbkey_Circle_CID\":\"" + cid + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog circle = ShadowDialog.getLatestDialog();
        assertTrue(circle.isShowing());
        pbE.sendMessage(5001, "Pbkey_Trade_WT_Circle", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(circle.isShowing());

        pbE.sendMessage(5001, "Pbkey_Trade_WT_Circle", "{\"Pbkey_Circle_CID\":\"" + cid + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        circle = ShadowDialog.getLatestDialog();
        // what the 10-second timer sends when no reply came
        wt.dispatchNetMsg(-1, 902602, 902602, Integer.parseInt(cid));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(circle.isShowing());
    }
}
