/*
 * Inflates a screen's layout and resolves its views in one step, all inside the constructor.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The views of a screen: the layout getViewResId() inflated into rootView, then assignViews and
 * onFinishInstantiate.
 */
public abstract class BaseViewHolder<T extends Context> {
    public View rootView;
    protected T mActivity;

    public BaseViewHolder(T activity) {
        mActivity = activity;
        // The constructor calls getViewResId, assignViews and onFinishInstantiate before a
        // subclass's own field initializers have run, so overrides must not rely on those fields.
        // Inflating with a null parent also means the root's layout_ attributes from the XML are
        // not applied.
        rootView = LayoutInflater.from(activity).inflate(getViewResId(), null);
        assignViews(rootView);
        onFinishInstantiate();
    }

    protected abstract int getViewResId();

    protected void assignViews(View rootView) {
    }

    protected void onFinishInstantiate() {
    }

    /**
     * Searches only rootView and its descendants, so ids must belong to getViewResId's layout.
     */
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }
}
