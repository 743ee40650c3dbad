/*
 * Full-screen landscape detail screen for one contract, chosen by intent extras for code, market,
 * group flag and view type. onPreCreated reads the extras, then initStockData builds a stock
 * record, picks the page type and looks the record up in the quote cache for its category. If the
 * record is missing, it fills one in from the name table and the market info and registers it.
 * showCurrentFragment then shows either the options fragment or the shared futures fragment.
 * Activity results, key presses and network-restore push requests are passed on to the fragment
 * for the current page. initStockData has to run before showCurrentFragment, because it sets
 * mCurrentPage.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

public class PbLandscapeDetailActivity extends PbBaseActivity implements PbAutoRefreshHqWithNetworkInter {
    private static final String TAG = "PbLandscapeDetailActivity";

    public static final String INTENT_KEY_CODE = "code";
    public static final String INTENT_KEY_MARKET = "market";
    public static final String INTENT_KEY_GROUPFLAG = "groupflag";
    public static final String INTENT_KEY_VIEW_TYPE = "viewtype";
    public static final String INTENT_KEY_INDICATOR = "indicator";

    private String contractCode;
    private short marketId;
    private short groupFlag;
    private int viewType;

    private PbStockRecord stockRecord;

    /**
     * Page types. Only VIEW_QIQUAN uses the options fragment; the other four share the futures
     * fragment.
     */
    public int VIEW_QIHUO = 0;
    public int VIEW_QIQUAN = 1;
    public int VIEW_GUPIAO = 2;
    public int VIEW_GUIJINSHU = 3;
    public int VIEW_XIANHUO = 4;
    public int mCurrentPage = VIEW_QIHUO;

    private PbQiHuoDetailLandscapeFragment qiHuoFragment;
    private PbQiQuanDetaiLandscapelFragment qiQuanFragment;


    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // requestWindowFeature has to come before setContentView, or Android rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pb_hq_detail_market_landscape_activity);
        Intent intent = getIntent();
        contractCode = intent.getStringExtra(INTENT_KEY_CODE);
        // When extras are missing, market, group flag and view type become 0, and the code becomes
        // null.
        marketId = intent.getShortExtra(INTENT_KEY_MARKET, (short) 0);
        groupFlag = intent.getShortExtra(INTENT_KEY_GROUPFLAG, (short) 0);
        viewType = intent.getIntExtra(INTENT_KEY_VIEW_TYPE, 0);
        initStockData();
        showCurrentFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the options fragment only on the options page; otherwise they go to the
        // futures fragment if it has been created.
        if (mCurrentPage == VIEW_QIQUAN && qiQuanFragment != null) {
            qiQuanFragment.onActivityResult(requestCode, resultCode, data);
        } else if (qiHuoFragment != null) {
            qiHuoFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initStockData() {
        // The record starts with only its identity fields; getData fills in the rest when the
        // contract is already cached.
        stockRecord = new PbStockRecord();
        stockRecord.ContractID = contractCode;
        stockRecord.MarketID = marketId;
        stockRecord.GroupFlag = groupFlag;

        boolean bret = false;

        // Options cover stock options, chosen by market alone, and futures options, chosen by
        // market plus group flag; each has its own cache.
        if (PbDataTools.isStockQiQuan(marketId) || PbDataTools.isStockQHQiQuan(marketId, groupFlag)) {
            mCurrentPage = VIEW_QIQUAN;
            if (PbDataTools.isStockQiQuan(marketId)) {
                bret = PbHQDataManager.getInstance().getHQData_QQ() //从期权查找品种
                        .getData(stockRecord, marketId, contractCode, false);
            } else {
                bret = PbHQDataManager.getInstance().getHQData_QHQQ() //从期货期权查找品种
                        .getData(stockRecord, marketId, contractCode, false);
            }

            // A failed lookup registers a filled-in record so the cache holds this contract from
            // now on.
            if (!bret) {
                registerQiQuanRecord();
            }
        } else {
            // The order of checks matters: bonds first, then the three precious-metal checks, then
            // spot, and anything else is futures. Every non-options type uses the Other cache.
            if (PbDataTools.isStockZQ(marketId, groupFlag)) {//债券
                mCurrentPage = VIEW_GUPIAO;
            } else if (PbDataTools.isStockGJSXH(marketId, groupFlag)
                    || PbDataTools.isStockSHGoldXH(marketId, groupFlag)
                    || PbDataTools.isStockSHGoldTD(marketId, groupFlag)) {
                mCurrentPage = VIEW_GUIJINSHU;
            } else if (PbDataTools.isStockXH(marketId, groupFlag)) {
                mCurrentPage = VIEW_XIANHUO;
            } else {
                mCurrentPage = VIEW_QIHUO;
            }

            bret = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, marketId, contractCode, false);
            if (!bret) {
                registerOtherRecord();
            }
        }
    }

    private void registerQiQuanRecord() {
        // The record has to be filled before addRecord, or it would be registered with only its
        // identity fields.
        fillStockRecord();
        if (PbDataTools.isStockQiQuan(marketId)) {
            PbHQDataManager.getInstance().getHQData_QQ().addRecord(stockRecord, false);
        } else {
            PbHQDataManager.getInstance().getHQData_QHQQ().addRecord(stockRecord, false);
        }
    }

    /**
     * Fills the record in three steps: contract details from the name table, the market code, then
     * trading hours from the market group info.
     */
    private void fillStockRecord() {
        {
            PbNameTableItem record = null;
            PbNameTable table = PbHQDataManager.getInstance().getNameTable(marketId);
            if (table != null) {
                record = new PbNameTableItem();
                table.getItemData(record, marketId, contractCode);
                if (record != null) {
                    stockRecord.PriceDecimal = record.PriceDecimal;
                    stockRecord.PriceRate = record.PriceRate;
                    stockRecord.VolUnit = record.VolUnit;
                    stockRecord.ContractName = record.ContractName;
                    stockRecord.GroupCode = record.GroupCode;
                    // GroupFlag can be set twice: first from the name table, then again from the
                    // market group info below when that search succeeds.
                    stockRecord.GroupFlag = record.GroupFlag;
                    stockRecord.GroupOffset = record.GroupOffset;
                    stockRecord.ExchContractID = record.ExchContractID;
                    stockRecord.Multiplier = record.Multiplier;
                }
            }
        }

        {
            PbMarketBasicInfo item = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(stockRecord.MarketID);
            if (item != null) {
                stockRecord.MarketCode = item.Code;
            }
        }


        {// marketInfo
            PbMarketBasicInfo.PbMarketGroupInfo marketInfo = PbHQDataManager.getInstance().getMarketInfo()
                    .searchMarketGroupInfo(stockRecord.MarketID, null, stockRecord.GroupOffset);
            if (marketInfo != null) {
                stockRecord.TradeFields = marketInfo.TradeFields;
                // Copies the first four entries of the market group's Start and End arrays into
                // the record.
                PbSTD.memcpy(stockRecord.Start, marketInfo.Start, 4);
                PbSTD.memcpy(stockRecord.End, marketInfo.End, 4);
                stockRecord.GroupFlag = marketInfo.Flag;
            } else {
                // A failed search is only logged; the record is still registered without its
                // trading fields.
                PbLog.e(TAG, "ERROR: MarketInfo.search failed"
                        + ",marketId=" + stockRecord.MarketID + ",code=" + stockRecord.ContractID);
            }
        }
    }


    private void registerOtherRecord() {
        fillStockRecord();
        PbHQDataManager.getInstance().getHQData_Other().addRecord(stockRecord, false);
    }


    //fragment管理
    private void showCurrentFragment() {

        if (mCurrentPage == VIEW_QIQUAN) {
            if (qiQuanFragment == null) {
                qiQuanFragment = new PbQiQuanDetaiLandscapelFragment();
            }
            qiQuanFragment.updateStockData(stockRecord, viewType);
            turnToFragment(mCurrentFragment, qiQuanFragment, R.id.framelayout_detail_landscape_activity, null);
        } else if (mCurrentPage == VIEW_QIHUO || mCurrentPage == VIEW_GUPIAO || mCurrentPage == VIEW_GUIJINSHU || mCurrentPage == VIEW_XIANHUO) {
            if (qiHuoFragment == null) {
                qiHuoFragment = new PbQiHuoDetailLandscapeFragment();
            }
            // Bond, precious-metal and spot pages pass true; only the futures page passes false.
            qiHuoFragment.setIsStock(mCurrentPage == VIEW_QIHUO ? false : true);
            qiHuoFragment.updateStockData(stockRecord, viewType);
            turnToFragment(mCurrentFragment, qiHuoFragment, R.id.framelayout_detail_landscape_activity, null);
        } else {
            return;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press calls goBack on the current page's fragment, whatever the key, and then
        // still goes to the default handling.
        if (mCurrentPage == VIEW_QIQUAN && qiQuanFragment != null) {
            qiQuanFragment.goBack();
        } else if (qiHuoFragment != null) {
            qiHuoFragment.goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void requestHqPush() {
        // A reconnect push is passed on only when the fragment on screen itself implements the
        // refresh interface.
        if(mCurrentFragment != null && mCurrentFragment instanceof PbAutoRefreshHqWithNetworkInter){
            PbLog.d("横屏详情页==>网络连接恢复,重新订阅行情信息,当前fragment:"+mCurrentFragment);
            ((PbAutoRefreshHqWithNetworkInter) mCurrentFragment).requestHqPush();
        }
    }
}
