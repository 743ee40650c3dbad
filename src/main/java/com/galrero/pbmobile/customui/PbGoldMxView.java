/*
 * Wraps an inflated trade-detail layout in a LinearLayout and shows PbCJListData rows in one of
 * its ListViews through PbGgMxListViewAdapter. The constructor flags choose the layout (goldMode),
 * the ListView id (useFirstList) and the flag passed to the adapter (showFlag). updateData clears
 * and refills the same list object that was given to the adapter, then notifies it. In gold mode
 * five header TextViews are bound, and linearMx and linearXhzc switch which of them show. Those
 * two methods depend on goldMode, because the header views are looked up only then.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.adapter.PbGgMxListViewAdapter;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbGoldMxView extends LinearLayout {
    protected Context mContext = null;

    private LayoutInflater inflater;
    private DisplayMetrics screenMetrics;
    private View rootView;
    private ListView listView;

    private ArrayList<PbCJListData> dataList;
    public PbGgMxListViewAdapter mListAdapter;
    private Handler handler;


    private boolean goldMode = false;
    private boolean showFlag = false;
    private boolean useFirstList = false;

    // 明细按钮，实时按钮，买卖按钮，开平按钮，zc按钮
    private TextView xsText, ssText, mmText, kpText, zcText;

    private PbStockRecord mStockRecord;

    public PbGoldMxView(Context context, boolean gold, boolean flag, boolean firstList) {
        super(context);
        mContext = context;
        goldMode = gold;
        showFlag = flag;
        useFirstList = firstList;
        initScreenSize();
        initView(context);
    }

    private void initScreenSize() {
        screenMetrics = PbViewTools.getScreenSize(mContext);
    }

    public void initView(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (goldMode) {
            // Gold mode inflates a different layout, and bindViews looks up the header ids only in
            // that one.
            rootView = inflater.inflate(R.layout.pb_jy_gold_mx_view, null);
        } else {
            rootView = inflater.inflate(R.layout.pb_jy_qh_xd_mx_view, null);
        }

        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(param);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // When called from the constructor listView is still null, so the list and adapter are
        // created here, on the ListView id chosen by useFirstList.
        if (null == listView) {
            if (useFirstList) {
                listView = rootView.findViewById(R.id.pb_qh_trade_cj_listview);
                listView.setVisibility(VISIBLE);
            } else {
                listView = rootView.findViewById(R.id.pb_qh_trade_cj_listview_xh);
                listView.setVisibility(VISIBLE);
            }


            // The adapter receives this list object, and refreshData later changes its contents in
            // place rather than replacing it.
            dataList = new ArrayList<PbCJListData>();
            mListAdapter = new PbGgMxListViewAdapter(mContext, dataList, showFlag);
            listView.setAdapter(mListAdapter);

        }
        addView(rootView);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (goldMode)
            bindViews();

    }

    private void refreshData(ArrayList<PbCJListData> data) {
        // The contents are swapped first, then the adapter is notified.
        replaceData(data);
        mListAdapter.notifyDataSetChanged();
    }

    private void replaceData(ArrayList<PbCJListData> data) {
        dataList.clear();
        dataList.addAll(data);
    }

    /**
     * addAll copies the incoming elements into dataList, so later additions or removals on the
     * caller's list do not reach the view.
     */
    public void updateData(ArrayList<PbCJListData> data) {
        refreshData(data);
    }

    /**
     * @param status true时显示明细、zc、开平按钮, 否则显示实时、买卖按钮
     */
    public void linearMx(boolean status) {
        // Calls bindViews' header views directly, so it relies on the view having been built in
        // gold mode.
        if (status) {
            ssText.setVisibility(GONE);
            mmText.setVisibility(GONE);
            xsText.setVisibility(VISIBLE);
            zcText.setVisibility(VISIBLE);
            kpText.setVisibility(VISIBLE);
        } else {
            ssText.setVisibility(VISIBLE);
            mmText.setVisibility(VISIBLE);
            xsText.setVisibility(GONE);
            zcText.setVisibility(GONE);
            kpText.setVisibility(GONE);
        }
    }

    public void linearXhzc(boolean status) {
        // Only true has an effect: zc is hidden, xs gets the IDS_QH_MXSH string and the adapter's
        // linearXhqh runs. False leaves everything unchanged.
        if (status) {
            zcText.setVisibility(GONE);
            xsText.setText(this.getResources().getString(R.string.IDS_QH_MXSH));
            if (null != mListAdapter)
                mListAdapter.linearXhqh();
        }
    }

    /**
     * 内部控件绑定
     */
    private void bindViews() {
        xsText = rootView.findViewById(R.id.gold_xs);
        zcText = rootView.findViewById(R.id.gold_zc);
        kpText = rootView.findViewById(R.id.gold_kp);
        ssText = rootView.findViewById(R.id.gold_ss);
        mmText = rootView.findViewById(R.id.gold_mm);

        // All five headers start visible until linearMx chooses one set.
        xsText.setVisibility(VISIBLE);
        zcText.setVisibility(VISIBLE);
        kpText.setVisibility(VISIBLE);
        ssText.setVisibility(VISIBLE);
        mmText.setVisibility(VISIBLE);
    }
}
