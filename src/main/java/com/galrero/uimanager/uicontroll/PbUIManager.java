/*
 * Maps page ids to activity classes and starts them. The single instance builds the whole table
 * once in its constructor. execUICommand looks the id up, fills in the command's intent and starts
 * the activity from the command's activity. Many ids share one activity class, and the intent
 * tells them apart only through the "pageId" extra. getTopPageId reads back the id of the screen
 * in front from PbActivityStack.
 */
package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.news.PbNewsActivity;
import com.galrero.pbmobile.news.PbNewsDetailActivity;
import com.galrero.pbmobile.settings.PbMimaModifyActivity;
import com.galrero.pbmobile.settings.PbMsgCenterActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.trade.PbQQTradeOptionSelectActivity;
import com.galrero.pbmobile.trade.PbTradeJSDWebActivity;
import com.galrero.pbmobile.trade.PbTradeKeyBoradSettingActivity;
import com.galrero.pbmobile.trade.PbTradeLoginOtherActivity;
import com.galrero.pbmobile.trade.PbTradeMoreActivity;
import com.galrero.pbmobile.trade.PbTradeOtherActivity;
import com.galrero.pbmobile.trade.PbTradePwdChangeActivity;
import com.galrero.pbmobile.trade.threev.Pb3vFenxiActivity;
import com.galrero.pbmobile.trade.threev.ThreeVWuDangActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.selfstock.multicolumn.MultiColumnSelfStockActivity;
import com.galrero.pbmobile.stockdetail.PbLandscapeDetailActivity;
import com.galrero.pbmobile.stockdetail.PbStockDetailActivity;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * Opens pages by their PbUIPageDef id.
 */
public class PbUIManager {
    /**
     * Made on first use by getInstance; the synchronized method stops two threads from each
     * building a table.
     */
    private static PbUIManager sInstance;

    /**
     * Filled only in the constructor and only read afterwards. put replaces an existing key, so if
     * two PbUIPageDef ids had the same value the later entry would win.
     */
    private final SparseArray<Class<? extends Activity>> mPages = new SparseArray<>();

