/*
 * Carries what PbUIManager.execUICommand needs to start a page: the page id to look up, the
 * activity that starts it, an optional intent and whether the page opens in a new task.
 */
package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.content.Intent;

/**
 * A request to open the page pageId from activity, with the extras of intent.
 */
public class PbUICommand {
    public final int mPageId;
    public final Activity mActivity;
    public final Intent mIntent;
    /** true starts the page as a task of its own */
    public final boolean mIsIndependentTask;

    public PbUICommand(int pageId, Activity activity, Intent intent, boolean isIndependentTask) {
        mPageId = pageId;
        mActivity = activity;
        mIntent = intent;
        mIsIndependentTask = isIndependentTask;
    }
}
