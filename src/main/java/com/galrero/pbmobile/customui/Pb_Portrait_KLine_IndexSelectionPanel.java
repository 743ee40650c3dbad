/*
 * A fixed-width portrait panel that lists the K-line chart's selected sub-indexes and offers an
 * entry to indicator settings. getTotalHeight and getTotalWidth report its size from dp constants
 * and the adapter's row count and row height. A click on a row selects it in the adapter and on
 * the chart, redraws both, and then forwards the click to the optional viewClickListener. The
 * settings entry forwards the click in the same way before it opens the settings activity. Scroll
 * arrows are hidden entirely while the adapter reports its indexes as not full; otherwise they act
 * as above-and-below hints.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
import com.galrero.pbmobile.utils.PbDisplayUtils;

import java.util.ArrayList;

public class Pb_Portrait_KLine_IndexSelectionPanel extends LinearLayout {
    protected Context mContext;
    private PbKLineView.KLine kLine;
    View settingLayout;
    View.OnClickListener viewClickListener;
    private boolean fullScreen = true;

    ImageView upArrow;
    ImageView downArrow;

    /**
     * Sets both the root view width in initView and getTotalWidth, so the reported width matches
     * the laid-out one.
     */
    int totalWidthDp = 60;
    /**
     * This and the two paddings below are read only by getTotalHeight.
     */
    int baseHeightDp = 40;
    int topPaddingDp = 10;
    int bottomPaddingDp = 10;
    ListView listView;
    FixHeightSubIndexSelectionAdapter adapter;

    public Pb_Portrait_KLine_IndexSelectionPanel(Context context) {
        super(context);
        mContext = context;
    }

    public Pb_Portrait_KLine_IndexSelectionPanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        initView();
    }

    public Pb_Portrait_KLine_IndexSelectionPanel(Context context, PbKLineView.KLine kLine, boolean fullScreen) {
        super(context);
        mContext = context;
        this.kLine = kLine;
        this.fullScreen = fullScreen;
        initView();
    }

    /**
     * Adds the base height, then the paddings (only when the adapter reports full), then the row
     * count times the row height, taken as is into the pixel total. For example, at density 2 the
     * base is 80px and full adds 40px; 3 rows of 90 add 270, giving 390.
     */
    public int getTotalHeight() {
        int totalHeight = PbDisplayUtils.dp2px(mContext, baseHeightDp);

        // A list that is not full gets no top or bottom padding in the height.
        if(!adapter.isIndexsNotFull()) {
            totalHeight += PbDisplayUtils.dp2px(mContext, topPaddingDp + bottomPaddingDp);
        }

        int itemCount = adapter.getLayoutCount();

        totalHeight += itemCount * adapter.getItemHeight();

        return totalHeight;
    }

    public int getTotalWidth() {
        return PbDisplayUtils.dp2px(mContext, totalWidthDp);
    }

    /**
     * Called after the panel's own work on a row click, and before the settings activity starts on
     * a settings click.
     */
    public void setViewOnClickListener(View.OnClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public void initView() {
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Always uses the full-screen layout. The fullScreen flag only reaches the adapter.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.pb_kline_radiobutton_right_panel, null);
        addView(rootView);

        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        lp.width = PbDisplayUtils.dp2px(mContext, totalWidthDp);
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(lp);

        settingLayout = rootView.findViewById(R.id.indicator_setting_layout);
        if (settingLayout != null) {
            // The listener runs first, then the cast needs the context to be an Activity. The
            // result for request code 100 goes to that activity's onActivityResult.
            settingLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(viewClickListener != null) {
                        viewClickListener.onClick(view);
                    }
                    ((Activity) getContext()).startActivityForResult(new Intent(getContext(), PbIndicatorSettingActivity.class), 100);
                }
            });
        }

        upArrow = rootView.findViewById(R.id.pb_detail_kline_uparrow);
        downArrow = rootView.findViewById(R.id.pb_detail_kline_downarrow);
        listView = rootView.findViewById(R.id.pb_qihuo_landscape_right_subIndexList);
        // kLine is only set by the three-argument constructor; without it the list is empty.
        ArrayList<PbIndexBean> indexBeans = kLine == null ? null : kLine.getSelectedSubIndexs();
        adapter = new FixHeightSubIndexSelectionAdapter(getContext(), indexBeans, fullScreen);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter and the chart get the same position. The chart redraws, and the rows
                // rebind so the highlight moves.
                adapter.setSelection(position);
                kLine.setSelectedSubIndexPosition(position);
                kLine.invalidate();
                adapter.notifyDataSetInvalidated();

                // Forwarded last, so the listener sees the chart already switched.
                if(viewClickListener != null) {
                    viewClickListener.onClick(view);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    // Arrows are recomputed only once scrolling has stopped.
                    case SCROLL_STATE_IDLE: {
                        updateArrows();
                    }
                    break;
                    case SCROLL_STATE_TOUCH_SCROLL: {

                    }
                    break;
                    case SCROLL_STATE_FLING: {

                    }
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The list is not laid out yet, so the up arrow usually starts invisible unless the
        // not-full branch hides both arrows.
        updateArrows();

        getViewTreeObserver().addOnGlobalLayoutListener(() -> {
        });
    }

    private void updateArrows() {
        // GONE, unlike the INVISIBLE used below, frees the arrows' space while the list has no
        // overflow to hint at.
        if(adapter == null || adapter.isIndexsNotFull()) {
            downArrow.setVisibility(View.GONE);
            upArrow.setVisibility(View.GONE);
            return;
        }

        if(listView.getFirstVisiblePosition() == 0) {
            View view = listView.getChildAt(0);
            if(view == null) {
                upArrow.setVisibility(View.INVISIBLE);
            } else {
                if (view.getTop() < 0) {
                    upArrow.setVisibility(View.VISIBLE);
                } else {
                    upArrow.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            upArrow.setVisibility(View.VISIBLE);
        }

        if(isLastItemVisible(listView)) {
            downArrow.setVisibility(View.INVISIBLE);
        } else {
            downArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty adapter or no laid-out rows give false, and so does a last row not yet laid out.
     */
    protected boolean isLastItemVisible(ListView _listView) {
        final Adapter adapter = _listView.getAdapter();

        if (null == adapter || adapter.isEmpty()) {
            return false;
        }

        final int lastItemPosition = adapter.getCount() - 1;
        final int lastVisiblePosition = _listView.getLastVisiblePosition();
        // For example, with 6 items and positions 3 to 5 visible, 5 >= 5 holds and the row checked
        // is child 5 - 3 = 2.
        if (lastVisiblePosition >= lastItemPosition) {

            final int childIndex = lastVisiblePosition - _listView
                    .getFirstVisiblePosition();

            final int childCount = _listView.getChildCount();
            final int index = Math.min(childIndex, childCount - 1);
            final View lastVisibleChild = _listView.getChildAt(index);
            if (lastVisibleChild != null) {
                PbLog.d("onflingscroll",
                        " last child bottom:" + lastVisibleChild.getBottom() + " top:" + lastVisibleChild.getTop());
                PbLog.d("onflingscroll", " list view bottom:" + _listView.getBottom() + " top:" + _listView.getTop());

                // The child bottom is measured against the list height, so a bottom of 398 in a
                // 400-high list counts as fully shown.
                return lastVisibleChild.getBottom() <= _listView.getBottom() - _listView.getTop();
            }
        }

        return false;
    }

    /**
     * The scroll is posted so it runs after the invalidated list has laid out again.
     */
    public void setSelection(int pos) {
        adapter.setSelection(pos);
        adapter.notifyDataSetInvalidated();
        listView.post(() -> listView.smoothScrollToPosition(pos));
    }

    /**
     * Does nothing while no adapter exists.
     */
    public void setListViewHeight(int totalHeight) {
        if(adapter != null) {
            adapter.setListViewHeight(totalHeight);
        }
    }

    public void updateData() {
        refreshAdapter();
    }

    /**
     * Does nothing without a chart. Otherwise it reloads the rows from the chart and recomputes
     * the arrows, since the row count may have changed.
     */
    private void refreshAdapter() {
        if (adapter == null || kLine == null) {
            return;
        }
        adapter.setDatas(kLine.getSelectedSubIndexs());
        adapter.notifyDataSetChanged();

        updateArrows();
    }

}
