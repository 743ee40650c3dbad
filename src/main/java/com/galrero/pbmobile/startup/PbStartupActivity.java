/*
 * Launch activity that runs the upgrade check and then opens the first page. onSuccessfulCreate
 * registers the handler as platform receiver 0 and hands it to the upgrade manager before starting
 * the check. Module replies on that handler go back to the manager, progress texts go to the
 * progress label, and the over message opens the page named by the launch intent. onDestroy undoes
 * both registrations, so neither path reaches the handler afterwards.
 */
package com.galrero.pbmobile.startup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.startup.pbsdkmodularmanager.PbSDKModular;
import com.galrero.pbmobile.startup.startupadv.StartupImgLoader;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The launcher: shows the startup image while the upgrade check runs, then opens the page named by
 * the extra "pageId" (the multi-column self-stock page by default) and finishes.
 */
public class PbStartupActivity extends PbBaseActivity {
    /** the upgrade manager addresses its module requests to receiver 0 */
    private static final int UPGRADE_RECEIVER = 0;

    private TextView mProgressText;

    private final PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PbPlatMainController.MSG_ALL_RETURN:
                    // Replies to the upgrade requests are returned to the upgrade manager. Full
                    // replies also carry this activity along.
                    PbUpgradeManager.getInstance().processModuleData(msg.getData(), PbStartupActivity.this);
                    break;
                case PbPlatMainController.MSG_REP_RETURN:
                    PbUpgradeManager.getInstance().processModuleRepData(msg.getData());
                    break;
                case 102: // upgrade over
                    openFirstPage();
                    break;
                case 103: // upgrade progress
                    if (msg.obj != null) {
                        // The progress text arrives as a String in obj. A message without one
                        // leaves the label unchanged.
                        mProgressText.setText((String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPreCreated() {
        setContentView(R.layout.pb_startup_activity);
        mPagerId = PbUIPageDef.PBPAGE_ID_LOADING;
    }

    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        mProgressText = (TextView) findViewById(R.id.tv_startup_progress);
        // The launch intent is saved with the SDK modular manager before its modular flag is read
        // for the startup image.
        PbSDKModular.getInstance().saveModularIntent(getIntent());
        new StartupImgLoader(this, findViewById(R.id.img_startup), PbSDKModular.getInstance().isModularBoolean());

        // Registration comes before the check starts, so the first replies already find the
        // handler.
        PbPlatMainController.getInstance().registerReceiver(UPGRADE_RECEIVER, mHandler);
        PbUpgradeManager upgradeManager = PbUpgradeManager.getInstance();
        upgradeManager.setCurrentActivity(this);
        upgradeManager.setUIHandler(mHandler);
        upgradeManager.initialize(this);
        // The update info load starts last, after the manager has its activity, its handler and
        // its initialization.
        upgradeManager.loadAppUpdateInfo();
    }

    /**
     * Back from the browser after "更新": the unfinished upgrade is dropped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        PbUpgradeManager.getInstance().checkWhetherClickUpdate();
    }

    @Override
    protected void onDestroy() {
        PbPlatMainController.getInstance().unregisterReceiver(UPGRADE_RECEIVER, mHandler);
        PbUpgradeManager.getInstance().setUIHandler(null);
        super.onDestroy();
    }

    private void openFirstPage() {
        // A finishing activity opens nothing, so a late over message cannot launch a page.
        if (isFinishing()) {
            return;
        }
        int pageId = getIntent().getIntExtra("pageId", PbUIPageDef.PBPAGE_ID_SELFSTOCK_MULTICOLUMN);
        // The copy keeps all launch extras. Clearing the component stops the intent from targeting
        // this activity. Writing pageId back makes the default present for the target page.
        Intent intent = new Intent(getIntent());
        intent.setComponent(null);
        intent.putExtra("pageId", pageId);
        // Only a result of 0 from the UI manager finishes the launcher. Any other result keeps it
        // open.
        if (PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, this, intent, false)) == 0) {
            finish();
        }
    }
}
