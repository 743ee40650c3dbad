/*
 * Shows an analysis page for one or two option legs, which come in as Intent extras. onPreCreated
 * copies each leg's quote, looks up the first leg's underlying and builds the chart view from
 * those records. onResume refreshes the labels and subscribes to quote pushes. Each push refills
 * the held records in place, then updates the chart, the derived texts and the labels, in that
 * order. The premium is the signed field-5 prices times the multipliers, and the margin sums field
 * 280 of the matching rows in the current account's dealt-option list.
 */
package com.galrero.pbmobile.trade.threev;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.threev.data.PbThreeVManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Analysis page for one or two option legs and the first leg's underlying. It renders target
 * prices, max gain and loss, premium and margin, and redraws on each quote push.
 */
public class Pb3vFenxiActivity extends PbBaseActivity
{
    public static final String TAG = "Pb3vFenxiActivity";
    /**
     * Reused while it exists but is not showing; closeProgress drops it once a showing dialog is
     * closed, so the next showProgress builds a new one.
     */
    public Dialog mProgress = null;

    private TextView option1View; //期权1
    private TextView option2View; //期权2
    private TextView targetPriceView; //到期盈亏目标价
    private TextView maxGainView; //最大盈利

    private TextView maxLossView; //最大亏损
    private TextView premiumView;
    private TextView marginView;

    private FrameLayout gainViewContainer;
    private ThreeVGainLossView gainLossView;

    /**
     * Each record is a private copy, left null when the extras are missing or the quote store has
     * no data for the contract.
     */
    private PbStockRecord firstRecord;
    private PbStockRecord secondRecord;
    private PbStockRecord benchmarkRecord;
    /**
     * "0" is labelled buy and anything else, null included, is labelled sell; computeMargin treats
     * only "1" as a short leg.
     */
    private String direction1;
    private String direction2;

    private PbModuleObject moduleObject;
    private int[] slots;

    private PbThreeVManager threeVManager = PbThreeVManager.getInstance();

