/*
 * Portrait detail activity that builds its contract record from the launch extras, creates a
 * portrait chart and hands both to PbKLineDetail, which sends the requests and draws. Module
 * messages reach the detail only after preHandleMessage lets them through. The chart's switch
 * button opens the landscape page with the same three extras. A settings result makes the chart
 * reload its indicators.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.os.Message;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbKLineView;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The portrait detail page of a contract (extras "market", "code", "groupflag"): its quote and
 * K-line chart with the cycle buttons and the sub-indicator list; the chart's switch button opens
 * the landscape page.
 */
public class PbStockDetailActivity extends PbBaseActivity {
    private PbKLineView mKLineView;
    private PbKLineDetail mDetail;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        mPagerId = PbUIPageDef.PBPAGE_ID_STOCK_DETAIL;
        setContentView(R.layout.pb_kline_detail);
        Intent intent = getIntent();
        PbStockRecord record = new PbStockRecord();
        // A missing market or group extra defaults to 0. A missing code leaves ContractID null.
        record.MarketID = intent.getShortExtra(PbLandscapeDetailActivity.INTENT_KEY_MARKET, (short) 0);
        record.ContractID = intent.getStringExtra(PbLandscapeDetailActivity.INTENT_KEY_CODE);
        record.GroupFlag = intent.getShortExtra(PbLandscapeDetailActivity.INTENT_KEY_GROUPFLAG, (short) 0);
        mKLineView = new PbKLineView(this, true, true);
        // Everything is built in onPreCreated, right after setContentView, so the layout exists
        // when the detail looks up its views. Passing null for landscape makes the detail drive
        // the portrait chart.
        mDetail = new PbKLineDetail(findViewById(R.id.llayout_kline_detail), mPagerId, record, mKLineView, null);
        mBaseHandler = new PbHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (preHandleMessage(msg)) {
                    mDetail.onModuleMessage(msg);
                }
            }
        };
        mKLineView.mIb_screenSwitch.setOnClickListener(view -> {
            Intent landscape = new Intent();
            // The record's fields are passed under the same keys this activity reads, so the
            // landscape page gets the same contract.
            landscape.putExtra(PbLandscapeDetailActivity.INTENT_KEY_MARKET, record.MarketID);
            landscape.putExtra(PbLandscapeDetailActivity.INTENT_KEY_CODE, record.ContractID);
            landscape.putExtra(PbLandscapeDetailActivity.INTENT_KEY_GROUPFLAG, record.GroupFlag);
            PbUIManager.getInstance().execUICommand(new PbUICommand(PbUIPageDef.PBPAGE_ID_STOCK_LANDSCAPE_DETAIL, this, landscape, false));
        });
    }

    /**
     * Back from the indicator settings (request 100, result 200): the chart takes the new choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 200) {
            mKLineView.updateKLineIndexs();
        }
    }
}
