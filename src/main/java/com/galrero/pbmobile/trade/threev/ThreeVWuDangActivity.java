/*
 * Shows a five-level quote panel for each of up to two option legs passed in by intent, lets the
 * user pick a price on each, and returns the picks to the caller. initView resolves the legs into
 * leftRecord and rightRecord and fills the direction rows. onResume redraws everything and asks
 * for quote pushes. The handler redraws a leg whenever getData succeeds for it on a push.
 * refreshViews routes each ViewType to the quote or name updaters, which tolerate a missing leg,
 * and pressing confirm packs the selected prices into the result and finishes.
 */
package com.galrero.pbmobile.trade.threev;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.Pb_Ctrl_Trend_FivePrice;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uidefine.PbUIPageDef;

public class ThreeVWuDangActivity extends PbBaseActivity implements View.OnClickListener {
    /**
     * Selects what refreshViews redraws: LEFT and RIGHT redraw the quote panels, TOP_LEFT and
     * TOP_RIGHT the name rows, and ALL redraws all four.
     */
    enum ViewType {
        LEFT,
        RIGHT,
        ALL,
        TOP_LEFT,
        TOP_RIGHT,
    }

    /**
     * Extra keys under which onClick stores the selected left and right prices; RESULT_CODE_WUDANG
     * is the code passed to setResult alongside them.
     */
    public static final String RESULT_CODE_LEFT = "left";
    public static final String RESULT_CODE_RIGHT = "right";
    public static final int RESULT_CODE_WUDANG = 12345;

    private Button btnConfirm;

    /**
     * Copies of the legs found in quote data by initView. Each stays null when its extras are
     * absent or invalid or the lookup fails, and every updater checks for that.
     */
    private PbStockRecord leftRecord;
    private PbStockRecord rightRecord;

    /**
     * Buy/sell flags read from the "mmlb1" and "mmlb2" extras: "0" shows 买, "1" shows 卖, and
     * anything else, including null, shows "--".
     */
    private String leftMmlb;
    private String rightMmlb;

    private TextView option1Name1;
    private TextView option1Name2;
    private TextView option2Name1;
    private TextView option2Name2;

    private Pb_Ctrl_Trend_FivePrice leftFivePrice;
    private Pb_Ctrl_Trend_FivePrice rightFivePrice;

    /**
     * Filled by queryModule for "PbModuleHQ" in initView and handed to Pb3vUtils when quote pushes
     * are requested.
     */
    private PbModuleObject moduleObject;
    /**
     * Loading dialog, non-null only from showProgress until closeProgress clears it.
     */
    public Dialog mProgress;