    @Override
    public void onPreCreated() {
        // The page id and handler are set before setContentView and initViews so the base activity
        // routes messages here from the start.
        mPagerId = PbUIPageDef.PBPAGE_ID_TRADE_OPTION_THREE_V_Fenxi;
        mBaseHandler = pushHandler;

        setContentView(R.layout.pb_3v_fenxi_activity);

        slots = new int[4];

        moduleObject = new PbModuleObject();
        // Fills moduleObject with the quote module; requestPushData subscribes only when its
        // mModuleObj is non-null.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);

        Intent intent = getIntent();
        // With an optionNum other than 1 or 2, every record and direction stays null;
        // refreshGainValues then returns before reaching premium or margin.
        int optionNum = intent.getIntExtra("optionNum", 0);
        if (optionNum == 1) {
            short market1 = intent.getShortExtra("market1", (short) 0);
            String code1 = intent.getStringExtra("code1");
            // A leg is loaded only for a positive market and a non-empty code.
            if (market1 > 0 && code1 != null && !code1.isEmpty()) {
                PbStockRecord record1 = new PbStockRecord();
                // getData fills a scratch record, and firstRecord is created only on success, so a
                // failed lookup leaves it null.
                if (PbHQDataManager.getInstance().getHQData_QQ().getData(record1, market1, code1, false)) {
                    firstRecord = new PbStockRecord();
                    firstRecord.copyData(record1);
                }
            }
            direction1 = intent.getStringExtra("mmlb1");
            // Set to "" rather than left null, so the direction2.equals calls in
            // computeMargin have a value to test.
            direction2 = "";
        } else if (optionNum == 2) {
            short market1 = intent.getShortExtra("market1", (short) 0);
            String code1 = intent.getStringExtra("code1");
            if (market1 > 0 && code1 != null && !code1.isEmpty()) {
                PbStockRecord record1 = new PbStockRecord();
                if (PbHQDataManager.getInstance().getHQData_QQ().getData(record1, market1, code1, false)) {
                    firstRecord = new PbStockRecord();
                    firstRecord.copyData(record1);
                }
            }
            direction1 = intent.getStringExtra("mmlb1");

            short market2 = intent.getShortExtra("market2", (short) 0);
            String code2 = intent.getStringExtra("code2");
            if (market2 > 0 && code2 != null && !code2.isEmpty()) {
                PbStockRecord record2 = new PbStockRecord();
                if (PbHQDataManager.getInstance().getHQData_QQ().getData(record2, market2, code2, false)) {
                    secondRecord = new PbStockRecord();
                    secondRecord.copyData(record2);
                }
            }

            direction2 = intent.getStringExtra("mmlb2");
        }

        // Only the first leg's underlying is searched, using its OptionRecord stock market and
        // code.
        if (firstRecord != null) {
            PbStockRecord biaoDiRecord = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaoDiRecord, firstRecord.OptionRecord.StockMarket, firstRecord.OptionRecord.StockCode)) {
                benchmarkRecord = new PbStockRecord();
                benchmarkRecord.copyData(biaoDiRecord);
            }
        }

        // Must run after the records are resolved, because the chart view receives them in its
        // constructor.
        initViews();
    }

    private PbHandler pushHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages the base preprocessing rejects are dropped.
            if (!preHandleMessage(msg)) {
                return;
            }
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }

            int moduleId = bundle.getInt("moduleId");
            int reservId = bundle.getInt("reservId");

            if (moduleId == PbPlatMainController.MODULE_TRADE) {
                // Trade-module messages for any account other than the current one are ignored.
                if (reservId != PbJYDataManager.getInstance().getCurrentCid()) {
                    return;
                }
            }

            JSONObject jData = (JSONObject) bundle.getSerializable("jData");

            boolean shouldRefresh = false;
            switch (msg.what) {
                // Each held record is refreshed in place, and the page redraws if at least one
                // lookup succeeds.
                case PbPlatMainController.MSG_PUSH:
                    if (firstRecord != null) {
                        if (PbHQDataManager.getInstance().getHQData_QQ().getData(firstRecord, firstRecord.MarketID, firstRecord.ContractID, false)) {
                            shouldRefresh = true;
                        }
                    }

                    if (secondRecord != null) {
                        if (PbHQDataManager.getInstance().getHQData_QQ().getData(secondRecord, secondRecord.MarketID, secondRecord.ContractID, false)) {
                            shouldRefresh = true;
                        }
                    }

                    if (benchmarkRecord != null) {
                        // The underlying is refreshed by its own MarketID and ContractID, unlike
                        // the first lookup, which used the option's stock fields.
                        if (PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(benchmarkRecord, benchmarkRecord.MarketID, benchmarkRecord.ContractID)) {
                            shouldRefresh = true;
                        }
                    }
                    if (shouldRefresh) {
                        PbLog.d("3vFenxiAct == receive hq push");
                        // The chart is updated first because refreshGainValues reads the target
                        // prices and max gain and loss from it.
                        gainLossView.updateAllData();
                        refreshGainValues();
                        refreshOptionLabels();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The page ids are restored on every resume; mOwner and mReceiver are then used by
        // requestPushData as the subscription's owner and receiver.
        mPagerId = PbUIPageDef.PBPAGE_ID_TRADE_OPTION_THREE_V_Fenxi;
        mOwner = PbUIPageDef.PBPAGE_ID_TRADE_OPTION_THREE_V_Fenxi;
        mReceiver = PbUIPageDef.PBPAGE_ID_TRADE_OPTION_THREE_V_Fenxi;
        refreshOptionLabels();
        // Subscribes again on each resume so pushes keep arriving after the page returns.
        requestPushData();
    }

    private void initViews()
    {
        mBaseHandler = pushHandler;

        // The back button and the status icon both close the page.
        findViewById(R.id.pb_ib_back_my_eligibility_test).setOnClickListener(v -> finish());

        option1View = findViewById(R.id.tv_option1);
        option2View = findViewById(R.id.tv_option2);
        targetPriceView = findViewById(R.id.tv_dqyk_value); //到期盈亏目标价
        maxGainView = findViewById(R.id.tv_zdsy_value); //最大盈利

        maxLossView = findViewById(R.id.tv_zdks_value); //最大亏损
        premiumView = findViewById(R.id.tv_qlj_value);
        marginView = findViewById(R.id.tv_bzj_value);

        findViewById(R.id.iv_status).setOnClickListener(v -> finish());

        gainViewContainer = findViewById(R.id.flayout_gainview);
        // Any of the records may be null here.
        gainLossView = new ThreeVGainLossView(this, firstRecord, secondRecord, benchmarkRecord, direction1, direction2);
        gainViewContainer.addView(gainLossView);

        PbSystemBarEngine barEngine = new PbSystemBarEngine(this);
        barEngine.setBlueStatusBarTint();
        mPagerId = PbUIPageDef.PBPAGE_ID_TRADE_OPTION_THREE_V_Fenxi;
    }

    private void refreshOptionLabels() {
        if (firstRecord != null) {
            String direction = (direction1 != null && direction1.equals("0")) ? "买" : "卖";

            // The label is the direction character, then the expiry value, then the call or put
            // character (a space if OptionCP is neither 0 nor 1), then the text of field 307.
            String tmp = PbSTD.IntToString(firstRecord.OptionRecord.StrikeDateNoDay);
            if (firstRecord.OptionRecord.OptionCP == 0) {
                tmp = tmp + "购";
            } else if (firstRecord.OptionRecord.OptionCP == 1) {
                tmp = tmp + "沽";
            } else {
                tmp = tmp + " ";
            }

            tmp = tmp + PbViewTools.getStringByFieldID(firstRecord, 307);
            if (tmp.isEmpty()) {
                tmp = "--";
            }
            direction = direction + tmp;
            option1View.setText(direction);
        } else {
            option1View.setText("--");
        }

        if (secondRecord != null) {
            // The second label is shown only when a second leg was loaded, and hidden otherwise.
            option2View.setVisibility(View.VISIBLE);

            String direction = (direction2 != null && direction2.equals("0")) ? "买" : "卖";

            String tmp = PbSTD.IntToString(secondRecord.OptionRecord.StrikeDateNoDay);
            if (secondRecord.OptionRecord.OptionCP == 0) {
                tmp = tmp + "购";
            } else if (secondRecord.OptionRecord.OptionCP == 1) {
                tmp = tmp + "沽";
            } else {
                tmp = tmp + " ";
            }

            tmp = tmp + PbViewTools.getStringByFieldID(secondRecord, 307);
            if (tmp.isEmpty()) {
                tmp = "--";
            }
            direction = direction + tmp;
            option2View.setText(direction);
        } else {
            option2View.setVisibility(View.GONE);
        }
    }

    private void refreshGainValues() {
        // Without a first leg nothing is written, so the texts set by the layout remain.
        if (firstRecord == null) {
            return;
        }

        if (gainLossView != null) {
            float targetPrice1 = gainLossView.getTargetPrice1();
            float targetPrice2 = gainLossView.getTargetPrice2();

            String target = "";
            // Only positive target prices are shown, both formatted with the first leg's
            // PriceDecimal; if only the first is positive, the text ends with a space, and if
            // neither is, "--" is shown.
            if (targetPrice1 > 0) {
                String tmp = "" + PbViewTools.getStringByFloatPrice(targetPrice1, 0, firstRecord.PriceDecimal);
                target = target + tmp + " ";
            }
            if (targetPrice2 > 0) {
                String tmp = "" + PbViewTools.getStringByFloatPrice(targetPrice2, 0, firstRecord.PriceDecimal);
                target = target + tmp;
            }

            if (!target.isEmpty()) {
                targetPriceView.setText(target);
            } else {
                targetPriceView.setText("--");
            }

            String maxGain = gainLossView.getMaxGain();
            maxGainView.setText(maxGain);

            String maxLoss = gainLossView.getMaxLoss();
            maxLossView.setText(maxLoss);
        } else {
            targetPriceView.setText("--");
            maxGainView.setText("--");
            maxLossView.setText("--");
        }

        // The premium and margin are refreshed even when the chart view is absent.
        String premiumText = computePremium();
        premiumView.setText(premiumText);

        String marginText = computeMargin();
        marginView.setText(marginText);
    }

    private void requestPushData() {
        // The three records go in as varargs, and null ones are skipped inside the helper.
        Pb3vUtils.requestHqPushData(moduleObject, mOwner, mReceiver, firstRecord, secondRecord, benchmarkRecord);
    }

    // 按买卖方向对字段5的价格取正负，乘以合约乘数后累加
    private String computePremium()
    {
        // For example, a bought leg ("0") at 0.10 with multiplier 10000 gives -1000, a sold leg at
        // 0.05 adds 500, so the result is "-500.00"; a negative total means the premium is paid
        // out.
        float premium = 0.0f;
        if (firstRecord != null) {
            float tmp = 0.0f;
            if (direction1.equals("0")) {
                tmp = -PbViewTools.getFloatPriceByFieldID(firstRecord, 5);
            } else {
                tmp = PbViewTools.getFloatPriceByFieldID(firstRecord, 5);
            }
            premium = premium + (tmp * firstRecord.Multiplier);
        }
        if (secondRecord != null) {
            float tmp = 0.0f;
            if (direction2.equals("0")) {
                tmp = -PbViewTools.getFloatPriceByFieldID(secondRecord, 5);
            } else {
                tmp = PbViewTools.getFloatPriceByFieldID(secondRecord, 5);
            }
            premium = premium + (tmp * secondRecord.Multiplier);
        }

        // Formatted to two decimals in the default locale, so the "--" branch below is reached
        // only if format returns empty.
        String ret = String.format("%.2f", premium);
        if (ret == null || ret.isEmpty()) {
            ret = "--";
        }
        return ret;
    }

    // 仅对卖方向("1")的期权，从成交列表中取字段280的值累加
    private String computeMargin()
    {
        // The margin is shown only when at least one leg is sold ("1"); otherwise "--" is returned
        // without reading the trade data.
        Boolean shouldShow = false;
        Boolean shortOption1 = false;
        Boolean shortOption2 = false;

        if (direction1.equals("1")) {
            shortOption1 = true;
            shouldShow = true;
        }
        if (direction2.equals("1")) {
            shortOption2 = true;
            shouldShow = true;
        }

        if (!shouldShow) {
            return "--";
        }

        float option1Margin = 0.0f;
        float option2Margin = 0.0f;

        boolean option1Found = false;
        boolean option2Found = false;
        String tradeMarket1 = "";
        String tradeMarket2 = "";

        if (firstRecord != null) {
            // Rows in the dealt list carry trade market codes, so each leg's quote market is
            // mapped to its trade market before matching.
            tradeMarket1 = PbTradeData.GetTradeMarketFromHQMarket(firstRecord.OptionRecord.MarketID, -1);
        }
        if (secondRecord != null) {
            tradeMarket2 = PbTradeData.GetTradeMarketFromHQMarket(secondRecord.OptionRecord.MarketID, -1);
        }

        JSONArray array = null;
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            // With no current trade data the list is empty, and every margin stays 0, giving
            // "0.00".
            array = (JSONArray) tradeData.GetStepOptionDealedList().get("data");
        } else {
            array = new JSONArray();
        }
        int length = array.size();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                JSONObject jData = (JSONObject) array.get(i);

                String market = jData.getAsString("54");//期权的交易市场
                String code = jData.getAsString("63");//期权合约代码

                // Code and market are matched case-insensitively, and only the first matching row
                // for each leg is used.
                if (!option1Found && firstRecord != null
                        && code.equalsIgnoreCase(firstRecord.ContractID) && market.equalsIgnoreCase(tradeMarket1)) {
                    option1Margin = PbSTD.StringToValue(jData.getAsString("280"));
                    option1Found = true;
                }
                if (!option2Found && secondRecord != null
                        && code.equalsIgnoreCase(secondRecord.ContractID) && market.equalsIgnoreCase(tradeMarket2)) {
                    option2Margin = PbSTD.StringToValue(jData.getAsString("280"));
                    option2Found = true;
                }

                // The loop stops once every loaded leg has been found, since a null leg counts as
                // found.
                if (((option1Found || firstRecord == null) && (option2Found || secondRecord == null))) {
                    break;
                }
            }
        }

        // Only sold legs are added: if leg 1 is sold with 3000 in field 280 and leg 2 is bought,
        // the result is "3000.00"; a sold leg with no matching row adds 0.
        float ret = 0.0f;
        if (shortOption1) {
            ret = ret + option1Margin;
        }
        if (shortOption2) {
            ret = ret + option2Margin;
        }

        String retStr = String.format("%.2f", ret);
        if (retStr == null || retStr.isEmpty()) {
            retStr = "--";
        }
        return retStr;
    }

    protected void showProgress() {
        // Any dialog that is showing is closed first, so at most one is on screen.
        closeProgress();
        if (mProgress == null)
        {
            mProgress = new Dialog(this, R.style.AlertDialogStyle);
            mProgress.setContentView(R.layout.pb_send_loading);
            TextView tvPrompt = (TextView) mProgress.findViewById(R.id.loading_text);
            tvPrompt.setText("请求中，请稍后......");
            // The user cannot dismiss it; only closeProgress closes it.
            mProgress.setCancelable(false);
        }
        mProgress.show();
    }

    protected void closeProgress(){
        if(mProgress != null && mProgress.isShowing()){
            // cancel runs before dismiss so that any cancel listener fires; clearing the reference
            // afterwards makes the next showProgress build a new dialog.
            mProgress.cancel();
            mProgress.dismiss();
            mProgress = null;
        }
    }
}
