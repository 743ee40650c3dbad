/*
 * A side panel for the landscape K-line chart, with a radio group that picks the price adjustment
 * type and a list that picks which of the chart's selected sub-indexes is drawn. initView inflates
 * one of two layouts, chosen by fullScreen, and wires three things: the adjustment buttons, the
 * indicator-settings entry and the sub-index list. A click on a row writes the position to both
 * the adapter and the chart, then redraws both. Up and down arrows show whether rows lie above or
 * below the visible part; they are recomputed when scrolling stops and after each data refresh.
 * Only the three-argument constructor gives the panel a chart to drive.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;

/**
 * 横屏指标线的弹出框
 */
public class Pb_LandScape_Ctrl_Kline_RightPanel extends LinearLayout {
    public static final String TAG = Pb_LandScape_Ctrl_Kline_RightPanel.class.getSimpleName();
    protected Context mContext;
    private PbLandScapeKLineView.KLine kLine;
    View settingLayout;
    /**
     * Chooses the layout in initView, where false gives the gp variant. setFQEnable also uses it:
     * only when this is false does disabling force the unadjusted button on.
     */
    private boolean fullScreen = true;
    protected View mView;
    private PbStockRecord stockRecord;
    private RadioGroup fqRadioGroup;

    ImageView upArrow;
    ImageView downArrow;

    ListView listView;
    SubIndexSelectionAdapter adapter;

    /**
     * Does not call initView, so mView, listView, adapter and the arrows stay unset until initView
     * is called.
     */
    public Pb_LandScape_Ctrl_Kline_RightPanel(Context context) {
        super(context);
        mContext = context;
    }

