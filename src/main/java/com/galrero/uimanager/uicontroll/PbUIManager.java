package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.selfstock.multicolumn.MultiColumnSelfStockActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.stockdetail.PbLandscapeDetailActivity;
import com.galrero.pbmobile.stockdetail.PbStockDetailActivity;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * Opens pages by their PbUIPageDef id.
 */
public class PbUIManager {
    private static PbUIManager sInstance;

    private final SparseArray<Class<? extends Activity>> mPages = new SparseArray<>();

    public static synchronized PbUIManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbUIManager();
        }
        return sInstance;
    }

    private PbUIManager() {
        mPages.put(PbUIPageDef.PBPAGE_ID_LOADING, PbStartupActivity.class);
        mPages.put(PbUIPageDef.PBPAGE_ID_SELFSTOCK_MULTICOLUMN, MultiColumnSelfStockActivity.class);
        mPages.put(PbUIPageDef.PBPAGE_ID_STOCK_DETAIL, PbStockDetailActivity.class);
        mPages.put(PbUIPageDef.PBPAGE_ID_STOCK_LANDSCAPE_DETAIL, PbLandscapeDetailActivity.class);
    }

    /**
     * Starts the command's page with its intent. The intent gets the extra "pageId" unless it
     * has one.
     * @return 0, or -1 when no page has that id
     */
    public int execUICommand(PbUICommand command) {
        Class<? extends Activity> page = mPages.get(command.mPageId);
        if (page == null || command.mActivity == null) {
            return -1;
        }
        Intent intent = command.mIntent != null ? command.mIntent : new Intent();
        intent.setClass(command.mActivity, page);
        if (!intent.hasExtra("pageId")) {
            intent.putExtra("pageId", command.mPageId);
        }
        if (command.mIsIndependentTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        command.mActivity.startActivity(intent);
        return 0;
    }

    /**
     * @return the page id of the screen on top, or 0
     */
    public int getTopPageId() {
        Activity top = PbActivityStack.getInstance().currentActivity();
        return top instanceof PbBaseActivity ? ((PbBaseActivity) top).mPagerId : 0;
    }
}
