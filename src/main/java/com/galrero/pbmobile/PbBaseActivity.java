/*
 * Gives each screen a receiver binding with the platform controller. The page's handler is
 * registered for its receiver id after the subclass hooks run in onCreate, and again on every
 * resume; onDestroy unregisters it. The class also shows module pop-up notices and switches
 * fragments inside a container, keeping the shown one in mCurrentFragment.
 */
package com.galrero.pbmobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONObject;

/**
 * Base of the app's screens. onCreate calls onPreCreated (the content view goes there), then
 * onSuccessfulCreate. Module answers for the page's receiver (mReceiver, or mPagerId when unset)
 * go to mBaseHandler while the page is alive.
 */
public class PbBaseActivity extends FragmentActivity {
    /**
     * The id that mOwner and mReceiver fall back to. Set it in onPreCreated or onSuccessfulCreate,
     * because the binding runs after both.
     */
    public int mPagerId;
    public int mOwner;
    public int mReceiver;
    /**
     * If this is still null when onCreate ends, no receiver is registered until a later resume
     * finds it set.
     */
    public PbHandler mBaseHandler;
    public Fragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPreCreated();
        onSuccessfulCreate(savedInstanceState);
        // Runs last, so the ids and handler set in the hooks are already in place.
        bindReceiver();
    }

    public void onPreCreated() {
    }

    public void onSuccessfulCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on every resume, so a handler set after onCreate is bound from this
        // point on.
        bindReceiver();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, using the receiver id that bindReceiver filled in.
        PbPlatMainController.getInstance().unregisterReceiver(mReceiver, mBaseHandler);
        super.onDestroy();
    }

    /**
     * Owner and receiver default to the page id; the page's handler takes the receiver's answers.
     */
    private void bindReceiver() {
        // Zero means unset, so 0 cannot serve as an explicit id. Once a value is filled in, later
        // calls keep it.
        if (mOwner == 0) {
            mOwner = mPagerId;
        }
        if (mReceiver == 0) {
            mReceiver = mPagerId;
        }
        if (mBaseHandler != null) {
            PbPlatMainController.getInstance().registerReceiver(mReceiver, mBaseHandler);
        }
    }

    /**
     * Shows the notice a module pushed (functionNO 56005): its text is under "2".
     */
    public void processPopWindow(JSONObject jData, int reservId) {
        // Nothing is shown when there is no data or the activity is finishing, since its window is
        // going away.
        if (jData == null || isFinishing()) {
            return;
        }
        // Neither the back key nor an outside touch can cancel this dialog. The positive button's
        // null listener means a click only dismisses it.
        new PbAlertDialog(this).builder().setTitle("提示").setMsg(jData.getAsString("2"))
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", null).show();
    }

    /**
     * Shows to in containerId in place of from; to is added with args on first use.
     */
    public void turnToFragment(Fragment from, Fragment to, int containerId, Bundle args) {
        // A null target, or the fragment already shown, does nothing.
        if (to == null || from == to) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (from != null) {
            ft.hide(from);
        }
        // A fragment that is already added is only shown again, which keeps its state. args are
        // applied only on the first add.
        if (to.isAdded()) {
            ft.show(to);
        } else {
            if (args != null) {
                to.setArguments(args);
            }
            ft.add(containerId, to);
        }
        // Allowing state loss lets a switch made after onSaveInstanceState go through instead of
        // throwing. The switch is then not kept if the state is restored.
        ft.commitAllowingStateLoss();
        // Recorded right away, although the transaction itself runs later on the main thread.
        mCurrentFragment = to;
    }
}
