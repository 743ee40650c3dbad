/*
 * Tests for the startup screen. On start it shows the startup image, checks for an app and
 * resource upgrade, installs resources into the files directory, may offer a new app version, and
 * finally opens a page chosen by the "pageId" extra, or the multi-column self-stock grid when
 * there is none. Much of this runs on background threads that post back to the main looper, so the
 * tests poll with runUntil instead of idling once. runUntil and assertNoThreadDies are public so
 * that other test classes can use them.
 */
package com.galrero.pbmobile.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.selfstock.multicolumn.MultiColumnSelfStockActivity;
import com.galrero.pbmobile.settings.PbMsgCenterActivity;
import com.galrero.pbmobile.startup.startupadv.StartupImgLoader;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PbStartupActivityTest {

    /**
     * Polls at most 200 times. Each pass idles the main looper, so results posted from background
     * threads get delivered, and then sleeps 10 ms, which allows about two seconds in total. The
     * final assertTrue turns a timeout into a failure instead of a silent return.
     */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the steps, then fails if a thread died of an uncaught exception meanwhile. */
    public static void assertNoThreadDies(ThrowingRunnable steps) throws Throwable {
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Only threads with no handler of their own reach the default handler, so an exception
        // that another handler catches is not collected. The finally block puts the previous
        // handler back even if the steps throw, and the check comes after that, so a failure lists
        // every collected exception.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            steps.run();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    private static File filesDir() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    @Test
    public void startShowsImageAndInstallsForcedResource() throws Exception {
        PbStartupActivity activity = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        View image = activity.findViewById(R.id.img_startup);
        File adv = new File(filesDir(), "pbres/conf/pbadv.png");

        runUntil(() -> image.getVisibility() == View.VISIBLE && adv.exists()
                && "1.0.0.1".equals(PbUpgradeManager.getInstance().getCurrentResVer()));
        assertNotNull(image.getBackground());
        assertTrue(new File(filesDir(), "pbres/conf/VersionConfig.cfg").exists());
        // With the installed app version, no update dialog appears.
        assertNull(ShadowDialog.getLatestDialog());

        // dismissed while the image still loads: it stays hidden
        View ad = new View(activity);
        // The loader is given a fresh view and dismissed before its drawable has loaded. The wait
        // for the drawable, then a 50 ms sleep and an idle, give any late show a chance to run,
        // and the view must still be GONE.
        StartupImgLoader loader = new StartupImgLoader(activity, ad);
        loader.dismiss();
        runUntil(() -> loader.getAdvDrawable() != null);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void secondStartFindsNothingNew() throws Exception {
        Robolectric.buildActivity(PbStartupActivity.class).setup();
        File adv = new File(filesDir(), "pbres/conf/pbadv.png");
        runUntil(adv::exists);
        // The first start's install time is recorded. A second start must reach the "check
        // complete" progress text with no resources to fetch by method 1, and must leave the file
        // untouched.
        long installed = adv.lastModified();

        PbStartupActivity second = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        TextView progress = second.findViewById(R.id.tv_startup_progress);
        runUntil(() -> "升级信息检查完毕...".contentEquals(progress.getText()));
        assertEquals(0, PbUpgradeManager.getInstance().getResourceCountByMethod(1));
        assertEquals(installed, adv.lastModified());
    }

    @Test
    public void newAppVersionIsOffered() throws Exception {
        // Changing the versionName Robolectric reports for this package makes the version check
        // find a newer app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9.0.0";
        PbStartupActivity activity = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());

        // "更新" opens the download page in the browser and keeps the dialog
        dialog.findViewById(R.id.btn_neg).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/pbmobile/download", browser.getDataString());
        assertTrue(dialog.isShowing());

        // "跳过" with "不再提示本次更新" goes on with the resources, and this version is not offered again
        ((CheckBox) dialog.findViewById(R.id.cb_alert)).setChecked(true);
        Button skip = dialog.findViewById(R.id.btn_pos);
        assertEquals("跳过", skip.getText().toString());
        skip.performClick();
        runUntil(() -> new File(filesDir(), "pbres/conf/pbadv.png").exists());

        PbStartupActivity second = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        TextView progress = second.findViewById(R.id.tv_startup_progress);
        runUntil(() -> "升级信息检查完毕...".contentEquals(progress.getText()));
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void upgradeEndsOnTimeoutAndOnAResourceOfAnUnknownMethod() throws Exception {
        List<Integer> uiMessages = new ArrayList<>();
        PbUpgradeManager manager = PbUpgradeManager.getInstance();
        // The UI handler records only msg.what, and it is set before initialize. The receiver
        // registered under 0 collects every reply bundle, so the version-check reply can be edited
        // later.
        manager.setUIHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                uiMessages.add(msg.what);
            }
        });
        manager.initialize(RuntimeEnvironment.getApplication());
        List<Bundle> replies = new ArrayList<>();
        PbPlatMainController.getInstance().registerReceiver(0, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.getData());
            }
        });
        manager.loadAppUpdateInfo();
        // loadAppUpdateInfo starts a watchdog, kept in mTimeoutTimer. 102 reaching the UI is what
        // this test counts as the upgrade ending, and it has not happened yet.
        Object firstWatchdog = ReflectionHelpers.getField(manager, "mTimeoutTimer");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(uiMessages.contains(102));

        // the timeout of a watchdog that a partial reply restarted since it fired ends nothing
        manager.processModuleRepData(null);
        assertNotSame(firstWatchdog, ReflectionHelpers.getField(manager, "mTimeoutTimer"));
        manager.mHandler.sendMessage(Message.obtain(manager.mHandler, 104, -9, 0, firstWatchdog));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(uiMessages.contains(102));

        manager.mHandler.sendMessage(Message.obtain(manager.mHandler, 104, -9, 0,
                ReflectionHelpers.getField(manager, "mTimeoutTimer")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(uiMessages.contains(102));

        // a version check that lists only a resource of an unknown method ends the upgrade too
        uiMessages.clear();
        // The recorded version-check reply gets a VerList holding only one entry, of Type "2" and
        // Method "5". Processing it must still end the upgrade rather than leave it waiting.
        manager.requestVersionCheck();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject odd = new JSONObject();
        odd.put("Type", "2");
        odd.put("Method", "5");
        JSONArray verList = new JSONArray();
        verList.add(odd);
        Bundle versions = replies.get(replies.size() - 1);
        ((JSONObject) versions.getSerializable("jData")).put("VerList", verList);
        manager.processModuleData(versions, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(uiMessages.contains(102));
    }

    @Test
    public void pageOpensByIdWhenTheUpgradeEnds() throws Exception {
        // With pageId set to PBPAGE_ID_LOADING, the activity finishes and starts PbStartupActivity
        // again, passing the same pageId on.
        Intent start = new Intent().putExtra("pageId", PbUIPageDef.PBPAGE_ID_LOADING);
        PbStartupActivity activity = Robolectric.buildActivity(PbStartupActivity.class, start).setup().get();
        runUntil(activity::isFinishing);

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PbStartupActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(PbUIPageDef.PBPAGE_ID_LOADING, page.getIntExtra("pageId", 0));
        assertEquals(-1, PbUIManager.getInstance().execUICommand(new PbUICommand(1, activity, new Intent(), false)));
    }

    @Test
    public void defaultStartOpensTheSelfStockGrid() throws Exception {
        PbStartupActivity activity = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        runUntil(activity::isFinishing);

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiColumnSelfStockActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(PbUIPageDef.PBPAGE_ID_SELFSTOCK_MULTICOLUMN, page.getIntExtra("pageId", 0));
    }

    @Test
    public void startHandsThePageAddressToAnH5Screen() throws Exception {
        // The url extra is passed through to the started page. Building that intent as a
        // PbMsgCenterActivity shows the relative path being loaded from the app's assets.
        Intent start = new Intent().putExtra("pageId", 905003).putExtra("url", "web1/modules/msg/index.html");
        PbStartupActivity activity = Robolectric.buildActivity(PbStartupActivity.class, start).setup().get();
        runUntil(activity::isFinishing);

        Intent page = shadowOf(activity).getNextStartedActivity();
        PbMsgCenterActivity msgCenter = Robolectric.buildActivity(PbMsgCenterActivity.class, page).setup().get();
        WebView web = msgCenter.findViewById(R.id.pbwv);
        assertEquals("file:///android_asset/web1/modules/msg/index.html", web.getUrl());
    }
}