    public Pb_LandScape_Ctrl_Kline_RightPanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        initView();
    }

    /**
     * initView reads kLine's selected sub-indexes straight away; without a kLine the list is empty.
     */
    public Pb_LandScape_Ctrl_Kline_RightPanel(Context context, PbLandScapeKLineView.KLine kLine, boolean fullScreen) {
        super(context);
        mContext = context;
        this.kLine = kLine;
        this.fullScreen = fullScreen;
        initView();
    }

    public View getView() {
        return mView;
    }

    public void initView() {
        PbLog.i(TAG, "initView");

        setFocusable(true);
        setFocusableInTouchMode(true);
        // The guard stops a second initView call from adding a second layout. Listeners and the
        // adapter are still rebuilt on each call.
        if (mView == null) {
            if (fullScreen == false) {
                mView = LayoutInflater.from(mContext).inflate(R.layout.pb_kline_radiobutton_gp_right_panel, null);
            } else {
                mView = LayoutInflater.from(mContext).inflate(R.layout.pb_kline_radiobutton_right_panel, null);
            }
            addView(mView);
            // The view was inflated with no parent, so it only gets layout params from addView
            // above. Reading them before that call would give null.
            ViewGroup.LayoutParams lp = mView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mView.setLayoutParams(lp);
        }

        fqRadioGroup = mView.findViewById(R.id.rg_pb_kline_right_panel_fq);
        fqRadioGroup.setOnCheckedChangeListener(new checkedChangeListenerFQ());

        settingLayout = mView.findViewById(R.id.indicator_setting_layout);
        if (settingLayout != null) {
            // The cast needs the hosting context to be an Activity, or it throws
            // ClassCastException. The result for request code 100 goes to that activity's
            // onActivityResult.
            settingLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity) getContext()).startActivityForResult(new Intent(getContext(), PbIndicatorSettingActivity.class), 100);
                }
            });
        }

        upArrow = mView.findViewById(R.id.pb_detail_kline_uparrow);
        downArrow = mView.findViewById(R.id.pb_detail_kline_downarrow);
        listView = mView.findViewById(R.id.pb_qihuo_landscape_right_subIndexList);
        ArrayList<PbIndexBean> indexBeans = kLine == null ? null : kLine.getSelectedSubIndexs();
        adapter = new SubIndexSelectionAdapter(getContext(), indexBeans, fullScreen);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter and the chart get the same position so they stay in step. invalidate
                // redraws the chart with the new sub-index, and notifyDataSetInvalidated rebinds
                // the rows so the highlight moves.
                adapter.setSelection(position);
                kLine.setSelectedSubIndexPosition(position);
                kLine.invalidate();
                adapter.notifyDataSetInvalidated();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only the idle state recomputes the arrows, so they update once when scrolling
                // stops rather than on every scroll frame.
                switch (scrollState) {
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
        // This runs before the list is laid out, so getChildAt(0) is usually null here and the up
        // arrow starts invisible.
        updateArrows();

        // Runs on every layout pass of this panel's tree and is never removed. Each pass sends the
        // list's current height to the adapter.
        getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            setListViewHeight(listView.getHeight());
        });
    }

    /**
     * The up arrow shows when the first row is partly scrolled off the top, or when a later row is
     * first. For example, at position 0 with a child top of -12 it shows; with a top of 0 it
     * hides. The down arrow hides only when isLastItemVisible confirms the last row fits.
     */
    private void updateArrows() {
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
     * Compares in list-local coordinates, measuring the last child's bottom against the list
     * height. For example, with list top 100 and bottom 500 the height is 400, so a child bottom
     * of 398 gives true and 420 gives false.
     */
    protected boolean isLastItemVisible(ListView _listView) {
        final Adapter adapter = _listView.getAdapter();

        if (null == adapter || adapter.isEmpty()) {
            return false;
        }

        final int lastItemPosition = adapter.getCount() - 1;
        final int lastVisiblePosition = _listView.getLastVisiblePosition();
        // Only the last item's own row counts. Example: with 6 items and positions 3..5 visible,
        // 5 >= 5 holds and childIndex = 5 - 3 = 2.
        if (lastVisiblePosition >= lastItemPosition) {

            final int childIndex = lastVisiblePosition - _listView
                    .getFirstVisiblePosition();

            final int childCount = _listView.getChildCount();
            // Clamps to the last attached child, in case the reported visible range reaches past
            // the children actually laid out.
            final int index = Math.min(childIndex, childCount - 1);
            final View lastVisibleChild = _listView.getChildAt(index);
            if (lastVisibleChild != null) {
                PbLog.d("onflingscroll",
                        " last child bottom:" + lastVisibleChild.getBottom() + " top:" + lastVisibleChild.getTop());
                PbLog.d("onflingscroll", " list view bottom:" + _listView.getBottom() + " top:" + _listView.getTop());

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
     * Does nothing while no adapter exists, as after the one-argument constructor.
     */
    public void setListViewHeight(int totalHeight) {
        if(adapter != null) {
            adapter.setListViewHeight(totalHeight);
        }
    }

    /**
     * Maps the three adjustment button IDs to the chart's no, forward and backward adjustment
     * constants. Other IDs are ignored, and with no chart every branch returns before drawing.
     */
    private class checkedChangeListenerFQ implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_pb_kline_right_panel_bfq) {
                if (kLine == null) {
                    return;
                }
                kLine.drawFQType(PbLandScapeKLineView.KLINE_FQ_NO);
            } else if (checkedId == R.id.rb_pb_kline_right_panel_qfq) {
                if (kLine == null) {
                    return;
                }
                kLine.drawFQType(PbLandScapeKLineView.KLINE_FQ_QIAN);
            } else if (checkedId == R.id.rb_pb_kline_right_panel_hfq) {
                if (kLine == null) {
                    return;
                }
                kLine.drawFQType(PbLandScapeKLineView.KLINE_FQ_HOU);
            }
        }
    }

    /**
     * stockRecord is kept for updateCtrls, which only logs when it is null. The sub-index list is
     * then reloaded from the chart.
     */
    public void updateData(PbStockRecord stockRecord, int jiange) {
        this.stockRecord = stockRecord;
        updateCtrls(jiange);
        updateAdatper();
    }

    public void updateCtrls(int jiange) {
        if (stockRecord == null) {
            PbLog.e(TAG, "updateCtrls--->mOptionData == null");
            return;
        }
    }


    /**
     * Reloads the rows from the chart's current selection. The arrows are then recomputed because
     * the row count may have changed.
     */
    public void updateAdatper() {
        if (adapter == null || kLine == null) {
            return;
        }
        adapter.setDatas(kLine.getSelectedSubIndexs());
        adapter.notifyDataSetChanged();

        updateArrows();
    }

    /**
     * When disabling in the non-fullScreen layout, the unadjusted button is checked first. That
     * fires the adjustment listener and redraws the chart unadjusted before the buttons are greyed
     * out. findViewById searches this panel, which includes mView.
     */
    public void setFQEnable(boolean enable) {
        if (!enable && !fullScreen) {
            RadioButton bfqButton = findViewById(R.id.rb_pb_kline_right_panel_bfq);
            bfqButton.setChecked(true);
        }
        for (int i = 0; i < fqRadioGroup.getChildCount(); i++) {
            fqRadioGroup.getChildAt(i).setEnabled(enable);
        }
    }

}
