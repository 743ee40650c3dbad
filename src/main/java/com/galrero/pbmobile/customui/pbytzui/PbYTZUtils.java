/*
 * Opens two H5 pages through the UI manager; they differ only in page id. It also tells whether a
 * login type may use cloud condition orders.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.app.Activity;
import android.content.Intent;

import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * Entry points of the cloud (YTZ) condition-order and stop-loss pages, H5 pages opened through
 * PbUIManager with the extra "url".
 */
public class PbYTZUtils {

    /**
     * Opens the stop-loss / take-profit (止损止盈) list.
     */
    public static void startZSZYListPage(Activity activity, String url) {
        openPage(PbUIPageDef.PBPAGE_ID_YTZ_MANAGEMENT, activity, url);
    }

    /**
     * Opens the condition-order (条件单) list.
     */
    public static void startConditionListPage(Activity activity, String url) {
        openPage(PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_TJD, activity, url);
    }

    /**
     * @return whether accounts of the login type may place cloud condition orders: futures only,
     * the one trade screen with a condition-order tab
     */
    public static boolean isConditonEanble(String loginType) {
        // Only the exact string "8" passes; null gives false.
        return "8".equals(loginType);
    }

    private static void openPage(int pageId, Activity activity, String url) {
        // The url is the only extra, stored under the key "url"; a null url is passed along as it
        // is.
        Intent intent = new Intent().putExtra("url", url);
        PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, activity, intent, false));
    }
}
