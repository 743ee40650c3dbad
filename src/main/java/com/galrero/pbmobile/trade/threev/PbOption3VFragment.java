/*
 * Runs an option order screen: the user picks an underlying and three strategy choices,
 * PbThreeVManager filters them into one- or two-leg results, and the user places orders for the
 * selected result. Selecting a result sets leg1Record and leg2Record. The price fields, the
 * per-leg price modes (-1 means a typed number) and the step labels all follow those two records,
 * and setInitPriceAndVolume resets them after each selection and each submit. Submitting builds a
 * PbTradeLocalRecord per leg, may confirm it in a dialog, and then sends requests directly or in
 * split batches through a single worker thread. mHandler takes quote pushes, list messages,
 * price-type picks and order replies.
 */
package com.galrero.pbmobile.trade.threev;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.trade.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.trade.threev.adapters.PbMyTargetDialogAdapter;
import com.galrero.pbmobile.trade.threev.adapters.ThreeVCeLveDialogAdapter;
import com.galrero.pbmobile.trade.threev.adapters.ThreeVOptionListAdapter;
import com.galrero.pbmobile.trade.threev.data.PbThreeVManager;
import com.galrero.pbmobile.trade.threev.data.ThreeVCeLveData;
import com.galrero.pbmobile.trade.threev.data.ThreeVResult;
import com.galrero.pbmobile.trade.threev.data.ThreeVRules;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 3V模块 期权下单页面
 *
 */
public class PbOption3VFragment extends PbBaseFragment implements View.OnClickListener {
    /**
     * Request code for ThreeVWuDangActivity started from the btn_wudang click; onActivityResult
     * matches it before reading the returned leg prices.
     */
    public static final int REQUESTCODE_WUDANG = 123;

    public View mView;
    private TextView biaoDiText;///标的显示
    private Button panShiBtn;///动态显示 盘势按钮显示
    private Button boDongBtn;///动态显示 波动按钮显示
    private Button shiJianBtn;///动态显示 时间按钮显示
    private View fokOrder1;///第1腿FOK标识
    private View fokOrder2;///第2腿FOK标识
    private TextView orderText1;///第1腿价格类型显示
    private TextView orderText2;///第2腿价格类型显示
    private Button xiaDanBtn;///确认下单

    private TextView noResultText;///无期权策略提示
    private TextView helpText;///帮助按钮
    private View biaoDiView;///标底选择按钮

    private Pb3vBottomListPop bottomListPop;///底部弹窗 标底/盘势/波动/时间
    private PbMyTargetDialogAdapter targetAdapter;///标底列表适配器

    private ThreeVCeLveDialogAdapter celveAdapter;///策略列表适配器
    /**
     * Shared by all three strategy popups: each click refills it, and the matching callback reads
     * the chosen item from it by index, so only the last opened list is valid.
     */
    private ArrayList<ThreeVCeLveData> celveList;///策略列表

    private ListView optionListView;///列表控件
    /**
     * Filled in place by doSearch3VOptions; the list adapter holds the same instance, so clearing
     * and refilling it is enough before notifyDataSetChanged.
     */
    private ArrayList<ThreeVResult> resultList;///系统筛选的模拟组合/单腿的列表
    private ThreeVOptionListAdapter optionAdapter;///期权列表适配器

    /**
     * Result currently selected in the list, or null. Its optionList and mmlbList are read at
     * index 0 for leg 1 and index 1 for leg 2 throughout the page.
     */
    private ThreeVResult optionResult;///期权结果封装类（单腿&组合通用）

    /**
     * Replaced by selectOptionByIndex. Quote pushes fill these objects in place, while
     * updateOptionData swaps in new copies. Most controls return early when the leg they need is
     * null.
     */
    private PbStockRecord leg1Record;///组合中的第1条腿（单腿期权时，也仅用此腿）
    private PbStockRecord leg2Record;///组合中的第2条腿

    /**
     * Underlying chosen through the bottom list; setWhenSelectANewBiaoDi keeps the previous value
     * when the chosen index is past the list end.
     */
    private PbCodeInfo targetCodeInfo;
    /**
     * The three strategy choices. doSearch3VOptions runs only when all of them and targetCodeInfo
     * are set, and panShiCeLve and boDongCeLve start null, so no search happens until both are
     * picked.
     */
    private ThreeVCeLveData panShiCeLve;
    private ThreeVCeLveData boDongCeLve;
    private ThreeVCeLveData shiJianCeLve;

    /**
     * Values read from field "280" of the rows matched in refreshPricesFromTrade; reset to 0 each
     * time that method runs.
     */
    private float leg1Value;
    private float leg2Value;

    /**
     * Price mode per leg. -1 means the field holds a typed number; other values come from the
     * SH/SZ mode tables, the keyboard presets (0, 1, 2) or 超一 (100 to 102). getPriceTextForRecord,
     * describeOrderPrice and getSubmitTypeChar all branch on these values.
     */
    private int priceMode1;
    private int priceMode2;

    /**
     * Mirror of beiDuiCheck, written by beiDuiListener and cleared by the selection and reset
     * paths; buildTradeRecord reads it to set mBDFlag and the price suffix.
     */
    private boolean beiDuiChecked = false;///是否选择备兑
    private LinearLayout priceRow2;///组合腿2对应的委托价格所在的View
    private EditText priceEdit1;
    private EditText priceEdit2;

    private LinearLayout addOneLayout;///委托价格加一
    private LinearLayout deleteOneLayout;///委托价格减一
    private TextView addOnePriceText;///加一的最小变动价位
    private TextView deleteOnePriceText;///减一的最小变动价位

    private LinearLayout addOneLayout1;///委托价格加一组合腿2
    private LinearLayout deleteOneLayout1;///委托价格减一组合腿2
    private TextView addOnePriceText1;///加一的最小变动价位组合腿2
    private TextView deleteOnePriceText1;///减一的最小变动价位组合腿2

    private LinearLayout numAddLayout;
    private LinearLayout numDelLayout;
    private TextView numAddText;
    private TextView numDelText;
    private EditText countEdit;

    /**
     * Step used by the +/- price buttons and the 超一 modes. refreshPricesFromTrade resets it to
     * 0.0001 and then takes it from field "245" of a matched row.
     */
    private float priceStep = 0.0001f;///默认最小变动价位
    /**
     * Amount each count +/- press adds or removes, and the count shown after every reset; loaded
     * from the DefaultOrderCount_GJS preference in initView.
     */
    private int orderCount = 1;///默认合约数量
    private int priceDecimal = 4;///小数位数

    private Dialog progressDialog;
    public PbAlertDialog m3VAlertDialog;
    private PbAlertDialog errorAlertDialog;///错误提示弹窗

    /**
     * Set in initView; updateHQView returns at once before it is true.
     */
    private boolean viewInited = false;
    public PbQQCodePriceKeyBoard mPrice1Keyboard;///价格键盘
    public PbQQCodePriceKeyBoard mPrice2Keyboard;///价格键盘
    private PbQHOrderCountKeyBoard countKeyboard;///数量键盘

    public PbAlertDialog mWTConfirmDialog;

    /**
     * Largest quantity per request, read from DEFAULT_CHAIDAN_NUM_QQ; 0 sends each leg's whole
     * quantity in one request.
     */
    private int splitNum;///拆单数量
    /**
     * Decides whether setPriceEditContent1/2 look the text up in the SZ or SH tables; set from a
     * leg's MarketID when its price field is touched.
     */
    private int marketType = MARKET_TYPE_SH;//合约种类
    private final static int MARKET_TYPE_SH = 2;//上海
    private final static int MARKET_TYPE_SZ = 3;//深圳

    private PbModuleObject hqModule;
    private PbModuleObject tradeModule;

    private PbQqSJPopWindow pricePopWindow;
    /**
     * Leg the price-type popup was opened for, 0 or 1; applyPriceMessage writes the picked type to
     * that leg only.
     */
    private int priceTarget;
    /**
     * Request codes of orders still waiting for a reply, stored as key = value. The 1000 message
     * removes entries, and "委托已发送" is shown only when the array becomes empty and no split
     * batch is still to be sent.
     */
    public SparseIntArray mWTRequestCodeArray = new SparseIntArray();
    /**
     * Split batches not yet sent; like mWTRequestCodeArray, used on the main thread only.
     */
    private int unsentBatches;

