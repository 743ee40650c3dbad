/*
 * The fragment version of PbBaseActivity's receiver binding. The subclass supplies its view from
 * initView. mBaseHandler is registered for the receiver id after that and again on each resume,
 * and onDestroy unregisters it.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.platform.PbPlatMainController;

/**
 * Base of the app's fragments: the view comes from initView(). As in PbBaseActivity, owner and
 * receiver default to mPagerId and module answers for the receiver go to mBaseHandler.
 */
public class PbBaseFragment extends Fragment {
    public Activity mActivity;
    public int mPagerId;
    public int mOwner;
    public int mReceiver;
    public PbHandler mBaseHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs the host context to be an Activity, as it is for a FragmentActivity host.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView();
        // Binds after initView, so ids and a handler set there are used. A null view gives a
        // fragment with no UI.
        bindReceiver();
        return view;
    }

    public View initView() {
        return null;
    }

    /**
     * Called when the shown data must be requested again (e.g. another price adjustment).
     */
    public void updateView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        bindReceiver();
    }

    @Override
    public void onDestroy() {
        PbPlatMainController.getInstance().unregisterReceiver(mReceiver, mBaseHandler);
        super.onDestroy();
    }

    private void bindReceiver() {
        // Zero means unset. mPagerId must already hold the page id by this point, or the ids stay
        // 0.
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
}