    public static synchronized PbUIManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbUIManager();
        }
        return sInstance;
    }

    /**
     * The constructor is private, so the table is built once. A new page needs a put here, or
     * execUICommand returns -1 for it.
     */
    private PbUIManager() {
        mPages.put(PbUIPageDef.PBPAGE_ID_LOADING, PbStartupActivity.class);
        mPages.put(PbUIPageDef.PBPAGE_ID_NEWS_LIST, PbNewsActivity.class);
        mPages.put(PbUIPageDef.PBPAGE_ID_NEWS_CJRL, PbNewsActivity.class);
        mPages.put(PbUIPageDef.PBPAGE_ID_NEWS_DETAIL, PbNewsDetailActivity.class);
        mPages.put(PbUIPageDef.PBPAGE_ID_MSG_CENTER, PbMsgCenterActivity.class);
        mPages.put(PbUIPageDef.PBPAGE_ID_CHANGE_PWD, PbMimaModifyActivity.class);
        mPages.put(PbUIPageDef.PBPAGE_ID_TRADE_LOGIN, PbTradeLoginOtherActivity.class);
        mPages.put(PbUIPageDef.PBPAGE_ID_TRADE_SERVER_TYPE, PbTradeLoginOtherActivity.class);
        mPages.put(PbUIPageDef.PBPAGE_ID_TRADE_CHANGE_PWD, PbTradePwdChangeActivity.class);
        mPages.put(PbUIPageDef.PBPAGE_ID_SELFSTOCK_MULTICOLUMN, MultiColumnSelfStockActivity.class);
        mPages.put(PbUIPageDef.PBPAGE_ID_STOCK_DETAIL, PbStockDetailActivity.class);
        mPages.put(PbUIPageDef.PBPAGE_ID_STOCK_LANDSCAPE_DETAIL, PbLandscapeDetailActivity.class);
        // Ids that share one activity go through a loop that puts the same class for each.
        for (int page : new int[]{PbUIPageDef.PBPAGE_ID_TRADE_STOCK_MORE, PbUIPageDef.PBPAGE_ID_TRADE_OPTION_MORE,
                PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_MORE, PbUIPageDef.PBPAGE_ID_TRADE_GOLD_MORE,
                PbUIPageDef.PBPAGE_ID_TRADE_CASH_MORE, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_MORE,
                PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_ZJXZ, PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_YQZZ,
                PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_TJD, PbUIPageDef.PBPAGE_ID_YTZ_MANAGEMENT}) {
            mPages.put(page, PbTradeMoreActivity.class);
        }
        for (int page : new int[]{PbUIPageDef.PBPAGE_ID_TRADE_OPTION_XQ, PbUIPageDef.PBPAGE_ID_TRADE_OPTION_ZDXQ,
                PbUIPageDef.PBPAGE_ID_TRADE_FUTOPTN_XQ}) {
            mPages.put(page, PbTradeOtherActivity.class);
        }
        mPages.put(PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_JSDWEB, PbTradeJSDWebActivity.class);
        mPages.put(PbUIPageDef.PBPAGE_ID_TRADE_OPTION_SELECT, PbQQTradeOptionSelectActivity.class);
        mPages.put(PbUIPageDef.PBPAGE_ID_JY_SETTING, PbTradeKeyBoradSettingActivity.class);
        mPages.put(PbUIPageDef.PBPAGE_ID_TRADE_OPTION_THREE_V_Fenxi, Pb3vFenxiActivity.class);
        mPages.put(PbUIPageDef.PBPAGE_ID_TRADE_OPTION_THREE_V_WuDang, ThreeVWuDangActivity.class);
        // the trade screen: its order pages, its list tabs and the trade home page
        for (int pageId : new int[]{PbUIPageDef.PBPAGE_ID_TRADE_HOMEPAGE,
                PbUIPageDef.PBPAGE_ID_TRADE_STOCK, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_BUY, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_SELL,
                PbUIPageDef.PBPAGE_ID_TRADE_STOCK_WT, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_CJ, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_CC,
                PbUIPageDef.PBPAGE_ID_TRADE_OPTION, PbUIPageDef.PBPAGE_ID_TRADE_OPTION_XD, PbUIPageDef.PBPAGE_ID_TRADE_OPTION_WT,
                PbUIPageDef.PBPAGE_ID_TRADE_OPTION_CJ, PbUIPageDef.PBPAGE_ID_TRADE_OPTION_CC, PbUIPageDef.PBPAGE_ID_TRADE_OPTION_3V,
                PbUIPageDef.PBPAGE_ID_TRADE_FUTURE, PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_XD, PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_WT,
                PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_CJ, PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_CC,
                PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_BUY,
                PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_SELL, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_RZMR,
                PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_MQHQ, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_RQMC,
                PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_MQHK, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_WT,
                PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_CJ, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_CC,
                PbUIPageDef.PBPAGE_ID_TRADE_GOLD, PbUIPageDef.PBPAGE_ID_TRADE_GOLD_XD, PbUIPageDef.PBPAGE_ID_TRADE_GOLD_WT,
                PbUIPageDef.PBPAGE_ID_TRADE_GOLD_CJ, PbUIPageDef.PBPAGE_ID_TRADE_GOLD_CC,
                PbUIPageDef.PBPAGE_ID_TRADE_CASH, PbUIPageDef.PBPAGE_ID_TRADE_CASH_XD, PbUIPageDef.PBPAGE_ID_TRADE_CASH_WT,
                PbUIPageDef.PBPAGE_ID_TRADE_CASH_CJ, PbUIPageDef.PBPAGE_ID_TRADE_CASH_CC}) {
            mPages.put(pageId, PbTradeDetailActivity.class);
        }
    }

    /**
     * Starts the command's page with its intent. The intent gets the extra "pageId" unless it
     * has one.
     * @return 0, or -1 when no page has that id
     */
    public int execUICommand(PbUICommand command) {
        // SparseArray.get returns null for an id that was never put.
        Class<? extends Activity> page = mPages.get(command.mPageId);
        // A null activity also returns -1, since the activity is what starts the page.
        if (page == null || command.mActivity == null) {
            return -1;
        }
        // The caller's intent is reused and changed in place: its class, the extra and the flag
        // are written into that same object.
        Intent intent = command.mIntent != null ? command.mIntent : new Intent();
        intent.setClass(command.mActivity, page);
        // A pageId the caller already set is kept, so the extra may differ from the id used for
        // the lookup.
        if (!intent.hasExtra("pageId")) {
            intent.putExtra("pageId", command.mPageId);
        }
        if (command.mIsIndependentTask) {
            // addFlags keeps any flags the caller set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Returns 0 once the start is requested; whether the page opens is not reported.
        command.mActivity.startActivity(intent);
        return 0;
    }

    /**
     * @return the page id of the screen on top, or 0
     */
    public int getTopPageId() {
        Activity top = PbActivityStack.getInstance().currentActivity();
        // instanceof is false for null, so an empty stack also gives 0.
        return top instanceof PbBaseActivity ? ((PbBaseActivity) top).mPagerId : 0;
    }
}