    /**
     * 初始化界面
     * */
    @Override
    public View initView() {
        // Runs the permission check with the notice text. Result 1 stores PREF_KEY_3v_NOTIFY as
        // true, and any other result closes the hosting activity.
        Pb3vUtils.check3vPermission(mActivity, result -> {
            if (1 == result) {
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "PREF_KEY_3v_NOTIFY", true);
            } else {
                mActivity.finish();
            }
        }, "    \u671f\u67433V\u662f\u4f9d\u636e\u671f\u6743\u57fa\u7840\u7406\u8bba\uff0c\u9488\u5bf9\u5ba2\u6237\u8bbe\u5b9a\u7684\u4ea4\u6613\u73af\u5883\uff0c\u8f85\u52a9\u5ba2\u6237\u8fdb\u884c\u671f\u6743\u5408\u7ea6\u7b5b\u9009\uff0c\u4ee5\u5b9e\u73b0\u5176\u4ea4\u6613\u7b56\u7565\u3002\n    \u671f\u67433V\u4ec5\u4e3a\u8f85\u52a9\u4ea4\u6613\u5de5\u5177\uff0c\u5ba2\u6237\u901a\u8fc7\u5bf9\u5e02\u573a\u884c\u60c5\u3001\u6ce2\u52a8\u5e45\u5ea6\u7684\u5224\u65ad\u8fdb\u884c\u4ea4\u6613\u73af\u5883\u53c2\u6570\u8bbe\u7f6e\uff0c\u671f\u67433V\u6839\u636e\u671f\u6743\u57fa\u7840\u7406\u8bba\u7684\u5ba2\u89c2\u903b\u8f91\u4e3a\u5ba2\u6237\u7b5b\u9009\u671f\u6743\u5408\u7ea6\u7ec4\u5408\u3002\u5ba2\u6237\u81ea\u884c\u51b3\u5b9a\u662f\u5426\u9009\u62e9\u5217\u51fa\u7684\u671f\u6743\u5408\u7ea6\u6216\u5408\u7ea6\u7ec4\u5408\u8fdb\u884c\u4ea4\u6613\u3002\u671f\u67433V\u4e0d\u80fd\u4ee3\u66ff\u5ba2\u6237\u51b3\u7b56\u548c\u4e0b\u5355\u3002\n    \u56e0\u671f\u6743\u5408\u7ea6\u4ef7\u683c\u53d7\u5230\u4f17\u591a\u56e0\u7d20\u5f71\u54cd\uff0c\u4ea4\u6613\u73af\u5883\u53c2\u6570\u8bbe\u7f6e\u6b63\u786e\u5e76\u65e0\u6cd5\u4fdd\u8bc1\u5ba2\u6237\u5728\u4ea4\u6613\u4e86\u7ed3\u65f6\u76c8\u5229\u3002\u57fa\u4e8e\u671f\u67433V\u529f\u80fd\u7406\u8bba\u4f9d\u636e\u7684\u5ba2\u89c2\u6027\uff0c\u5ba2\u6237\u5728\u4f7f\u7528\u6b64\u529f\u80fd\u4ea4\u6613\u8fc7\u7a0b\u4e2d\u6240\u4ea7\u751f\u7684\u76c8\u5229\u4e0e\u4e8f\u635f\u5747\u4e0e\u529f\u80fd\u6a21\u5757\u5f00\u53d1\u8005\u65e0\u5173\u3002\n    \u6a21\u62df\u6d4b\u8bd5\u529f\u80fd\u4ea7\u751f\u7684\u76c8\u4e8f\u7ed3\u679c\uff0c\u4ec5\u4f9b\u5ba2\u6237\u51b3\u7b56\u53c2\u8003\u3002\u56e0\u5b58\u5728\u5e02\u573a\u53c2\u6570\u53d8\u5316\u7684\u4e0d\u786e\u5b9a\u6027\uff0c\u5ba2\u6237\u5373\u4f7f\u4f7f\u7528\u76f8\u540c\u7684\u7b56\u7565\uff0c\u5728\u6a21\u62df\u6d4b\u8bd5\u73af\u5883\u4e0e\u5b9e\u76d8\u73af\u5883\u4ecd\u53ef\u80fd\u4ea7\u751f\u4e0d\u540c\u7684\u76c8\u4e8f\u7ed3\u679c\u3002\n\n    \u672c\u4eba/\u5355\u4f4d\u5df2\u4ed4\u7ec6\u9605\u8bfb\u5e76\u5b8c\u5168\u4e86\u89e3\u4e0a\u8ff0\u201c3V\u6a21\u5757\u98ce\u9669\u63d0\u793a\u201d\u7684\u5185\u5bb9\u548c\u542b\u4e49\uff0c\u7406\u89e3\u6240\u63ed\u793a\u7684\u98ce\u9669\uff0c\u5e76\u81ea\u613f\u627f\u62c5\u4f7f\u7528\u6b64\u529f\u80fd\u4ea7\u751f\u7684\u76f8\u5173\u98ce\u9669\u3002");
        mPagerId = PbUIPageDef.PBPAGE_ID_TRADE_OPTION_3V;
        mBaseHandler = mHandler;
        mView = View.inflate(mActivity, R.layout.pb_3v_fragment, null);


        // One confirmation dialog is built here and reused; submitEntrustOrder dismisses and
        // clears it before filling it for each order.
        mWTConfirmDialog = new PbAlertDialog(mActivity).builder();
        viewInited = true;


        biaoDiText = (TextView) mView.findViewById(R.id.tv_biaodi);
        panShiBtn = (Button) mView.findViewById(R.id.btn_panshi);
        panShiBtn.setOnClickListener(this);

        boDongBtn = (Button) mView.findViewById(R.id.btn_bodong);
        boDongBtn.setOnClickListener(this);

        shiJianBtn = (Button) mView.findViewById(R.id.btn_shijian);
        shiJianBtn.setOnClickListener(this);

        fokOrder1 = mView.findViewById(R.id.order_fok);
        fokOrder1.setVisibility(View.GONE);
        fokOrder2 = mView.findViewById(R.id.order_fok1);
        fokOrder2.setVisibility(View.GONE);
        orderText1 = (TextView) mView.findViewById(R.id.tv_maimailx1);
        orderText2 = (TextView) mView.findViewById(R.id.tv_maimailx2);

        noResultText = (TextView) mView.findViewById(R.id.tv_3v_no_result);
        helpText = (TextView) mView.findViewById(R.id.tv_3v_help);
        helpText.setOnClickListener(this);

        biaoDiView = mView.findViewById(R.id.tv_biaodi);
        biaoDiView.setOnClickListener(this);
        xiaDanBtn = (Button) mView.findViewById(R.id.btn_xiadan);
        xiaDanBtn.setOnClickListener(this);
        mView.findViewById(R.id.pb_jy_qq_price_type1).setOnClickListener(this);
        mView.findViewById(R.id.pb_jy_qq_price_type).setOnClickListener(this);

        mView.findViewById(R.id.btn_wudang).setOnClickListener(this);

        // The 备兑 box shows only when PbGlobalData enables it, and it starts disabled and
        // unchecked. Selection code enables it only for a leg with mmlb "1" on an OptionCP 0
        // contract.
        beiDuiCheck = (CheckBox) mView.findViewById(R.id.cb_beidui);
        if (!PbGlobalData.getInstance().get3vBeiDuiEnabled()) {
            beiDuiCheck.setVisibility(View.GONE);
        } else {
            beiDuiCheck.setVisibility(View.VISIBLE);
        }

        beiDuiCheck.setEnabled(false);
        beiDuiCheck.setChecked(false);
        beiDuiCheck.setOnCheckedChangeListener(beiDuiListener);

        priceRow2 = (LinearLayout) mView.findViewById(R.id.pb_3v_ll_price_row2);
        priceEdit1 = (EditText) mView.findViewById(R.id.edit_add_cut);
        // TYPE_NULL keeps the system keyboard away, so only the custom price keyboard edits this
        // field.
        priceEdit1.setInputType(InputType.TYPE_NULL);
        // Opens the leg 1 price keyboard on finger up, but only when a result with at least one
        // option and leg1Record exist. Returning false keeps normal touch handling, such as focus,
        // which getFocusedPriceEdit relies on.
        priceEdit1.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (optionResult == null || optionResult.optionList.size() <= 0) {
                    return false;
                }
                if (leg1Record == null) {
                    return false;
                }
                // Sets marketType from leg 1 so later price-type lookups use the matching table.
                updateBottomMarketType();
                priceEdit1.setInputType(InputType.TYPE_NULL);
                hideSoftInputMethod(priceEdit1);
                // The keyboard is created once and re-bound to the field on later touches.
                if (null == mPrice1Keyboard) {
                    mPrice1Keyboard = new PbQQCodePriceKeyBoard(mActivity, false, priceKeyListener, priceEdit1);
                } else {
                    mPrice1Keyboard.ResetKeyboard(priceEdit1);
                }
                // Scrolls the page up first if the keyboard would cover the field.
                adjustScrollForPopup(mPrice1Keyboard, priceEdit1, mView);
                mPrice1Keyboard.showAtLocation((View) mView.findViewById(R.id.main_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            return false;
        });

