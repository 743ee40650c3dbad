/*
 * Drives the news pages, which show web pages in a WebView and answer the pages' requests through
 * a PbEngine bridge. The PbH5TestUtils helpers are used in a fixed order. openPage starts an
 * activity for a page id and optional url, and bridge gives the engine behind a WebView loaded at
 * a path. request sends a module name, a function number and params, and lastCallback returns the
 * JSON last posted back to the page. Page openings and answers to registered receivers are handled
 * on the main looper, so tests idle it before reading what was started or received.
 */
package com.galrero.pbmobile.news;

import static com.galrero.pbmobile.PbH5TestUtils.bridge;
import static com.galrero.pbmobile.PbH5TestUtils.lastCallback;
import static com.galrero.pbmobile.PbH5TestUtils.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.pbmobile.R;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PbNewsActivityTest {

    @Test
    public void headlinesLoadAndOneOpensItsDetail() throws Exception {
        PbNewsActivity news = openPage(PbNewsActivity.class, PbUIPageDef.PBPAGE_ID_NEWS_LIST, null);
        // The headlines page shows its title in the shared header bar.
        assertEquals("今日要闻", ((TextView) news.findViewById(R.id.tv_public_head_middle_name)).getText().toString());
        WebView list = news.findViewById(R.id.pbwv);
        PbEngine pbE = bridge(list, "web1/modules/info/index.html");

        // Function 1 with empty params lists the headlines under jData.data.
        pbE.request("PbModuleInformation", 0, 1, "{}");
        JSONArray heads = (JSONArray) ((JSONObject) lastCallback(list).get("jData")).get("data");
        assertTrue(heads.size() >= 2);
        // List rows carry no body text; only the detail request with the row's id returns it.
        assertNull(((JSONObject) heads.get(1)).get("content"));

        // a headline opens the detail page, which asks for its text
        String id = ((JSONObject) heads.get(1)).getAsString("id");
        pbE.openPage(PbUIPageDef.PBPAGE_ID_NEWS_DETAIL, "web1/modules/info/detail.html?id=" + id);
        // Lets the queued page opening run, so the detail intent has been started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(news).getNextStartedActivity();
        // The detail activity is built from the intent the list page started, so it gets that
        // intent's extras.
        PbNewsDetailActivity detail = Robolectric.buildActivity(PbNewsDetailActivity.class, open).setup().get();
        WebView page = detail.findViewById(R.id.pbwv);
        bridge(page, "web1/modules/info/detail.html?id=" + id).request("PbModuleInformation", 0, 2, "{\"id\":\"" + id + "\"}");
        JSONObject reply = lastCallback(page);
        // The reply names the information module, and its single row matches the headline by title
        // and now carries content.
        assertEquals(PbPlatMainController.MODULE_INFORMATION, reply.get("moduleId"));
        JSONObject row = (JSONObject) ((JSONArray) ((JSONObject) reply.get("jData")).get("data")).get(0);
        assertEquals(((JSONObject) heads.get(1)).get("title"), row.get("title"));
        assertTrue(row.getAsString("content").length() > 10);
    }

    @Test
    public void calendarTabAndJumpAddress() throws Exception {
        PbNewsActivity cjrl = openPage(PbNewsActivity.class, PbUIPageDef.PBPAGE_ID_NEWS_CJRL, null);
        assertEquals("财经日历", ((TextView) cjrl.findViewById(R.id.tv_public_head_middle_name)).getText().toString());
        WebView view = cjrl.findViewById(R.id.pbwv);
        // Function 3 takes an empty string rather than JSON, and the reply reports a size of 3.
        bridge(view, "web1/modules/info/cjrl.html").request("PbModuleInformation", 0, 3, "");
        assertEquals(3, lastCallback(view).get("size"));

        // a url extra is the tab's jump address
        PbNewsActivity jump = openPage(PbNewsActivity.class, PbUIPageDef.PBPAGE_ID_NEWS_LIST, "web1/modules/info/detail.html?id=3");
        bridge(jump.findViewById(R.id.pbwv), "web1/modules/info/detail.html?id=3");

        // an intent with no extras opens the headlines
        PbNewsActivity plain = Robolectric.buildActivity(PbNewsActivity.class).setup().get();
        assertEquals("今日要闻", ((TextView) plain.findViewById(R.id.tv_public_head_middle_name)).getText().toString());
    }

    @Test
    public void answersGoToTheEngineReceiverAndUnknownModulesAreRefused() {
        List<Integer> first = new ArrayList<>(), second = new ArrayList<>();
        PbPlatMainController.getInstance().registerReceiver(77001, recorder(first));
        PbPlatMainController.getInstance().registerReceiver(77002, recorder(second));
        // The engine starts with owner 77000 and sends its answers to receiver 77001.
        PbEngine engine = new PbEngine(77000, 77001, new Handler(Looper.getMainLooper()), null);

        int requestNO = engine.request("PbModuleInformation", 0, 1, "{}");
        // Swapping the receiver after the first request sends only the later answers to 77002.
        engine.setOwnerAndReceiver(77000, 77002);
        engine.request("PbModuleInformation", 0, 4, "{}");
        // Answers are handled on the main looper, so the recorded lists are checked only after it
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requestNO > 0);
        assertEquals(1, first.size());
        assertEquals(4, (int) second.get(0));

        // An unknown module name or function number is refused with −1 instead of a request
        // number.
        assertEquals(-1, engine.request("PbModuleNone", 0, 1, "{}"));
        assertEquals(-1, engine.request("PbModuleInformation", 0, 99, "{}"));
        // Absolute urls pass through unchanged; a relative path gets the app's asset root in
        // front.
        assertEquals("http://localhost/a.html", engine.parseUrl("http://localhost/a.html"));
        assertEquals("file:///android_asset/web0/modules/gold/view/gold-en.html",
                engine.parseUrl("web0/modules/gold/view/gold-en.html"));
    }

    /**
     * Records the functionNO of every message it handles. The handler runs on the main looper, so
     * entries appear only once that looper has run.
     */
    private static Handler recorder(List<Integer> functions) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                functions.add(msg.getData().getInt("functionNO"));
            }
        };
    }
}
