/*
 * Holds the multi-column stock screen: assignViews looks up the header, the list, the refresh
 * container and the empty-state text, and onFinishInstantiate shows the back icon and title and
 * colours the refresh spinner. init then wires up back navigation and the translucent status bar,
 * and prepares the list. The adapter, the two-column layout manager and the snapper are only
 * installed on the first layout pass, once the RecyclerView has a measured height the adapter can
 * size its rows from. Other code drives the screen through the public fields rvMultiColumn,
 * multiColumnAdapter and swipeRefreshLayout.
 */
package com.galrero.pbmobile.selfstock.multicolumn.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.selfstock.multicolumn.widgets.MultiColumnAdapter;
import com.galrero.pbmobile.selfstock.multicolumn.widgets.MultiColumnSnapper;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

/**
 * 多股同列页面ViewHolder
 */
public class MultiColumnActivityViewHolder extends BaseViewHolder<Context> {

    private ImageView backIcon;
    private TextView titleView;
    public RecyclerView rvMultiColumn;
    private TextView noSelfStockView;
    public MultiColumnAdapter multiColumnAdapter;
    /**
     * Height of the RecyclerView measured on the first layout pass; it is handed to the adapter as
     * the total height to divide among rows.
     */
    private int listHeight = 0;

    public SwipeRefreshLayout swipeRefreshLayout;

    public MultiColumnActivityViewHolder(Context context) {
        super(context);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_selfstock_multicolumn_view;
    }

    /**
     * Requires assignViews to have already filled backIcon and rvMultiColumn. Back navigation is
     * wired only when the context is an Activity, because finishing needs one.
     */
    public void init(Context context) {

        if (context instanceof Activity) {
            backIcon.setOnClickListener(view -> {
                ((Activity) context).finish();
            });
        }

        PbSystemBarEngine pbSystemBarEngine = new PbSystemBarEngine(context);
        pbSystemBarEngine.setStatusBarTranslucentOrNot(true, null, false);

        // The adapter exists from the end of init, but it is only attached to the list inside the
        // layout listener below.
        multiColumnAdapter = new MultiColumnAdapter();

        // Before layout the RecyclerView height is still 0, so setup waits for a layout pass to
        // get a real height.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only this first measured height reaches the adapter; later size changes are not
                // passed on because the listener removes itself.
                listHeight = rvMultiColumn.getHeight();
                multiColumnAdapter.setTotalHeight(listHeight);
                rvMultiColumn.setAdapter(multiColumnAdapter);
                // Two spans laid out vertically, so rows fill two columns side by side.
                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                rvMultiColumn.setLayoutManager(layoutManager);

                MultiColumnSnapper multiColumnSnapper = new MultiColumnSnapper();
                multiColumnSnapper.attachToRecyclerView(rvMultiColumn);
                // The snapper is registered both through attachToRecyclerView and as the list's
                // fling listener.
                rvMultiColumn.setOnFlingListener(multiColumnSnapper);

                // Removing the listener makes this setup one-shot; without it every relayout would
                // replace the adapter and the layout manager and attach another snapper.
                rootView.removeOnLayoutChangeListener(this);
            }
        });
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    protected void assignViews(View rootView) {
        backIcon = (ImageView) findViewById(R.id.img_public_head_left_back);
        rvMultiColumn = (RecyclerView) findViewById(R.id.rv_multicolumn);
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshing_container);
        noSelfStockView = (TextView) findViewById(R.id.tv_no_selfstock);
    }

    public void hasSelfStock(boolean hasStock) {
        noSelfStockView.setVisibility(hasStock ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onFinishInstantiate() {
        super.onFinishInstantiate();

        backIcon.setVisibility(View.VISIBLE);
        titleView.setText("多股同列");
        titleView.setVisibility(View.VISIBLE);

        // mActivity comes from BaseViewHolder; getColor turns the resource id into a colour value
        // for the spinner.
        swipeRefreshLayout.setColorSchemeColors(mActivity.getResources().getColor(R.color.pb_color1));
    }
}
