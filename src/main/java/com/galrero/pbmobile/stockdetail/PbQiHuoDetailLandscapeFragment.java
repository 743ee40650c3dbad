/*
 * Landscape detail fragment that builds the landscape chart and hands it, with the page id and the
 * record, to PbKLineDetail, which then owns the requests and the drawing. The record from
 * updateStockData and the flag from setIsStock must be set before initView, which reads both.
 * Module messages go through the base class's preHandleMessage and, when it lets them pass, on to
 * the detail. updateView, requestHqPush and settings results ask the detail or the chart again.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbLandScapeKLineView;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The landscape detail of futures, securities, metals and spot: quote, cycle buttons and the
 * landscape K-line chart with its sub-indicator panel.
 */
public class PbQiHuoDetailLandscapeFragment extends PbBaseFragment implements PbAutoRefreshHqWithNetworkInter {
    private PbStockRecord mRecord;
    private boolean mIsStock;
    private PbLandScapeKLineView mKLineView;
    private PbKLineDetail mDetail;

    public PbQiHuoDetailLandscapeFragment() {
        // The page id is set in the constructor so that initView can pass it to the detail's
        // requests.
        mPagerId = PbUIPageDef.PBPAGE_ID_STOCK_LANDSCAPE_DETAIL;
    }

    /**
     * Securities, metals and spot may show adjusted (复权) prices; futures not.
     */
    public void setIsStock(boolean isStock) {
        mIsStock = isStock;
    }

    public void updateStockData(PbStockRecord record, int viewType) {
        mRecord = record;
    }

    @Override
    public View initView() {
        View view = View.inflate(mActivity, R.layout.pb_kline_detail, null);
        mKLineView = new PbLandScapeKLineView(mActivity, true, true);
        mKLineView.initFragment(this);
        // Price adjustment is enabled only when setIsStock set true; the default is false.
        mKLineView.setFQEnable(mIsStock);
        // Passing null in the portrait slot makes the detail drive this landscape chart.
        mDetail = new PbKLineDetail(view, mPagerId, mRecord, null, mKLineView);
        mBaseHandler = new PbHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages that the base class lets through reach the detail.
                if (preHandleMessage(msg)) {
                    mDetail.onModuleMessage(msg);
                }
            }
        };
        return view;
    }

    /**
     * The price adjustment changed: the bars are asked for again.
     */
    @Override
    public void updateView() {
        mDetail.requestKLine();
    }

    /**
     * Closes the cross line, if it shows.
     * @return whether it did
     */
    public boolean goBack() {
        // Before initView, or when no cross line is open, back is left to the caller.
        if (mKLineView == null || !mKLineView.mPopinfoFlag) {
            return false;
        }
        mKLineView.DismissTitle(true);
        return true;
    }

    @Override
    public void requestHqPush() {
        mDetail.requestHqPush();
    }

    /**
     * Back from the indicator settings (request 100, result 200): the chart takes the new choice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 200) {
            mKLineView.updateKLineIndexs();
        }
    }
}