        priceEdit2 = (EditText) mView.findViewById(R.id.edit_add_cut1);
        priceEdit2.setInputType(InputType.TYPE_NULL);
        // Same as leg 1, but it needs a result with two options and leg2Record, and marketType
        // comes from leg 2's MarketID: 1021 or 1091 gives SZ, anything else SH.
        priceEdit2.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (optionResult == null || optionResult.optionList.size() < 2) {
                    return false;
                }
                if (leg2Record == null) {
                    return false;
                }
                if (leg2Record.HQRecord.MarketID == 1021 || leg2Record.HQRecord.MarketID == 1091) {
                    marketType = MARKET_TYPE_SZ;
                } else {
                    marketType = MARKET_TYPE_SH;
                }
                priceEdit2.setInputType(InputType.TYPE_NULL);
                hideSoftInputMethod(priceEdit2);
                if (null == mPrice2Keyboard) {
                    mPrice2Keyboard = new PbQQCodePriceKeyBoard(mActivity, false, priceKeyListener, priceEdit2);
                } else {
                    mPrice2Keyboard.ResetKeyboard(priceEdit2);
                }
                adjustScrollForPopup(mPrice2Keyboard, priceEdit2, mView);
                mPrice2Keyboard.showAtLocation((View) mView.findViewById(R.id.main_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            return false;
        });
        countEdit = (EditText) mView.findViewById(R.id.edit_num);
        countEdit.setInputType(InputType.TYPE_NULL);
        // Opens the count keyboard. Unlike the price fields, the null checks run before the
        // ACTION_UP test, so any event with no leg returns false at once.
        countEdit.setOnTouchListener((v, event) -> {
            if (optionResult == null || optionResult.optionList.size() <= 0) {
                return false;
            }
            if (leg1Record == null) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                hideSoftInputMethod(countEdit);
                if (null == countKeyboard) {
                    countKeyboard = new PbQHOrderCountKeyBoard("6", mActivity, countKeyListener, countEdit);
                    countKeyboard.setOutsideTouchable(true);
                    countKeyboard.setFocusable(false);
                } else {
                    countKeyboard.updateInput(countEdit);
                }

                adjustScrollForPopup(countKeyboard, countEdit, mView);
                countKeyboard.showAtLocation((View) mView.findViewById(R.id.main_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            return false;
        });

        //以下是加减一价格的初始化处理
        setPriceEditContent1("");
        setPriceEditContent2("");
        deleteOneLayout = (LinearLayout) mView.findViewById(R.id.llayout_delete_one);
        addOneLayout = (LinearLayout) mView.findViewById(R.id.llayout_add_one);
        deleteOnePriceText = (TextView) mView.findViewById(R.id.delete_one_price);
        addOnePriceText = (TextView) mView.findViewById(R.id.add_one_price);

        deleteOneLayout1 = (LinearLayout) mView.findViewById(R.id.llayout_delete_one1);
        addOneLayout1 = (LinearLayout) mView.findViewById(R.id.llayout_add_one1);
        deleteOnePriceText1 = (TextView) mView.findViewById(R.id.delete_one_price1);
        addOnePriceText1 = (TextView) mView.findViewById(R.id.add_one_price1);

        numDelLayout = (LinearLayout) mView.findViewById(R.id.llayout_num_del);
        numAddLayout = (LinearLayout) mView.findViewById(R.id.llayout_num_add);
        numDelText = (TextView) mView.findViewById(R.id.tv_num_del);
        numAddText = (TextView) mView.findViewById(R.id.tv_num_add);

        deleteOneLayout.setOnClickListener(this);
        addOneLayout.setOnClickListener(this);

        deleteOneLayout1.setOnClickListener(this);
        addOneLayout1.setOnClickListener(this);
        numDelLayout.setOnClickListener(this);
        numAddLayout.setOnClickListener(this);

        //以下是列表初始化处理
        initOptionListView();
        //初始化3V数据
        PbThreeVManager.getInstance().parse3VPolicyXml(mActivity);
        PbThreeVManager.getInstance().analysePanshiAndBodong();
        // Module handles are looked up once; hqModule is what requestHqPush subscribes through.
        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
        // Default count step and split size come from preferences, falling back to 1 and 0 (no
        // split).
        orderCount = Pb3vUtils.readSpInt("DefaultOrderCount_GJS", 1);
        splitNum = Pb3vUtils.readSpInt("DEFAULT_CHAIDAN_NUM_QQ", 0);
        // Picks the first underlying. Because panShiCeLve and boDongCeLve are still null, the
        // search inside returns early and the list stays empty until both are chosen.
        setWhenSelectANewBiaoDi(0);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers as the trade data handler and re-subscribes the legs only while visible;
        // onHiddenChanged does the same when the page is shown again.
        if (!isHidden()) {
            PbJYDataManager.getInstance().setHandler(mHandler);
            requestHqPush();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        // Same registration as onResume, done only when the page becomes visible.
        if (!hidden) {
            PbJYDataManager.getInstance().setHandler(mHandler);
            requestHqPush();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * MarketID 1021 or 1091 selects MARKET_TYPE_SZ, and any other value selects MARKET_TYPE_SH.
     * leg1Record must be non-null.
     */
    private void updateBottomMarketType() {
        if (leg1Record.HQRecord.MarketID == 1021 || leg1Record.HQRecord.MarketID == 1091) {
            marketType = MARKET_TYPE_SZ;
        } else {
            marketType = MARKET_TYPE_SH;
        }
    }

    /**
     * 刷新期权行情数据
     * */
    public void updateAllData() {
        // Passes false, so besides refreshing quotes it reloads the price steps and clears the 备兑
        // choice.
        updateOptionData(false);
    }

    /**
     * Loads each leg into a new record and replaces the field only when getData returns true, so a
     * failed lookup keeps the old data. With isRefresh false it also reloads the step values and
     * clears 备兑. submitEntrustOrder passes true so the 备兑 choice survives.
     */
    public void updateOptionData(boolean isRefresh) {
        if (leg1Record != null) {
            PbStockRecord freshRecord = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_QQ().getData(freshRecord,
                    leg1Record.MarketID, leg1Record.ContractID, false)) {
                leg1Record = freshRecord;
            }
        }
        if (leg2Record != null) {
            PbStockRecord freshRecord = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_QQ().getData(freshRecord,
                    leg2Record.MarketID, leg2Record.ContractID, false)) {
                leg2Record = freshRecord;
            }
        }
        if (!isRefresh) {
            refreshPricesFromTrade();
            beiDuiChecked = false;
            beiDuiCheck.setChecked(false);
        }
    }

    /**
     * 刷新界面
     */
    public void updateAllView() {
        updateHQView("", true);
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInputMethod(EditText et) {
        // Hides the soft keyboard for the field's window only when the input method reports itself
        // active.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The adapter shares resultList and is given mHandler; messages 215 and 216 in mHandler select
     * a row or open Pb3vFenxiActivity.
     */
    private void initOptionListView() {
        optionListView = (ListView) mView.findViewById(R.id.listview_celve);
        resultList = new ArrayList<>();

        optionAdapter = new ThreeVOptionListAdapter(mActivity, resultList, mHandler);
        optionListView.setAdapter(optionAdapter);

        // resultList was just created empty, so at this point the no-result text is shown and the
        // list hidden.
        if (resultList.size() > 0) {
            noResultText.setVisibility(View.GONE);
            optionListView.setVisibility(View.VISIBLE);
        } else {
            noResultText.setVisibility(View.VISIBLE);
            optionListView.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新界面显示。
     *
     * @param strGDZH
     */
    public void updateHQView(String strGDZH, boolean isRefresh) {
        if (!viewInited) {
            return;
        }
        // Enables the 备兑 box when any leg has mmlb "1" and OptionCP 0, restoring the saved
        // beiDuiChecked; otherwise the box and the flag are cleared. priceDecimal is taken from
        // the first leg.
        if (optionResult != null && optionResult.optionList.size() > 0) {
            boolean showing = false;
            for (int i = 0; i < optionResult.optionList.size(); i++) {
                PbStockRecord stockRecord = optionResult.optionList.get(0);
                priceDecimal = stockRecord.PriceDecimal;

                if (optionResult.mmlbList.get(i).equals("1") && (optionResult.optionList.get(i).OptionRecord.OptionCP == 0)) {
                    showing = true;
                    break;
                }
            }
            if (showing) {
                beiDuiCheck.setEnabled(true);
                beiDuiCheck.setChecked(beiDuiChecked);
            } else {
                beiDuiCheck.setEnabled(false);
                beiDuiCheck.setChecked(false);
                beiDuiChecked = false;
            }
        } else {
            beiDuiCheck.setEnabled(false);
            beiDuiCheck.setChecked(false);
            beiDuiChecked = false;
        }
        // Resets both prices and the count, then writes orderCount into both step labels.
        setInitPriceAndVolume();
        numAddText.setText(PbSTD.IntToString(orderCount));
        numDelText.setText(PbSTD.IntToString(orderCount));
    }

    /**
     * 重置备兑选择状态
     */
    public void setInitBDStatus() {
        if (beiDuiChecked) {
            beiDuiCheck.setChecked(false);
            beiDuiChecked = false;
        }
    }

    /**
     * 重置价格数量
     */
    public void setInitPriceAndVolume() {
        // With no result both price rows show and both fields are blanked. With a result, leg 1
        // gets the first SH price type, and leg 2 gets the same only if it exists; otherwise its
        // row is hidden but keeps its space. The count shows "--" without legs, and the step texts
        // are reloaded last.
        if (optionResult == null) {
            priceRow2.setVisibility(View.VISIBLE);
            setPriceEditContent1("");
            setPriceEditContent2("");
        } else {
            setPriceEditContent1(PbQqSJPopWindow.sKjbjTypesSH[0]);
            if (leg2Record == null) {
                priceRow2.setVisibility(View.INVISIBLE);
                setPriceEditContent2("");
            } else {
                priceRow2.setVisibility(View.VISIBLE);
                setPriceEditContent2(PbQqSJPopWindow.sKjbjTypesSH[0]);
            }
        }
        if (leg1Record == null && leg2Record == null) {
            countEdit.setText("--");
        } else {
            countEdit.setText(String.valueOf(orderCount));
        }
        refreshPricesFromTrade();
    }

    /**
     * 设置第一条腿对应的委托价格
     *
     * @param content
     */
    public void setPriceEditContent1(String content) {
        // Looks the text up in the SZ or SH type list by marketType. A negative IsHave result
        // counts as no match, and any other result indexes the matching mode table. Empty or
        // unmatched text, such as a typed number, gives mode -1. The field shows "--" whenever leg
        // 1 is missing.
        if (marketType == MARKET_TYPE_SZ) {
            int priceMode = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSZ, content);
            if (content.isEmpty() || priceMode < 0) {
                priceMode1 = -1;
            } else {
                priceMode1 = PbQqSJPopWindow.sKjbjModeSZ[priceMode];
            }
        } else {
            int priceMode = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSH, content);
            if (content.isEmpty() || priceMode < 0) {
                priceMode1 = -1;
            } else {
                priceMode1 = PbQqSJPopWindow.sKjbjModeSH[priceMode];
            }
        }
        if (leg1Record == null) {
            priceEdit1.setText("--");
        } else {
            priceEdit1.setText(content);
        }

    }

    /**
     * 设置第二条腿的委托价格
     *
     * @param content
     */
    public void setPriceEditContent2(String content) {
        // Same lookup as setPriceEditContent1, for leg 2 and priceMode2.
        if (marketType == MARKET_TYPE_SZ) {
            int priceMode = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSZ, content);
            if (content.isEmpty() || priceMode < 0) {
                priceMode2 = -1;
            } else {
                priceMode2 = PbQqSJPopWindow.sKjbjModeSZ[priceMode];
            }
        } else {
            int priceMode = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSH, content);
            if (content.isEmpty() || priceMode < 0) {
                priceMode2 = -1;
            } else {
                priceMode2 = PbQqSJPopWindow.sKjbjModeSH[priceMode];
            }

        }
        if (leg2Record == null) {
            priceEdit2.setText("--");
        } else {
            priceEdit2.setText(content);
        }
    }

    /**
     * 某条腿的实际委托价格获取。
     *
     * @param curRecord
     * @param buyOrSell
     * @return
     */
    private String getPriceTextForRecord(PbStockRecord curRecord, char buyOrSell) {
        // The leg is picked by identity with leg1Record, and any other record uses leg 2's mode
        // and field. Mode -1 returns the typed text unchanged. Other modes read the leg's quote
        // fields through PbViewTools.getStringByFieldID, and an unknown mode returns an empty
        // string.
        String price = "";
        int priceMode;
        EditText priceEdit;
        if (curRecord == leg1Record) {
            priceMode = priceMode1;
            priceEdit = priceEdit1;
        } else {
            priceMode = priceMode2;
            priceEdit = priceEdit2;
        }

        if (priceMode != -1) {
            switch (priceMode) {
                // Mode 0 reads field 72 when buyOrSell is '1' and field 73 otherwise. Mode 2 is
                // the reverse. Modes 1 and 6105 read field 5 for both sides.
                case 0:
                    if (buyOrSell == '1') {
                        price = PbViewTools.getStringByFieldID(curRecord, 72);
                    } else {
                        price = PbViewTools.getStringByFieldID(curRecord, 73);
                    }
                    break;
                case 1:
                case 6105:
                    price = PbViewTools.getStringByFieldID(curRecord, 5);
                    break;
                case 2:
                    if (buyOrSell == '1') {
                        price = PbViewTools.getStringByFieldID(curRecord, 73);
                    } else {
                        price = PbViewTools.getStringByFieldID(curRecord, 72);
                    }
                    break;
                // Modes 3 and 4 read fields 70 and 71 whatever the side.
                case 3:
                    price = PbViewTools.getStringByFieldID(curRecord, 70);
                    break;
                case 4:
                    price = PbViewTools.getStringByFieldID(curRecord, 71);
                    break;
                // Modes 100 to 102 are modes 0, 1 and 2 plus the keyboard's 超一 offset of 100. They
                // read the same fields and then move the price one priceStep with getPriceByStep,
                // using flag false for '1' and true otherwise. A missing, empty or "----" quote
                // gives "0" instead.
                case 100:
                    if (buyOrSell == '1') {
                        price = PbViewTools.getStringByFieldID(curRecord, 72);
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            price = "0";
                        } else {
                            price = PbViewTools.getPriceByStep(price, priceStep, false, priceDecimal);
                        }
                    } else {
                        price = PbViewTools.getStringByFieldID(curRecord, 73);
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            price = "0";
                        } else {
                            price = PbViewTools.getPriceByStep(price, priceStep, true, priceDecimal);
                        }
                    }
                    break;
                case 101:
                    if (buyOrSell == '1') {
                        price = PbViewTools.getStringByFieldID(curRecord, 5);
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            price = "0";
                        } else {
                            price = PbViewTools.getPriceByStep(price, priceStep, false, priceDecimal);
                        }
                    } else {
                        price = PbViewTools.getStringByFieldID(curRecord, 5);
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            price = "0";
                        } else {
                            price = PbViewTools.getPriceByStep(price, priceStep, true, priceDecimal);
                        }
                    }
                    break;
                case 102:
                    if (buyOrSell == '1') {
                        price = PbViewTools.getStringByFieldID(curRecord, 73);
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            price = "0";
                        } else {
                            price = PbViewTools.getPriceByStep(price, priceStep, false, priceDecimal);
                        }
                    } else {
                        price = PbViewTools.getStringByFieldID(curRecord, 72);
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            price = "0";
                        } else {
                            price = PbViewTools.getPriceByStep(price, priceStep, true, priceDecimal);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            price = priceEdit.getText().toString();
        }
        return price;
    }

    /**
     * 刷新默认的价格步长
     * 同时刷新加一，减一的步长显示
     */
    private void refreshPricesFromTrade() {
        // Values and step are reset first. With no result, no trade data or an empty table they
        // stay at 0 and 0.0001, and the step labels keep their old text.
        leg1Value = 0;
        leg2Value = 0;
        priceStep = 0.0001f;
        if (optionResult != null) {
            if (optionResult.optionList.size() <= 0) {
                return;
            }
        } else {
            return;
        }
        //从交易数据的可交易期权列表中获取
        String strTradeMarket1 = "";
        String strTradeMarket2 = "";
        if (leg1Record != null) {
            strTradeMarket1 = PbTradeData.GetTradeMarketFromHQMarket(leg1Record.HQRecord.MarketID, leg1Record.GroupFlag);
        }
        if (leg2Record != null) {
            strTradeMarket2 = PbTradeData.GetTradeMarketFromHQMarket(leg2Record.HQRecord.MarketID, leg2Record.GroupFlag);
        }

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        JSONObject dealedList = tradeData.GetStepOptionDealedList();
        JSONArray tableArray = (JSONArray) dealedList.get("data");
        boolean flag1 = false;
        boolean flag2 = false;
        int count = tableArray.size();
        if (count <= 0) {
            return;
        }
        // Scans the rows for each present leg: field "63" must equal its ContractID and field "54"
        // its trade market. A matched leg takes field "280" as its value and field "245" as
        // priceStep, which is shown in that leg's +/- labels.
        for (int i = 0; i < tableArray.size(); i++) {
            JSONObject dataObj = (JSONObject) tableArray.get(i);
            String marketID = dataObj.getAsString("54");
            String contractID = dataObj.getAsString("63");
            if (!flag1 && leg1Record != null && contractID.equalsIgnoreCase(leg1Record.ContractID) && marketID.equalsIgnoreCase(strTradeMarket1)) {
                String strKCKMR = dataObj.getAsString("280");
                leg1Value = PbSTD.StringToValue(strKCKMR);
                String strDqmrbl = dataObj.getAsString("245");//当前最小变动价位
                priceStep = PbSTD.StringToValue(strDqmrbl);
                // Builds a format such as "%.4f" for priceDecimal 4, so a step of 0.0001 shows as
                // "0.0001".
                String format = String.format("%%.%df", priceDecimal);
                deleteOnePriceText.setText(String.format(format, priceStep));
                addOnePriceText.setText(String.format(format, priceStep));
                PbLog.d("3v策略选择后,可交易列表查到==", "当前策略1的最小变动价位为:" + priceStep);
                flag1 = true;
            }
            if (!flag2 && leg2Record != null && contractID.equalsIgnoreCase(leg2Record.ContractID) && marketID.equalsIgnoreCase(strTradeMarket2)) {
                String strKCKMR = dataObj.getAsString("280");
                leg2Value = PbSTD.StringToValue(strKCKMR);
                String strDqmrbl = dataObj.getAsString("245");//当前最小变动价位
                priceStep = PbSTD.StringToValue(strDqmrbl);
                String format = String.format("%%.%df", priceDecimal);
                deleteOnePriceText1.setText(String.format(format, priceStep));
                addOnePriceText1.setText(String.format(format, priceStep));
                PbLog.d("3v策略选择后,可交易列表查到==", "当前策略2的最小变动价位为:" + priceStep);
                flag2 = true;
            }
            // Keeps scanning while a present leg is still unmatched; once every present leg is
            // matched, the loop stops.
            if (!flag1 && leg1Record != null) {
                continue;
            }
            if (!flag2 && leg2Record != null) {
                continue;
            }
            break;
        }
    }

    /**
     * 获取当正在编辑价格的输入框焦点
     *
     * @return 价格EditText
     */
    @NonNull
    private EditText getFocusedPriceEdit() {
        // Checks the price fields before the count field. When none has focus, a new unattached
        // EditText is returned, so callers need no null check and their writes show nowhere.
        if (priceEdit1 != null && priceEdit1.isFocused()) {
            return priceEdit1;
        } else if (priceEdit2 != null && priceEdit2.isFocused()) {
            return priceEdit2;
        } else if (countEdit != null && countEdit.isFocused()) {
            return countEdit;
        }
        return new EditText(mActivity);
    }

    /**
     * 获取当前正在显示，且正在编辑价格的键盘
     *
     * @return 键盘
     */
    @NonNull
    private PbQQCodePriceKeyBoard getActiveKeyboard() {
        // Starts from mPrice1Keyboard; mPrice2Keyboard is returned only when priceEdit2 has focus
        // and that keyboard is showing.
        PbQQCodePriceKeyBoard board = mPrice1Keyboard;
        if (priceEdit1 != null && priceEdit1 == getFocusedPriceEdit()) {
            if (mPrice1Keyboard != null && mPrice1Keyboard.isShowing()) {
                board = mPrice1Keyboard;
            }
        } else if (priceEdit2 != null && priceEdit2 == getFocusedPriceEdit()) {
            if (mPrice2Keyboard != null && mPrice2Keyboard.isShowing()) {
                board = mPrice2Keyboard;
            }
        }
        return board;
    }

    /**
     * Mode of the focused price field; falls back to priceMode1 when the count field or nothing
     * has focus.
     */
    private int getFocusedPriceMode() {
        if (getFocusedPriceEdit() == priceEdit1) {
            return priceMode1;
        } else if (getFocusedPriceEdit() == priceEdit2) {
            return priceMode2;
        } else {
            return priceMode1;
        }
    }

    /**
     * Changes nothing when neither price field has focus.
     */
    private void setFocusedPriceMode(int priceMode) {
        if (getFocusedPriceEdit() == priceEdit1) {
            priceMode1 = priceMode;
        } else if (getFocusedPriceEdit() == priceEdit2) {
            priceMode2 = priceMode;
        }
    }


    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // Opens the help URL from PbGlobalData with an ACTION_VIEW intent in a new task.
        if (id == R.id.tv_3v_help) {
            Uri iClauseUri = Uri.parse(PbGlobalData.getInstance().get3vHelpUrl());
            Intent iClauseIntent = new Intent(Intent.ACTION_VIEW, iClauseUri);
            iClauseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(iClauseIntent);
        } else if (v.getId() == R.id.btn_wudang) {
            if (leg1Record == null && leg2Record == null) {
                return;
            }
            int optionNum = 0;
            Intent intent = new Intent();
            if (leg1Record != null) {
                optionNum++;
                intent.putExtra("mmlb1", optionResult.mmlbList.get(0));
                intent.putExtra("market1", leg1Record.MarketID);
                intent.putExtra("code1", leg1Record.ContractID);
            }
            if (leg2Record != null) {
                optionNum++;
                intent.putExtra("mmlb2", optionResult.mmlbList.get(1));
                intent.putExtra("market2", leg2Record.MarketID);
                intent.putExtra("code2", leg2Record.ContractID);
            }
            intent.putExtra("optionNum", optionNum);
            intent.setClass(mActivity, ThreeVWuDangActivity.class);
            startActivityForResult(intent, REQUESTCODE_WUDANG);

        } else if (v.getId() == R.id.btn_xiadan) {

            submitEntrustOrder();

        } else if (id == R.id.tv_biaodi) {
            // A new bottom popup and adapter are built on every click; picking an item goes to
            // targetCallback.
            bottomListPop = new Pb3vBottomListPop(mActivity);
            targetAdapter = new PbMyTargetDialogAdapter(mActivity, getBiaoDiList());
            bottomListPop.setContent(targetAdapter, "标的选择");
            bottomListPop.setDialogCallback(targetCallback);
            bottomListPop.showAtLocation(mView, Gravity.BOTTOM, 0, 0);

        } else if (id == R.id.btn_panshi) {
            // Strategy lists open only after an underlying is chosen, and not when its name is
            // "期权标的".
            if (targetCodeInfo == null) {
                return;
            }
            if ("期权标的".equals(targetCodeInfo.ContractName)) {
                return;
            }
            bottomListPop = new Pb3vBottomListPop(mActivity);
            // The 盘势 list is built from the current boDongCeLve, and the 波动 list below from
            // panShiCeLve, so each list depends on the other's current choice.
            celveList = PbThreeVManager.getInstance().getTargetPanShiYuQi(boDongCeLve);
            celveAdapter = new ThreeVCeLveDialogAdapter(mActivity.getParent(), celveList);
            bottomListPop.setContent(celveAdapter, "盘势预期");
            bottomListPop.setDialogCallback(panShiCallback);
            bottomListPop.showAtLocation(mView, Gravity.BOTTOM, 0, 0);

        } else if (id == R.id.btn_bodong) {
            if (targetCodeInfo == null) {
                return;
            }
            if ("期权标的".equals(targetCodeInfo.ContractName)) {
                return;
            }
            bottomListPop = new Pb3vBottomListPop(mActivity);
            celveList = PbThreeVManager.getInstance().getTargetBoDongYuQi(panShiCeLve);
            celveAdapter = new ThreeVCeLveDialogAdapter(mActivity.getParent(), celveList);
            bottomListPop.setContent(celveAdapter, "波动预期");
            bottomListPop.setDialogCallback(boDongCallback);
            bottomListPop.showAtLocation(mView, Gravity.BOTTOM, 0, 0);

        } else if (id == R.id.btn_shijian) {
            if (targetCodeInfo == null) {
                return;
            }
            if ("期权标的".equals(targetCodeInfo.ContractName)) {
                return;
            }
            bottomListPop = new Pb3vBottomListPop(mActivity);
            celveList = PbThreeVManager.getInstance().getTargetShiJianJiaZhi();
            celveAdapter = new ThreeVCeLveDialogAdapter(mActivity.getParent(), celveList);
            bottomListPop.setContent(celveAdapter, "时间价值");
            bottomListPop.setDialogCallback(shiJianCallback);
            bottomListPop.showAtLocation(mView, Gravity.BOTTOM, 0, 0);

        } else if (id == R.id.llayout_delete_one) {
            if (leg1Record == null) {
                return;
            }
            String strPrice = "";
            if (priceMode1 != -1) {
                strPrice = getPriceTextForRecord(leg1Record, '0');
                if (strPrice.isEmpty()) {
                    return;
                }
            } else {
                strPrice = priceEdit1.getText().toString();
            }
            priceEdit1.setText(PbViewTools.getPriceByStep(strPrice, priceStep, false, priceDecimal));//设置为减一后的价格
            priceMode1 = -1;

        } else if (id == R.id.llayout_add_one) {
            if (leg1Record == null) {
                return;
            }
            String strPrice = "";
            if (priceMode1 != -1) {
                strPrice = getPriceTextForRecord(leg1Record, '0');
                if (strPrice.isEmpty()) {
                    return;
                }
            } else {
                strPrice = priceEdit1.getText().toString();
            }
            priceEdit1.setText(PbViewTools.getPriceByStep(strPrice, priceStep, true, priceDecimal));//设置加一后的价格
            priceMode1 = -1;

        } else if (id == R.id.llayout_delete_one1) {
            if (leg2Record == null) {
                return;
            }
            String strPrice = "";
            if (priceMode2 != -1) {
                strPrice = getPriceTextForRecord(leg2Record, '0');
                if (strPrice.isEmpty()) {
                    return;
                }
            } else {
                strPrice = priceEdit2.getText().toString();
            }
            priceEdit2.setText(PbViewTools.getPriceByStep(strPrice, priceStep, false, priceDecimal));//设置为减一后的价格
            priceMode2 = -1;

        } else if (id == R.id.llayout_add_one1) {
            if (leg2Record == null) {
                return;
            }
            String strPrice = "";
            if (priceMode2 != -1) {
                strPrice = getPriceTextForRecord(leg2Record, '0');
                if (strPrice.isEmpty()) {
                    return;
                }
            } else {
                strPrice = priceEdit2.getText().toString();
            }
            priceEdit2.setText(PbViewTools.getPriceByStep(strPrice, priceStep, true, priceDecimal));//设置加一后的价格
            priceMode2 = -1;

        } else if (id == R.id.llayout_num_del) {
            // The count text is parsed as an int, falling back to a double cut to an int. For
            // example, "5" with orderCount 1 becomes "4", and a result below zero shows "0".
            if (leg1Record == null && leg2Record == null) {
                return;
            }
            String str = countEdit.getText().toString();
            int strSize = str.length();
            if (strSize <= 0) {
                return;
            }
            int count = 0;//合约数量
            try {
                count = Integer.parseInt(str);
            } catch (Exception e) {
                count = (int) Double.parseDouble(str);
            }

            if (count < 0) {
                countEdit.setText("0");
            } else {
                count -= orderCount;//数量减去默认数量
                if (count < 0) {
                    count = 0;
                }
                countEdit.setText(String.valueOf(count));
            }

        } else if (id == R.id.llayout_num_add) {
            if (leg1Record == null && leg2Record == null) {
                return;
            }
            String str = countEdit.getText().toString();
            int strSize = str.length();
            if (strSize <= 0) {
                return;
            }

            int count = 0;//合约数量
            try {
                count = Integer.parseInt(str);
            } catch (Exception e) {
                count = (int) Double.parseDouble(str);
            }

            // Adds orderCount with no upper limit; for example, "4" with orderCount 1 becomes "5".
            count += orderCount;//数量加上默认数量
            countEdit.setText(String.valueOf(count));
        } else if (id == R.id.pb_jy_qq_price_type) {
            if (leg1Record == null) {
                return;
            }
            // The popup is created once with the first clicked leg's market and re-pointed at the
            // clicked leg's market each time; priceTarget records which leg applyPriceMessage
            // should update.
            if (pricePopWindow == null) {
                pricePopWindow = new PbQqSJPopWindow(mActivity, this, leg1Record.MarketID, mHandler);
            }
            pricePopWindow.setOutsideTouchable(true);
            pricePopWindow.setFocusable(false);
            if (leg1Record != null) {
                pricePopWindow.resetMarket(leg1Record.MarketID);
            } else {
                pricePopWindow.resetMarket(0);
            }
            priceTarget = 0;
            pricePopWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.pb_jy_qq_price_type1) {
            if (leg2Record == null) {
                return;
            }
            if (pricePopWindow == null) {
                pricePopWindow = new PbQqSJPopWindow(mActivity, this, leg2Record.MarketID, mHandler);
            }
            pricePopWindow.setOutsideTouchable(true);
            pricePopWindow.setFocusable(false);
            if (leg2Record != null) {
                pricePopWindow.resetMarket(leg2Record.MarketID);
            } else {
                pricePopWindow.resetMarket(0);
            }
            priceTarget = 1;
            pricePopWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 校验委托价格与数量后，生成委托记录并下单
     */
    private void submitEntrustOrder() {
        // Refreshes quotes without resetting the steps or the 备兑 choice, then requires a price for
        // each present leg and a count before any record is built.
        updateOptionData(true);
        if (leg1Record == null && leg2Record == null) {
            return;
        }
        if (leg1Record != null && priceEdit1.getText().toString().isEmpty()) {
            new PbAlertDialog(mActivity).builder().setTitle("提示")
                    .setMsg("请输入委托价格").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", view -> {
                    }).show();
            return;
        }
        if (leg2Record != null && priceEdit2.getText().toString().isEmpty()) {
            new PbAlertDialog(mActivity).builder().setTitle("提示")
                    .setMsg("请输入委托价格").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", view -> {
                    }).show();
            return;
        }
        if (countEdit.getText().toString().isEmpty()) {
            new PbAlertDialog(mActivity).builder().setTitle("提示")
                    .setMsg("请输入委托数量").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", view -> {
                    }).show();
            return;
        }
        // Both records are built before the dialog, so the dialog shows exactly what is sent. A
        // missing leg gives null, which describeOrderPrice and submitTradeRecords both skip.
        final PbTradeLocalRecord tradeRecord1 = buildTradeRecord(leg1Record);
        final PbTradeLocalRecord tradeRecord2 = buildTradeRecord(leg2Record);
        // Confirmation is on when Is_XDCDFS_Set_QQ was never saved; when it is off, the records
        // are sent at once.
        if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {//委托二次确认
            if (null != mWTConfirmDialog) {
                mWTConfirmDialog.dismiss();
            }
            mWTConfirmDialog.clear();

            // With two legs both contracts are shown. The dialog labels mMMLB '0' as 买入开仓 and any
            // other value as 卖出开仓.
            if (leg1Record != null && leg2Record != null) {
                String priceLeg1 = describeOrderPrice(0, tradeRecord1);
                String priceLeg2 = describeOrderPrice(1, tradeRecord2);
                mWTConfirmDialog.setTitle("委托确认")
                        .setOptionInfo(tradeRecord1.contractName, tradeRecord1.mStockCode, priceLeg1, tradeRecord1.mWTSL,
                                tradeRecord1.mMMLB == '0' ? "买入开仓" : "卖出开仓")
                        .setKJFS()
                        .setOptionInfo_fs(tradeRecord2.contractName, tradeRecord2.mStockCode, priceLeg2, tradeRecord2.mWTSL)
                        .setOptionJYLX_fs(tradeRecord2.mMMLB == '0' ? "买入开仓" : "卖出开仓")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", view -> submitTradeRecords(tradeRecord1, tradeRecord2))
                        .setNegativeButton("取消", view -> {
                        })
                        .show();
            } else if (leg1Record != null) {
                String priceLeg1 = describeOrderPrice(0, tradeRecord1);
                mWTConfirmDialog.setTitle("委托确认")
                        .setOptionInfo(tradeRecord1.contractName, tradeRecord1.mStockCode, priceLeg1, tradeRecord1.mWTSL,
                                tradeRecord1.mMMLB == '0' ? "买入开仓" : "卖出开仓")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", view -> submitTradeRecords(tradeRecord1, tradeRecord2))
                        .setNegativeButton("取消", view -> {
                        })
                        .show();
            }
        } else {//不提示直接委托
            submitTradeRecords(tradeRecord1, tradeRecord2);
        }
    }

    /**
     * Modes 5 to 7 and 15 to 19 show a fixed name instead of a number; these are the same modes
     * getSubmitTypeChar turns into type letters. Other modes show mWTPrice, wrapped as "限价... FOK"
     * when that leg's keyboard has FOK selected, so "0.1234" becomes "限价0.1234 FOK".
     */
    private String describeOrderPrice(int index, PbTradeLocalRecord record) {
        if (null == record) {
            return "";
        }
        int priceMode = index == 0 ? priceMode1 : priceMode2;
        String strWtPrice = record.mWTPrice;
        if (priceMode == 5) {
            return "市价剩余转限价";
        } else if (priceMode == 6) {
            return "市价剩余撤销";
        } else if (priceMode == 7) {
            return "全额成交或撤销";
        } else if (priceMode == 15) {
            return "对手方最优";
        } else if (priceMode == 16) {
            return "本方最优";
        } else if (priceMode == 17) {
            return "即时成交剩余撤销";
        } else if (priceMode == 18) {
            return "最优五档即时成交";
        } else if (priceMode == 19) {
            return "全额成交或撤销";
        }

        if (index == 0 && mPrice1Keyboard != null && mPrice1Keyboard.isFokSeleced() ||
                1 == index && mPrice2Keyboard != null && mPrice2Keyboard.isFokSeleced()) {
            strWtPrice = String.format("限价%s FOK", strWtPrice);
        }
        return strWtPrice;
    }

    private void submitTradeRecords(PbTradeLocalRecord... records) {

        // Shows the progress dialog and queues each non-null leg with the count parsed from mWTSL
        // and splitNum. It then resets prices, count and 备兑 at once, without waiting for replies.
        showWTProgress();
        for (PbTradeLocalRecord record : records) {
            if (record != null) {
                sendOrderRequests(mWTRequestCodeArray, PbSTD.StringToInt(record.mWTSL), splitNum, record);
            }
        }
        setInitPriceAndVolume();
        setInitBDStatus();
    }

    protected void showWTProgress() {
        // Closing first means a repeated call still leaves one dialog showing; the dialog is tied
        // to the activity on top of PbActivityStack when it is first made.
        dismissProgress();
        if (progressDialog == null) {
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_send_loading);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    protected void dismissProgress() {
        // Creates the dialog if it does not exist yet, so the dismiss call always has a target.
        if (progressDialog == null) {
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_send_loading);
            progressDialog.setCancelable(false);
        }
        progressDialog.dismiss();
    }

    /**
     * A single thread runs split batches from separate submits one after another; their requests
     * never interleave. Shut down when the page is destroyed.
     */
    protected ExecutorService workerThread = Executors.newSingleThreadExecutor();

    @Override
    public void onDestroy() {
        // Batches already queued still go out; the thread ends after them.
        workerThread.shutdown();
        super.onDestroy();
    }

    /**
     * 分批，带间隔发送委托
     *
     * @param array
     * @param nWTSL
     * @param chaiDanNumber
     * @param tradeInfo
     */
    private void sendOrderRequests(final SparseIntArray array, final int nWTSL, final int chaiDanNumber,
                                   final PbTradeLocalRecord tradeInfo) {
        // With no split, one request carries the whole quantity. Otherwise batches of at most
        // chaiDanNumber are sent, with m_wtIntervalTime between them (also after the last).
        // Example: 25 lots split by 10 go out as 10, 10 and 5. Every request code is tracked so
        // the reply handler knows when all have answered. The batches are counted at once and
        // each is sent from the main thread, which takes the replies, so its code is tracked
        // before its reply arrives.
        if (chaiDanNumber == 0) {
            // The whole quantity goes out as one request, and its code is tracked at once on the
            // calling thread.
            int requestNo = PbJYDataManager.getInstance().Request_WT(-1, mOwner, mReceiver,
                    tradeInfo.mMarketCode, tradeInfo.mStockCode, tradeInfo.mMMLB,
                    tradeInfo.mKPBZ, String.valueOf(nWTSL), tradeInfo.mWTPrice,
                    tradeInfo.mGDZH, tradeInfo.mXWH, tradeInfo.mBDFlag, tradeInfo.mSJType);
            array.append(requestNo, requestNo);
        } else {
            // Counts batches up front by ceiling division. For example, 7 lots split by 3 give (7
            // + 2) / 3 = 3 batches of 3, 3 and 1.
            unsentBatches += (nWTSL + chaiDanNumber - 1) / chaiDanNumber;
            workerThread.execute(() -> {
                int orderNum = nWTSL;//合约数量
                int batchSize;
                while (orderNum > 0) {
                    // Each pass takes a full batch while more than chaiDanNumber lots remain, and
                    // the remainder on the last pass.
                    if (orderNum > chaiDanNumber) {
                        batchSize = chaiDanNumber;
                    } else {
                        batchSize = orderNum;
                    }
                    orderNum -= batchSize;
                    // The batch size is captured as a string on each pass, so each posted request
                    // sends its own size.
                    String batchCount = PbSTD.IntToString(batchSize);
                    mHandler.post(() -> {
                        unsentBatches--;
                        int requestNo = PbJYDataManager.getInstance().Request_WT(-1, mOwner, mReceiver,
                                tradeInfo.mMarketCode, tradeInfo.mStockCode, tradeInfo.mMMLB,
                                tradeInfo.mKPBZ, batchCount, tradeInfo.mWTPrice,
                                tradeInfo.mGDZH, tradeInfo.mXWH, tradeInfo.mBDFlag, tradeInfo.mSJType);
                        array.append(requestNo, requestNo);
                    });
                    try {
                        // The pause length is read from the current trade data on the worker
                        // thread before the next batch.
                        Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private PbTradeLocalRecord buildTradeRecord(PbStockRecord record) {
        // Returns null for a missing leg, and an empty record when leg1Record or the current trade
        // data is missing. Otherwise it fills the market, mGDZH and mXWH from the trade market,
        // the side from mmlbList, the price from getPriceTextForRecord, the count from countEdit
        // and the type from getSubmitTypeChar.
        if (record == null) {
            return null;
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        PbTradeLocalRecord tradeInfo = new PbTradeLocalRecord();
        if (leg1Record != null && tradeData != null) {
            tradeInfo.contractName = record.ContractName;
            String strTradeMarket1 = PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, 0);
            String strGDZH = tradeData.GetGDZHFromMarket(strTradeMarket1);
            String strXWH = tradeData.GetXWHFromMarket(strTradeMarket1);

            // Index 0 or 1 into mmlbList is chosen by identity with leg1Record; mmlb "0" gives
            // mMMLB '0', and any other value gives '1'.
            int index = record == leg1Record ? 0 : 1;
            if (optionResult.mmlbList.get(index).equals("0")) {
                tradeInfo.mMMLB = '0';
            } else {
                tradeInfo.mMMLB = '1';
            }
            String strWtPrice = getPriceTextForRecord(record, tradeInfo.mMMLB);
            // When 备兑 is checked and this leg has mMMLB '1' on an OptionCP 0 contract, " 备兑" is
            // added to the price text, and mBDFlag is set to 1 below; other legs of the same order
            // keep 0.
            if (beiDuiChecked && tradeInfo.mMMLB == '1' && record.OptionRecord.OptionCP == 0) {
                strWtPrice = strWtPrice + " 备兑";
            }

            // mKPBZ is '0' for every order built here.
            tradeInfo.mKPBZ = '0';
            tradeInfo.mWTPrice = strWtPrice;
            tradeInfo.mWTSL = countEdit.getText().toString();
            tradeInfo.mMarketCode = strTradeMarket1;
            tradeInfo.mGDZH = strGDZH;
            tradeInfo.mXWH = strXWH;
            tradeInfo.mStockCode = record.ContractID;

            tradeInfo.mSJType = getSubmitTypeChar(record == leg1Record);

            if (beiDuiChecked && tradeInfo.mMMLB == '1' && record.OptionRecord.OptionCP == 0) {
                tradeInfo.mBDFlag = 1;
                PbLog.d("备兑!当前下单备兑标志是打开的=====");
            } else {
                tradeInfo.mBDFlag = 0;
            }
        }
        return tradeInfo;
    }

    /**
     * Maps modes 5, 6, 7, 15, 16, 17, 18 and 19 to 'o', 'p', 'r', 's', 't', 'u', 'v' and 'w'. Any
     * other mode gives 'q' when that leg's keyboard has FOK selected, and '0' otherwise.
     */
    private char getSubmitTypeChar(boolean isFirstOption) {
        int priceMode = isFirstOption ? priceMode1 : priceMode2;
        if (priceMode == 5) {
            return 'o';
        } else if (priceMode == 6) {
            return 'p';
        } else if (priceMode == 7) {
            return 'r';
        } else if (priceMode == 15) {
            return 's';
        } else if (priceMode == 16) {
            return 't';
        } else if (priceMode == 17) {
            return 'u';
        } else if (priceMode == 18) {
            return 'v';
        } else if (priceMode == 19) {
            return 'w';
        } else if (isFirstOption && null != mPrice1Keyboard && mPrice1Keyboard.isFokSeleced() ||
                !isFirstOption && null != mPrice2Keyboard && mPrice2Keyboard.isFokSeleced()) {
            return 'q';
        } else {
            return '0';
        }
    }

    private CheckBox beiDuiCheck;
    /**
     * Keeps beiDuiChecked equal to the box, including when code calls setChecked.
     */
    CompoundButton.OnCheckedChangeListener beiDuiListener = (v, checked) -> {
        if (checked) {
            beiDuiChecked = true;
        } else {
            beiDuiChecked = false;
        }
    };

    /**
     * 获取标的物列表
     */
    private List<PbCodeInfo> getBiaoDiList() {
        // Copies the underlyings from the QQ quote data into a new list so callers can index it;
        // returns an empty list when there is no activity.
        List<PbCodeInfo> list = new ArrayList<>();
        ArrayList<PbCodeInfo> codeInfoArrayList = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiListWithDeal();
        if (mActivity == null) {
            return new ArrayList<>();
        }
        for (int i = 0; i < codeInfoArrayList.size(); i++) {
            list.add(codeInfoArrayList.get(i));
        }
        return list;
    }

    /**
     * Picks in the underlying popup go straight to setWhenSelectANewBiaoDi with the chosen index.
     */
    Pb3vBottomListPop.DialogcallbackTarget targetCallback = index -> setWhenSelectANewBiaoDi(index);

    public void setWhenSelectANewBiaoDi(int index) {
        // An index past the list end keeps the previous underlying. The 时间 choice is recomputed
        // for the underlying; when none or an untitled one comes back it is cleared, which makes
        // the search below return early.
        List<PbCodeInfo> list = getBiaoDiList();
        if (list != null && list.size() > index) {
            targetCodeInfo = list.get(index);
        }
        if (targetCodeInfo != null) {
            biaoDiText.setText(targetCodeInfo.ContractName);
        }
        shiJianCeLve = PbThreeVManager.getInstance().getCurrentTimeValueWithBiaoDi(targetCodeInfo);
        if (shiJianCeLve != null && !TextUtils.isEmpty(shiJianCeLve.mTitle)) {
            shiJianBtn.setText(shiJianCeLve.mTitle);
        } else {
            clearShiJianTarget();
        }

        doSearch3VOptions();
    }

    /**
     * 标的与盘势、波动、时间策略都已选定时，筛选对应的期权列表
     */
    public void doSearch3VOptions() {
        // Rules come from the three choices, and dates from the 时间 choice plus the underlying's
        // code and market. The filtered results replace resultList in place, and the adapter
        // shares that list.
        if (targetCodeInfo == null) {
            return;
        }
        if (panShiCeLve == null) {
            return;
        }
        if (boDongCeLve == null) {
            return;
        }
        if (shiJianCeLve == null) {
            return;
        }
        ArrayList<ThreeVRules> rulesList = PbThreeVManager.getInstance().get3VRulesWithCeLve(panShiCeLve, boDongCeLve, shiJianCeLve);
        ArrayList<String> dateList = PbThreeVManager.getInstance()
                .getOptionStrikeDateWithTimeValue(shiJianCeLve, shiJianCeLve.mID, targetCodeInfo.ContractID, targetCodeInfo.MarketID);
        ArrayList<ThreeVResult> tempList = PbThreeVManager.getInstance().filter3vResult(targetCodeInfo, rulesList, dateList);
        resultList.clear();
        if (tempList != null) {
            resultList.addAll(tempList);
        }
        // Every search moves the selection back to the first row, and the page then acts as if
        // that row had been tapped.
        optionAdapter.setCheckedIndex(0);
        optionAdapter.notifyDataSetChanged();
        optionListView.setSelection(0);

        if (resultList.size() > 0) {
            noResultText.setVisibility(View.GONE);
            optionListView.setVisibility(View.VISIBLE);
        } else {
            noResultText.setVisibility(View.VISIBLE);
            optionListView.setVisibility(View.GONE);
        }

        //根据默认第一条策略，选中第一个期权
        selectOptionByIndex(optionAdapter.getCheckedIndex());
        setInitBDStatus();
    }

    /**
     * 根据列表中期权的选中项，重新显示数据
     *
     * @param index
     */
    private void selectOptionByIndex(int index) {
        // -1 clears the selection. One option sets only leg1Record; two or more use the first two
        // and ignore the rest. The 备兑 box is enabled when a used leg has mmlb "1" and OptionCP 0.
        // Each price label reads 买价 or 卖价 by mmlb and 购 or 沽 by OptionCP, so mmlb "1" on OptionCP
        // 0 shows "卖价-购".
        if (-1 == index) {
            optionResult = null;
        } else {
            optionResult = (ThreeVResult) optionAdapter.getItem(index);
        }
        if (optionResult == null) {
            leg1Record = null;
            leg2Record = null;
            beiDuiCheck.setEnabled(false);
            orderText1.setText(mActivity.getResources().getString(R.string.IDS_JiaGe));
            orderText2.setText(mActivity.getResources().getString(R.string.IDS_JiaGe));
            priceRow2.setVisibility(View.VISIBLE);
        } else {
            if (optionResult.optionList.size() <= 0) {
                leg1Record = null;
                leg2Record = null;
                beiDuiCheck.setEnabled(false);
                orderText1.setText(mActivity.getResources().getString(R.string.IDS_JiaGe));
                orderText2.setText(mActivity.getResources().getString(R.string.IDS_JiaGe));
            } else if (optionResult.optionList.size() == 1) {
                leg1Record = optionResult.optionList.get(0);
                leg2Record = null;

                if ((optionResult.mmlbList.get(0).equals("1") && (leg1Record.OptionRecord.OptionCP == 0))) {
                    beiDuiCheck.setEnabled(true);
                } else {
                    beiDuiCheck.setEnabled(false);
                }

                String strSale1 = "";
                String strOrderType1 = "";
                String strWTLX;

                if (optionResult.mmlbList.get(0).equals("0")) {
                    strSale1 += "买价";
                } else {
                    strSale1 += "卖价";
                }
                if (leg1Record.OptionRecord.OptionCP == 0) {
                    strOrderType1 = strSale1 + "-购";
                } else {
                    strOrderType1 = strSale1 + "-沽";
                }

                strWTLX = strOrderType1;
                orderText1.setText(strWTLX);
                orderText2.setText(mActivity.getResources().getString(R.string.IDS_JiaGe));
            } else {
                leg1Record = optionResult.optionList.get(0);
                leg2Record = optionResult.optionList.get(1);

                if ((optionResult.mmlbList.get(0).equals("1") && (leg1Record.OptionRecord.OptionCP == 0)) ||
                        (optionResult.mmlbList.get(1).equals("1") && (leg2Record.OptionRecord.OptionCP == 0))) {
                    beiDuiCheck.setEnabled(true);
                } else {
                    beiDuiCheck.setEnabled(false);
                }

                String strSale1 = "";
                String strOrderType1 = "";
                String strSale2 = "";
                String strOrderType2 = "";
                String strWTLX;

                if (optionResult.mmlbList.get(0).equals("0")) {
                    strSale1 += "买价";
                } else {
                    strSale1 += "卖价";
                }
                if (leg1Record.OptionRecord.OptionCP == 0) {
                    strOrderType1 = strSale1 + "-购";
                } else {
                    strOrderType1 = strSale1 + "-沽";
                }

                if (optionResult.mmlbList.get(1).equals("0")) {
                    strSale2 += "买价";
                } else {
                    strSale2 += "卖价";
                }
                if (leg2Record.OptionRecord.OptionCP == 0) {
                    strOrderType2 = strSale2 + "-购";
                } else {
                    strOrderType2 = strSale2 + "-沽";
                }

                strWTLX = strOrderType2;
                orderText1.setText(strOrderType1);
                orderText2.setText(strWTLX);
            }
        }
        // After the legs change, prices, count and 备兑 are reset, and the quote push is requested
        // again for the new legs.
        setInitPriceAndVolume();
        setInitBDStatus();
        requestHqPush();
    }

    private void clearPanShiTarget() {
        panShiBtn.setText("");
        panShiCeLve = null;
    }

    private void clearBoDongTarget() {
        boDongBtn.setText("");
        boDongCeLve = null;
    }

    private void clearShiJianTarget() {
        shiJianBtn.setText("");
        shiJianCeLve = null;
    }

    Pb3vBottomListPop.DialogcallbackTarget panShiCallback = new Pb3vBottomListPop.DialogcallbackTarget() {
        @Override
        public void onItemChosen(int index) {
            // An out-of-range index keeps the previous choice. The button shows its title, and the
            // search reruns with the new combination.
            if (celveList != null) {
                if (index >= 0 && index < celveList.size()) {
                    panShiCeLve = celveList.get(index);
                }
            }
            if (panShiCeLve != null) {
                panShiBtn.setText(panShiCeLve.mTitle);
            } else {
                clearPanShiTarget();
            }
            doSearch3VOptions();
        }
    };

    Pb3vBottomListPop.DialogcallbackTarget boDongCallback = new Pb3vBottomListPop.DialogcallbackTarget() {
        @Override
        public void onItemChosen(int index) {
            // Same handling as panShiCallback, for the 波动 choice.
            if (celveList != null) {
                if (index >= 0 && index < celveList.size()) {
                    boDongCeLve = celveList.get(index);
                }
            }
            if (boDongCeLve != null) {
                boDongBtn.setText(boDongCeLve.mTitle);
            } else {
                clearBoDongTarget();
            }
            doSearch3VOptions();
        }
    };

    Pb3vBottomListPop.DialogcallbackTarget shiJianCallback = new Pb3vBottomListPop.DialogcallbackTarget() {
        @Override
        public void onItemChosen(int index) {
            // Same handling as panShiCallback, for the 时间 choice.
            if (celveList != null) {
                if (index >= 0 && index < celveList.size()) {
                    shiJianCeLve = celveList.get(index);
                }
            }
            if (shiJianCeLve != null) {
                shiJianBtn.setText(shiJianCeLve.mTitle);
            } else {
                clearShiJianTarget();
            }
            doSearch3VOptions();
        }
    };

    /**
     * 处理行情推送、委托回报、列表选中与价格类型选择的消息
     */
    protected PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // preHandleMessage can stop a message first. Trade module messages whose reservId
            // differs from getCurrentCid() are dropped before any case runs.
            if (!preHandleMessage(msg)) return;
            Bundle bundle = msg.getData();
            if (bundle == null) return;
            int moduleId = bundle.getInt("moduleId");
            int reservID = bundle.getInt("reservId");
            int requestNo = bundle.getInt("requestNO");
            int functionNo = bundle.getInt("functionNO");
            int lastFlag = bundle.getInt("isLastPack");
            int size = bundle.getInt("size");

            if (moduleId == PbPlatMainController.MODULE_TRADE && reservID != PbJYDataManager.getInstance().getCurrentCid()) {
                return;
            }

            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            int status = 0;
            switch (msg.what) {
                case PbPlatMainController.MSG_PUSH:
                    // Pushes refresh the leg records in place. Only function 56005 with data then
                    // goes on to the hosting activity's processPopWindow.
                    if (null != leg1Record && PbHQDataManager.getInstance().getHQData_QQ()
                            .getData(leg1Record, leg1Record.MarketID, leg1Record.ContractID, false)) {
                        PbLog.d("3vFragment == receive hq push1");
                    }
                    if (null != leg2Record && PbHQDataManager.getInstance().getHQData_QQ()
                            .getData(leg2Record, leg2Record.MarketID, leg2Record.ContractID, false)) {
                        PbLog.d("3vFragment == receive hq push2");
                    }
                    if (functionNo != 56005) {
                        return;
                    }
                    if (jData == null) {
                        return;
                    }
                    ((PbBaseActivity) PbOption3VFragment.this.mActivity).processPopWindow(jData, reservID);
                    break;

                // 215 carries the tapped row in arg1; 216 opens Pb3vFenxiActivity for the current
                // legs.
                case 215:
                    onOptionSelectMessage(msg);
                    break;
                case 216:
                    openFenxiPage(msg);
                    break;

                case PbPlatMainController.MSG_ALL_RETURN:
                    if (jData == null) return;
                    status = PbSTD.StringToInt(jData.getAsString("1"));
                    // Only replies whose request code is still in mWTRequestCodeArray count here.
                    // A negative status in field "1" shows field "2" as an error and closes the
                    // progress dialog. Success closes it only when no tracked request remains and
                    // no split batch is still to be sent.
                    if (functionNo == PbJYDataManager.FUNC_WT && (mWTRequestCodeArray.get(requestNo) != 0)) {
                        // The key is present because get returned non-zero, so indexOfKey gives a
                        // valid position for removeAt.
                        mWTRequestCodeArray.removeAt(mWTRequestCodeArray.indexOfKey(requestNo));
                        if (status < 0) {
                            showErrorAlert(jData.getAsString("2"));
                            PbOption3VFragment.this.dismissProgress();
                        } else {
                            if (mWTRequestCodeArray.size() != 0 || unsentBatches > 0) {
                                return;
                            } else {
                                ToastUtils.showToast("委托已发送");
                                PbOption3VFragment.this.dismissProgress();
                            }
                        }
                    }
                    break;
                // 100010 carries a price type text under "sjlx" for the leg in priceTarget.
                case 100010:
                    applyPriceMessage(msg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Writes the text to the leg chosen by priceTarget, which also sets that leg's mode. FOK is
     * hidden, deselected and disabled on that leg's keyboard if the keyboard exists.
     */
    private void applyPriceMessage(Message msg) {
        Bundle bundle = msg.getData();
        String content = bundle.getString("sjlx");
        if (0 == priceTarget) {
            setPriceEditContent1(content);
            fokOrder1.setVisibility(View.GONE);
            if (null == mPrice1Keyboard) {
                return;
            }
            mPrice1Keyboard.setFokSelected(false);
            mPrice1Keyboard.setFoKEnabled(false);
        } else if (1 == priceTarget) {
            setPriceEditContent2(content);
            fokOrder2.setVisibility(View.GONE);
            if (null == mPrice2Keyboard) {
                return;
            }
            mPrice2Keyboard.setFokSelected(false);
            mPrice2Keyboard.setFoKEnabled(false);
        }
    }

    private void openFenxiPage(Message msg) {
        // Builds the same extras as the btn_wudang click and starts Pb3vFenxiActivity; the message
        // itself is not read.
        int optionNum = 0;
        Intent intent = new Intent();
        if (leg1Record != null) {
            optionNum++;
            intent.putExtra("mmlb1", optionResult.mmlbList.get(0));
            intent.putExtra("market1", leg1Record.MarketID);
            intent.putExtra("code1", leg1Record.ContractID);
        }
        if (leg2Record != null) {
            optionNum++;
            intent.putExtra("mmlb2", optionResult.mmlbList.get(1));
            intent.putExtra("market2", leg2Record.MarketID);
            intent.putExtra("code2", leg2Record.ContractID);
        }
        intent.putExtra("optionNum", optionNum);
        intent.setClass(mActivity, Pb3vFenxiActivity.class);
        startActivity(intent);
    }


    /**
     * 可见期权合约 选中改变的消息
     *
     * @param msg
     */
    private void onOptionSelectMessage(Message msg) {
        // arg1 is used directly as the list index, so -1 clears the selection.
        selectOptionByIndex(msg.arg1);
    }

    private View.OnClickListener priceKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Edits whichever field has focus. A digit replaces the text when the text is empty or
            // holds a preset type, and otherwise appends, so typed "0.1" plus 5 gives "0.15". Each
            // typed change sets the mode to -1 and disables 超一.
            EditText focusedPriceEdit = getFocusedPriceEdit();
            int id = v.getId();
            if (id == R.id.btn_price_0 || id == R.id.btn_price_1 || id == R.id.btn_price_2
                    || id == R.id.btn_price_3 || id == R.id.btn_price_4 || id == R.id.btn_price_5
                    || id == R.id.btn_price_6 || id == R.id.btn_price_7 || id == R.id.btn_price_8
                    || id == R.id.btn_price_9) {
                String strContent = ((Button) v).getText().toString();
                if (focusedPriceEdit.getText().length() == 0 || getFocusedPriceMode() != -1) {
                    focusedPriceEdit.setText(strContent);
                } else {
                    focusedPriceEdit.setText(focusedPriceEdit.getText().toString() + strContent);
                }
                PbQQCodePriceKeyBoard board = getActiveKeyboard();
                if (board != null) {
                    board.setChaoYiEnable(false);
                }
                setFocusedPriceMode(-1);
            } else if (id == R.id.btn_price_point) {
                String strContent = ((Button) v).getText().toString();
                if (focusedPriceEdit.getText().length() == 0 || getFocusedPriceMode() != -1) {
                    focusedPriceEdit.setText(strContent);
                } else {
                    focusedPriceEdit.setText(focusedPriceEdit.getText().toString() + strContent);
                }
                getActiveKeyboard().setChaoYiEnable(false);
                setFocusedPriceMode(-1);
            } else if (id == R.id.btn_price_clear) {
                focusedPriceEdit.setText("");
                getActiveKeyboard().setChaoYiEnable(false);
                setFocusedPriceMode(-1);
            } else if (id == R.id.btn_price_del) {
                // With a preset type the whole text is cleared; with typed text only the last
                // character is removed.
                if (getFocusedPriceMode() != -1) {
                    focusedPriceEdit.setText("");
                } else if (focusedPriceEdit.getText().length() > 0) {
                    String strContent = focusedPriceEdit.getText().toString();
                    focusedPriceEdit.setText(strContent.substring(0, strContent.length() - 1));
                }
                getActiveKeyboard().setChaoYiEnable(false);
                setFocusedPriceMode(-1);
            } else if (id == R.id.btn_price_wc) {
                if (null != getActiveKeyboard()) {
                    getActiveKeyboard().dismiss();
                }
            } else if (id == R.id.btn_price_duishoujia) {
                // Preset buttons show SH type names 0, 1 and 2, set the matching mode and enable
                // 超一.
                focusedPriceEdit.setText(PbQqSJPopWindow.sKjbjTypesSH[0]);
                getActiveKeyboard().setChaoYiEnable(true);
                setFocusedPriceMode(0);
            } else if (id == R.id.btn_price_zuixinjia) {
                focusedPriceEdit.setText(PbQqSJPopWindow.sKjbjTypesSH[1]);
                getActiveKeyboard().setChaoYiEnable(true);
                setFocusedPriceMode(1);
            } else if (id == R.id.btn_price_guadanjia) {
                focusedPriceEdit.setText(PbQqSJPopWindow.sKjbjTypesSH[2]);
                getActiveKeyboard().setChaoYiEnable(true);
                setFocusedPriceMode(2);
            } else if (id == R.id.btn_price_chaojia) {
                // 超一 works only after a preset. It replaces the text with the 超一 name and adds 100
                // to the mode, so 0 becomes 100, which getPriceTextForRecord prices one step away.
                // Any other mode, including one that is already 超一, returns unchanged.
                if (getActiveKeyboard().getChaoYiEnable()) {
                    String strModeName = "";
                    if (getFocusedPriceMode() == 0) {
                        strModeName = "对手超一";
                    } else if (getFocusedPriceMode() == 2) {
                        strModeName = "挂单超一";
                    } else if (getFocusedPriceMode() == 1) {
                        strModeName = "最新超一";
                    } else {
                        return;
                    }
                    focusedPriceEdit.setText(strModeName);
                    setFocusedPriceMode(getFocusedPriceMode() + 100);
                }
            } else if (id == R.id.pb_key_fok) {
                // Toggles FOK for the keyboard now active; the leg's FOK marker and the keyboard's
                // selection flip together.
                if (getActiveKeyboard() == mPrice1Keyboard) {
                    if (fokOrder1.getVisibility() != View.VISIBLE) {
                        fokOrder1.setVisibility(View.VISIBLE);
                        mPrice1Keyboard.setFokSelected(true);
                    } else {
                        fokOrder1.setVisibility(View.GONE);
                        mPrice1Keyboard.setFokSelected(false);
                    }
                } else if (getActiveKeyboard() == mPrice2Keyboard) {
                    if (fokOrder2.getVisibility() != View.VISIBLE) {
                        fokOrder2.setVisibility(View.VISIBLE);
                        mPrice2Keyboard.setFokSelected(true);
                    } else {
                        fokOrder2.setVisibility(View.GONE);
                        mPrice2Keyboard.setFokSelected(false);
                    }
                }
            }
            // After any key other than btn_price_wc, btn_price_clear and btn_price_del, if the
            // keyboard's FOK key is hidden, the FOK selection is cleared and FOK is enabled again.
            if (id != R.id.btn_price_wc && id != R.id.btn_price_clear
                    && id != R.id.btn_price_del && getActiveKeyboard().isFokVisibility() == View.GONE) {
                getActiveKeyboard().setFokSelected(false);
                getActiveKeyboard().setFoKEnabled(true);
            }
        }
    };

    private View.OnClickListener countKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Digits append to the count; clear empties it, and delete drops one character, doing
            // nothing on empty text. The four preset buttons load counts from preferences,
            // defaulting to 5, 10, 15 and 20. btn_count_wc only closes the keyboard.
            String content;
            int id = v.getId();
            if (id == R.id.btn_count_0 || id == R.id.btn_count_00 || id == R.id.btn_count_1
                    || id == R.id.btn_count_2 || id == R.id.btn_count_3 || id == R.id.btn_count_4
                    || id == R.id.btn_count_5 || id == R.id.btn_count_6 || id == R.id.btn_count_7
                    || id == R.id.btn_count_8 || id == R.id.btn_count_9) {
                content = countEdit.getText().toString() + ((Button) v).getText().toString();
            } else if (id == R.id.btn_count_clear) {
                content = "";
            } else if (id == R.id.btn_count_del) {
                String strNum = countEdit.getText().toString();
                if (strNum.length() <= 0) {
                    return;
                }
                content = strNum.substring(0, strNum.length() - 1);
            } else if (id == R.id.btn_count_wc) {
                countKeyboard.dismiss();
                return;
            } else if (id == R.id.btn_count_first) {
                content = String.valueOf(Pb3vUtils.readSpInt("set_count1_qq", 5));
            } else if (id == R.id.btn_count_second) {
                content = String.valueOf(Pb3vUtils.readSpInt("set_count2_qq", 10));
            } else if (id == R.id.btn_count_third) {
                content = String.valueOf(Pb3vUtils.readSpInt("set_count3_qq", 15));
            } else if (id == R.id.btn_count_fourth) {
                content = String.valueOf(Pb3vUtils.readSpInt("set_count4_qq", 20));
            } else {
                return;
            }
            countEdit.setText(content);
        }
    };

    /**
     * 发送增加推送
     */
    private void requestHqPush() {
        // Subscribes quote pushes for the current legs under this page id; either leg may be null
        // when fewer are selected.
        Pb3vUtils.requestHqPushData(hqModule, PbUIPageDef.PBPAGE_ID_TRADE_OPTION_3V, -1,
                leg1Record, leg2Record);
    }

    /**
     * 弹出错误提示
     *
     * @param msg
     */
    private void showErrorAlert(String msg) {
        // One dialog is reused. While it shows, a new error only replaces its message, so several
        // failed requests do not stack dialogs.
        if (errorAlertDialog == null) {
            errorAlertDialog = new PbAlertDialog(mActivity).builder();
        }
        if (errorAlertDialog.isShowing()) {
            errorAlertDialog.setMsg(msg);
        } else {
            errorAlertDialog
                    .setMsg(msg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", view -> errorAlertDialog.dismiss())
                    .show();
        }
    }

    private void adjustScrollForPopup(PopupWindow popwindow, View view, View mainView) {
        // Restores the page scroll when the popup closes. The overlap is the popup height plus the
        // field's top on screen, minus the screen height, plus a 150 px margin; 600 + 1500 - 1920
        // + 150 = 330 scrolls the page up 330. A zero or negative result leaves the page as it is.
        popwindow.setOnDismissListener(() -> {
            mainView.scrollTo(0, 0);
        });

        View content = popwindow.getContentView();
        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural height before
        // it is shown.
        content.measure(0, 0);
        int popupHeight = content.getMeasuredHeight();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int y = popupHeight + location[1] - PbViewTools.getScreenSize(mActivity).heightPixels + 150;
        if (y > 0) {
            mainView.scrollBy(0, y);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result refreshes the count keyboard, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            if (null != countKeyboard) {
                countKeyboard.refresh();
            }
        }
        // Returned prices fill the legs and force mode -1, so they are sent as typed numbers; an
        // empty or missing price leaves that leg alone.
        if (requestCode == REQUESTCODE_WUDANG) {//五档页面返回选中的价格
            if (resultCode == ThreeVWuDangActivity.RESULT_CODE_WUDANG && data != null) {
                String leftPrice = data.getStringExtra(ThreeVWuDangActivity.RESULT_CODE_LEFT);
                String rightPrice = data.getStringExtra(ThreeVWuDangActivity.RESULT_CODE_RIGHT);
                if (!TextUtils.isEmpty(leftPrice)) {
                    setPriceEditContent1(leftPrice);
                    priceMode1 = -1;
                }
                if (!TextUtils.isEmpty(rightPrice)) {
                    setPriceEditContent2(rightPrice);
                    priceMode2 = -1;
                }
            }
        }
    }
}