    private PbHandler handler = new PbHandler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that preHandleMessage rejects are dropped before the bundle is read.
            if (!preHandleMessage(msg)) {
                return;
            }
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }

            int dataModuleID = data.getInt("moduleId");
            int reservId = data.getInt("reservId");

            // 交易模块数据只处理当前连接
            if (dataModuleID == PbPlatMainController.MODULE_TRADE) {
                if (reservId != PbJYDataManager.getInstance().getCurrentCid()) {
                    return;
                }
            }

            switch (msg.what) {
                // 行情推送
                case PbPlatMainController.MSG_PUSH:
                    // On a push each existing leg is re-read with getData, and only a leg for
                    // which getData returns true is redrawn, so one leg can be refreshed without
                    // the other.
                    if (leftRecord != null)
                    {
                        if (PbHQDataManager.getInstance().getHQData_QQ().getData(leftRecord, leftRecord.MarketID, leftRecord.ContractID, false))
                        {
                            PbLog.d("3vWudang == receive hq push1");
                            // LEFT redraws only the quote panel, so the name row needs the
                            // separate updateLeftName call.
                            refreshViews(ViewType.LEFT);
                            updateLeftName(leftRecord);
                        }
                    }
                    if (rightRecord != null)
                    {
                        if (PbHQDataManager.getInstance().getHQData_QQ().getData(rightRecord, rightRecord.MarketID, rightRecord.ContractID, false))
                        {
                            PbLog.d("3vWudang == receive hq push2");
                            refreshViews(ViewType.RIGHT);
                            updateRightName(rightRecord);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onPreCreated() {
        // The layout is set and initView run here, before onResume, because refreshViews in
        // onResume needs the panels and name views that initView looks up.
        setContentView(R.layout.pb_3v_wudang_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();
        // The page id set here is passed twice to Pb3vUtils.requestHqPushData on each resume.
        mPagerId = PbUIPageDef.PBPAGE_ID_TRADE_OPTION_THREE_V_WuDang;
        mBaseHandler = handler;

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws all four parts on every resume. A null leg leaves its panel unchanged and sets
        // its name rows to "--".
        refreshViews(ViewType.ALL);
        // Without a right leg, the right panel gets a blank record whose HQRecord is empty but
        // non-null, so it passes the checks in updateRightQuote and reaches updateData.
        if (rightRecord == null)
        {
            PbStockRecord stockRecord = new PbStockRecord();
            stockRecord.HQRecord = new PbHQRecord();
            updateRightQuote(stockRecord);
        }
        // Push data is requested again on each resume with both records, and either of them may be
        // null.
        Pb3vUtils.requestHqPushData(moduleObject, mPagerId, mPagerId,leftRecord,rightRecord);
    }

    private void initView() {
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);

        btnConfirm = (Button) findViewById(R.id.btn_queding);
        btnConfirm.setOnClickListener(this);

        option1Name1 = (TextView) findViewById(R.id.tv_option1_name1);
        option1Name2 = (TextView) findViewById(R.id.tv_option1_name2);
        option2Name1 = (TextView) findViewById(R.id.tv_option2_name1);
        option2Name2 = (TextView) findViewById(R.id.tv_option2_name2);

        Intent intent = getIntent();
        // optionNum 1 loads only the left leg, through search. optionNum 2 loads both legs,
        // through getData. Any other value, including the default 0, leaves both legs null and the
        // name rows as laid out.
        int optionNum = intent.getIntExtra("optionNum", 0);
        if (optionNum == 1) {
            short market1 = intent.getShortExtra("market1", (short) 0);
            String code1 = intent.getStringExtra("code1");
            // A leg is looked up only for a positive market and a non-empty code. leftRecord is
            // set, through copyData into a new record, only when the lookup returns true.
            if (market1 > 0 && code1 != null && !code1.isEmpty()) {
                PbStockRecord stockRecord  = new PbStockRecord();
                boolean ret1 = PbHQDataManager.getInstance().getHQData_QQ().search(stockRecord, market1, code1);
                if (ret1) {
                    leftRecord = new PbStockRecord();
                    leftRecord.copyData(stockRecord);
                }
            }
            leftMmlb = intent.getStringExtra("mmlb1");
            String direction1 = "--";
            if (leftMmlb != null && leftMmlb.equals("0")) {
                direction1 = "买";
            } else if (leftMmlb != null && leftMmlb.equals("1")) {
                direction1 = "卖";
            }
            // The first name row is the direction followed by StrikeDateNoDay. Without a record
            // it keeps "--", as updateLeftName sets.
            if (leftRecord != null) {
                String strikeDate1 = PbSTD.IntToString(leftRecord.OptionRecord.StrikeDateNoDay);
                option1Name1.setText(direction1 + strikeDate1);
            }
        } else if (optionNum == 2) {
            short market1 = intent.getShortExtra("market1", (short) 0);
            String code1 = intent.getStringExtra("code1");
            if (market1 > 0 && code1 != null && !code1.isEmpty()) {
                PbStockRecord stockRecord  = new PbStockRecord();
                boolean ret1 = PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, market1, code1,false);
                if (ret1) {
                    leftRecord = new PbStockRecord();
                    leftRecord.copyData(stockRecord);
                }
            }
            leftMmlb = intent.getStringExtra("mmlb1");
            String direction1 = "--";
            if (leftMmlb != null && leftMmlb.equals("0")) {
                direction1 = "买";
            } else if (leftMmlb != null && leftMmlb.equals("1")) {
                direction1 = "卖";
            }
            // Same row text as in the single-leg case: the direction followed by PbSTD.IntToString
            // of StrikeDateNoDay.
            if (leftRecord != null) {
                String strikeDate1 = PbSTD.IntToString(leftRecord.OptionRecord.StrikeDateNoDay);
                option1Name1.setText(direction1 + strikeDate1);
            }

            // The right leg goes through the same steps using the "market2", "code2" and "mmlb2"
            // extras.
            short market2 = intent.getShortExtra("market2", (short) 0);
            String code2 = intent.getStringExtra("code2");
            if (market2 > 0 && code2 != null && !code2.isEmpty()) {
                PbStockRecord stockRecord  = new PbStockRecord();
                boolean ret2 = PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, market2, code2,false);
                if (ret2) {
                    rightRecord = new PbStockRecord();
                    rightRecord.copyData(stockRecord);
                }
            }
            rightMmlb = intent.getStringExtra("mmlb2");
            String direction2 = "--";
            if (rightMmlb != null && rightMmlb.equals("0")) {
               direction2 = "买";
            } else if (rightMmlb != null && rightMmlb.equals("1")) {
                direction2 = "卖";
            }
            // Without a right record, option2Name1 keeps its laid-out text until updateRightName
            // sets it to "--".
            if (rightRecord != null) {
                String strikeDate2 = PbSTD.IntToString(rightRecord.OptionRecord.StrikeDateNoDay);
                option2Name1.setText(direction2 + strikeDate2);
            }
        }

        // The quote panels are looked up after the intent is read. Both get
        // setSelectedEnable(true), and onClick reads getSelectePrice from each of them.
        leftFivePrice = (Pb_Ctrl_Trend_FivePrice) findViewById(R.id.pb_wudang_left_parent);
        leftFivePrice.setSelectedEnable(true);
        rightFivePrice = (Pb_Ctrl_Trend_FivePrice) findViewById(R.id.pb_wudang_right_parent);
        rightFivePrice.setSelectedEnable(true);
    }

    private void refreshViews(final ViewType viewType) {
        // Each branch also runs for ALL, so ALL redraws both quote panels and then both name rows.
        if (ViewType.LEFT == viewType || ViewType.ALL == viewType) {
            updateLeftQuote(leftRecord);
        }
        if (ViewType.RIGHT == viewType || ViewType.ALL == viewType) {
            updateRightQuote(rightRecord);
        }
        if (ViewType.TOP_LEFT == viewType || ViewType.ALL == viewType) {
            updateLeftName(leftRecord);
        }
        if (ViewType.TOP_RIGHT == viewType || ViewType.ALL == viewType) {
            updateRightName(rightRecord);
        }
    }

    /**
     * Builds the second left name row from the OptionCP text plus field 307's string. With field
     * text X, OptionCP 0 gives "购X", 1 gives "沽X" and any other value gives "--X".
     */
    private void updateLeftName(PbStockRecord record) {
        String string = "";
        if (record != null)
        {
            if (record.OptionRecord.OptionCP == 0)
            {
                string += "购";
            }
            else if (record.OptionRecord.OptionCP == 1)
            {
                string += "沽";
            }
            else
            {
                string += "--";
            }
            String strike = PbViewTools.getStringByFieldID(record, 307);
            string += strike;
            if (string.isEmpty())
            {
                string = "--";
            }
            option1Name2.setText(string);
        }
        else
        {
            // With no record, both left name rows fall back to "--", overwriting the direction
            // text that initView set.
            option1Name1.setText("--");
            option1Name2.setText("--");
        }
    }

    /**
     * Mirror of updateLeftName for option2Name1 and option2Name2, driven by the right record.
     */
    private void updateRightName(PbStockRecord record) {
        String string = "";
        if (record != null)
        {
            if (record.OptionRecord.OptionCP == 0)
            {
                string += "购";
            }
            else if (record.OptionRecord.OptionCP == 1)
            {
                string += "沽";
            }
            else
            {
                string += "--";
            }
            String strike = PbViewTools.getStringByFieldID(record, 307);
            string += strike;
            if (string.isEmpty())
            {
                string = "--";
            }
            option2Name2.setText(string);
        }
        else
        {
            option2Name1.setText("--");
            option2Name2.setText("--");
        }
    }

    private void updateRightQuote(PbStockRecord record) {
        // With no record or no HQRecord the right panel is left untouched, so whatever it showed
        // before stays visible.
        if (record == null) {
            return;
        }
        if (record.HQRecord == null) {
            return;
        }
        rightFivePrice.updateData(record);
    }

    private void updateLeftQuote(PbStockRecord record) {
        // Same guards as updateRightQuote, applied to the left panel.
        if (record == null) {
            return;
        }
        if (record.HQRecord == null) {
            return;
        }
        leftFivePrice.updateData(record);
    }

    @Override
    public void onClick(View v) {
        if (v == btnConfirm) {
            Intent intent = new Intent();
            // Only legs that exist get an extra, so the caller finds no "left" or "right" key for
            // a missing leg. The result is set before finish so that it is delivered.
            if (leftRecord != null && leftFivePrice != null)
            {
                intent.putExtra(RESULT_CODE_LEFT, leftFivePrice.getSelectePrice());
            }
            if (rightRecord != null && rightFivePrice != null)
            {
                intent.putExtra(RESULT_CODE_RIGHT, rightFivePrice.getSelectePrice());
            }
            setResult(RESULT_CODE_WUDANG, intent);
            finish();
        }
    }

    /**
     * 显示定时等待框
     */
    protected void showProgress() {
        // A dialog that is showing is closed and dropped first, so a fresh one is built. A dialog
        // that exists but is hidden is reused and shown again.
        closeProgress();

        if (null == mProgress) {
            mProgress = new Dialog(this, R.style.AlertDialogStyle);
            mProgress.setContentView(R.layout.pb_send_loading);

            TextView progressText = (TextView) mProgress.findViewById(R.id.loading_text);
            progressText.setText("请求中，请稍后......");
            //网络请求框是否能够用户关闭
            mProgress.setCancelable(true);
        }
        mProgress.show();
    }

    /**
     * 关闭显示定时等待框
     */
    protected void closeProgress() {
        // Does nothing unless the dialog is showing. After cancel and dismiss the field is
        // cleared, so the next showProgress builds a new dialog.
        if (null != mProgress && mProgress.isShowing()) {
            mProgress.cancel();
            mProgress.dismiss();
            mProgress = null;
        }
    }
}
