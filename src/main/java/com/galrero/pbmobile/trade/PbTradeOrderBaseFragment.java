/*
 * Runs an order form. It turns a code into a quote record, fills the price from the last price,
 * takes the quantity from the field or a count keypad, and sends buy or sell orders to the trade
 * module. mRecord is the shared state: the code watcher, the arguments and selfUpdate all go
 * through findContract and setContract. setContract also requests the deal detail once a detail
 * view is attached. onAnswer tells answers apart by module and request number: the order outcome,
 * the funds or positions behind a position preset key, or the trend that feeds the detail view.
 * bindOrderViews must run before any other method touches the views.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Base of the order forms of the trade screen: the contract (the arguments STOCK_MARKET and
 * STOCK_CODE, or a code typed among the account's markets) with its quote, price, quantity (with
 * the count keypad), open or close where the account has it, and buy and sell, sent to the trade
 * module as an order (PbJYDataManager.Request_WT). selfUpdate() reloads the quote and the deal
 * detail (明细) when the form shows one.
 */
public class PbTradeOrderBaseFragment extends PbTradeTabFragment implements View.OnClickListener {
    /** '0' the form only buys, '1' only sells, ' ' both */
    private final char mSide;
    /** the contract, null while the code names none */
    protected PbStockRecord mRecord;
    /**
     * These fields are protected so other code can set the code text, which the watcher then turns
     * into a contract.
     */
    protected EditText codeEdit, priceEdit, countEdit;
    protected RadioGroup kpGroup;
    private TextView nameView;
    private View rootView;
    private PopupWindow countKeyboard;
    private PbGoldMxView mxView;
    /**
     * Hold the numbers of the latest order and the latest trend query. Each is -1 until a request
     * is sent, and answers to older requests are ignored.
     */
    private int mRequestNo = -1;
    private int mTrendRequestNo = -1;
    /** the position key pressed (1/mPart 仓) and its funds or positions query */
    private int mPart;
    private int mPartRequestNo = -1;

    protected PbTradeOrderBaseFragment(int pageId, char side) {
        super(pageId);
        mSide = side;
    }

    @Override
    public View initView() {
        View view = View.inflate(mActivity, R.layout.pb_trade_order_fragment, null);
        bindOrderViews(view);
        return view;
    }

    /**
     * Needs a current user. Types "0" and "5" are stock accounts, which hide the open/close choice
     * and use the stock count keypad.
     */
    private static boolean isStockAccount() {
        String loginType = PbJYDataManager.getInstance().getCurrentUser().getLoginType();
        return "0".equals(loginType) || "5".equals(loginType);
    }

    /**
     * Binds the form of pb_trade_order_fragment within root and shows the contract of the
     * arguments.
     */
    protected void bindOrderViews(View root) {
        rootView = root;
        codeEdit = root.findViewById(R.id.et_trade_code);
        nameView = root.findViewById(R.id.tv_trade_name);
        priceEdit = root.findViewById(R.id.et_trade_price);
        countEdit = root.findViewById(R.id.et_trade_count);
        kpGroup = root.findViewById(R.id.rg_trade_kp);
        // Stock accounts get no open/close choice, so their orders always go with kpbz '0'.
        kpGroup.setVisibility(isStockAccount() ? View.GONE : View.VISIBLE);
        // mSide ' ' shows both buttons, '0' hides sell and '1' hides buy.
        root.findViewById(R.id.btn_trade_buy).setVisibility(mSide == '1' ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.btn_trade_sell).setVisibility(mSide == '0' ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.btn_trade_buy).setOnClickListener(this);
        root.findViewById(R.id.btn_trade_sell).setOnClickListener(this);
        countEdit.setOnClickListener(this);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the lookup when the text already equals the record's code. This also ends
                // the round trip started by setContract's own setText.
                if (mRecord == null || !mRecord.ContractID.equals(s.toString())) {
                    // A typed code is searched in every market the account can order in, and the
                    // first market with data wins.
                    setContract(findContract((short) 0, s.toString()));
                }
            }
        });
        Bundle args = getArguments();
        if (args != null && args.getString("STOCK_CODE") != null) {
            // The arguments fix the market, so a code listed in several markets resolves to the
            // given one. getShort gives 0 when STOCK_MARKET is absent, which falls back to the
            // account's markets.
            setContract(findContract(args.getShort("STOCK_MARKET"), args.getString("STOCK_CODE")));
        }
    }

    /**
     * Shows the deal detail of the contract in the form's detail area.
     */
    protected void setMxView(PbGoldMxView view) {
        // The view is added to the detail frame and the trend is queried at once if a contract is
        // set. Later contracts query it through setContract.
        mxView = view;
        ((FrameLayout) rootView.findViewById(R.id.fl_trade_mx)).addView(view);
        requestDealDetail();
    }

    /**
     * @return whether orders of the current account go to contracts of the quote market
     */
    private static boolean isOrderMarket(short market) {
        // Each login type maps to the PbDataTools tests of the markets its orders reach, and types
        // not listed fall to isStockXH.
        switch (PbJYDataManager.getInstance().getCurrentUser().getLoginType()) {
            case "0":
            case "5":
                return PbDataTools.isStockZQ(market, (short) 0);
            case "6":
                return PbDataTools.isStockQiQuan(market);
            case "8":
                return PbDataTools.isStockQH(market, (short) 0) || PbDataTools.isStockQHQiQuan(market, (short) 0);
            case "7":
                return PbDataTools.isStockSHGoldTD(market, (short) 1) || PbDataTools.isStockGJSXH(market, (short) 0);
            default:
                return PbDataTools.isStockXH(market, (short) 0);
        }
    }

    /**
     * @return the quote record of the contract, in market or (market 0) in the account's markets;
     * null when there is none
     */
    private static PbStockRecord findContract(short market, String code) {
        PbHQDataManager hq = PbHQDataManager.getInstance();
        for (PbMarketBasicInfo info : hq.getMarketInfo().getMarkets()) {
            PbStockRecord record = new PbStockRecord();
            // With market 0 the account filter decides; otherwise only that exact market is tried.
            // getData fills record and reports whether the code exists there.
            if ((market == 0 ? isOrderMarket(info.MarketID) : market == info.MarketID)
                    && hq.getHQDataByMarket(info.MarketID, (short) 0).getData(record, info.MarketID, code, false)) {
                return record;
            }
        }
        return null;
    }

    /**
     * Shows the contract with its last price as the order price.
     */
    protected void setContract(PbStockRecord record) {
        mRecord = record;
        // With no contract only the name is cleared, and the code and price fields keep their
        // text.
        if (record == null) {
            nameView.setText("");
            return;
        }
        // The code is written only when it differs, so the watcher's equality check ends the round
        // trip instead of searching again.
        if (!record.ContractID.equals(codeEdit.getText().toString())) {
            codeEdit.setText(record.ContractID);
        }
        // The last price is scaled by the record's decimals and rate. The same string fills the
        // name line and the price field, replacing any price typed before.
        String price = PbSTD.DataToString(record.HQRecord.nLastPrice, record.PriceDecimal, record.PriceRate);
        nameView.setText(record.ContractName + "  " + price);
        priceEdit.setText(price);
        requestDealDetail();
    }

    private void requestDealDetail() {
        if (mxView != null && mRecord != null) {
            // The trend query's number is kept so that onAnswer matches the quote answer to the
            // latest contract.
            mTrendRequestNo = ((PbHQService) PbH5Utils.queryModule("PbModuleHQ"))
                    .HQQueryTrend(mPagerId, mPagerId, mRecord.MarketID, mRecord.ContractID, "{}");
        }
    }

    /**
     * Reloads the contract's quote and deal detail.
     */
    @Override
    public void selfUpdate() {
        if (mRecord != null) {
            // Looks up the same market and code again, which refreshes the price, name and detail.
            // A contract no longer found clears mRecord.
            setContract(findContract(mRecord.MarketID, mRecord.ContractID));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_trade_buy || id == R.id.btn_trade_sell) {
            // Close is sent only when the open/close group shows and its close button is checked.
            // For example, sell with close checked sends mmlb '1' and kpbz '1'.
            boolean close = kpGroup.getVisibility() == View.VISIBLE && kpGroup.getCheckedRadioButtonId() == R.id.rb_trade_close;
            sendOrder(id == R.id.btn_trade_buy ? '0' : '1', close ? '1' : '0');
        } else if (id == R.id.et_trade_count) {
            // The keypad is built once, as stock or futures by the account at first use. Later
            // shows refresh it instead of building a new one.
            if (countKeyboard == null) {
                countKeyboard = isStockAccount() ? new PbZqOrderCountKeyBoard(mActivity, this, countEdit)
                        : new PbQHOrderCountKeyBoard(PbJYDataManager.getInstance().getCurrentUser().getLoginType(), mActivity, this, countEdit);
            } else if (countKeyboard instanceof PbZqOrderCountKeyBoard) {
                // the presets saved since it last showed
                ((PbZqOrderCountKeyBoard) countKeyboard).updateInput(countEdit);
            } else {
                ((PbQHOrderCountKeyBoard) countKeyboard).refresh();
            }
            countKeyboard.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.btn_count_wc) {
            countKeyboard.dismiss();
        } else if (id == R.id.btn_count_clear) {
            countEdit.setText("");
        } else if (id == R.id.btn_count_del) {
            String count = countEdit.getText().toString();
            // Removes the last character, and an empty field stays empty.
            countEdit.setText(count.isEmpty() ? "" : count.substring(0, count.length() - 1));
        } else if (id == R.id.btn_count_first || id == R.id.btn_count_second || id == R.id.btn_count_third
                || id == R.id.btn_count_fourth) {
            applyPreset(((TextView) v).getText().toString());
        } else if (v instanceof TextView && TextUtils.isDigitsOnly(((TextView) v).getText())) {
            // Any other TextView whose text is all digits acts as a digit key and appends that
            // text.
            countEdit.append(((TextView) v).getText());
        }
    }

    /**
     * Sets the quantity of a preset key: its number of lots or shares; on the stock keypad its
     * count or money (yuan over the price, in whole 100 shares) in the keypad's unit, or its
     * position fraction, once the trade module answers the query of the funds (buy page) or the
     * positions (sell page).
     */
    private void applyPreset(String label) {
        // Keeps the label's leading digits by removing everything from the first non-digit on. For
        // example, "2万" gives 2 and "1/3仓" gives 1.
        int amount = PbSTD.StringToInt(label.replaceAll("[^0-9].*", ""));
        if (countKeyboard instanceof PbZqOrderCountKeyBoard) {
            PbZqOrderCountKeyBoard keyboard = (PbZqOrderCountKeyBoard) countKeyboard;
            if (keyboard.getMode() == PbZqOrderCountKeyBoard.MODE_INPUT) {
                // In input mode a key is a position fraction. For "1/3仓", removing everything up
                // to the last slash and every non-digit leaves 3, so mPart is 3. A label without a
                // slash means the whole position (1).
                mPart = label.contains("/") ? PbSTD.StringToInt(label.replaceAll(".*/|\\D", "")) : 1;
                // The buy-only form asks for funds and any other form asks for positions.
                // partCount computes the quantity when the answer arrives.
                mPartRequestNo = PbJYDataManager.getInstance().queryList(mPagerId, mPagerId,
                        mSide == '0' ? PbJYDataManager.FUNC_QUERY_ZJ : PbJYDataManager.FUNC_QUERY_CC);
                return;
            }
            boolean money = keyboard.getMode() == PbZqOrderCountKeyBoard.MODE_FIXED_MONEY;
            // A unit starting with 万 multiplies by 10000. With a money unit of 万, the label "2万"
            // gives 20000 yuan.
            amount *= (money ? keyboard.getMoneyUnit() : keyboard.getCountUnit()).startsWith("万") ? 10000 : 1;
            if (money) {
                // Money becomes shares at the form's price. For example, 20000 yuan at 9.80 is
                // 2040 shares, cut to 2000.
                amount = lotsFor(amount);
            }
        }
        // The futures keypad and the other stock modes put the number straight in, so a label
        // beginning with "5" sets 5.
        countEdit.setText(String.valueOf(amount));
    }

    /**
     * @return the shares that yuan buy at the form's price, in whole 100 shares; 0 without a price
     */
    private int lotsFor(double yuan) {
        double price = PbSTD.StringToDouble(priceEdit.getText().toString());
        // Integer division then multiplication by 100 floors to a multiple of 100. A price not
        // above 0 gives 0.
        return price > 0 ? (int) (yuan / price) / 100 * 100 : 0;
    }

    /**
     * @return 1/mPart of what the available funds of a funds answer buy at the form's price, or of
     * the available position of the form's contract in a positions answer, in whole 100 shares; 0
     * when there are none
     */
    private int partCount(JSONArray rows) {
        for (Object o : rows) {
            JSONObject row = (JSONObject) o;
            // A row with available funds marks a funds answer. Otherwise only the row of the
            // form's code counts, and the first match decides.
            if (row.containsKey(PbJYDataManager.FIELD_KYZJ)) {
                // Example: 30000 yuan available with mPart 3 is 10000 yuan, which at 9.80 buys
                // 1020 shares, floored to 1000.
                return lotsFor(PbSTD.StringToDouble(row.getAsString(PbJYDataManager.FIELD_KYZJ)) / mPart);
            } else if (mRecord != null && mRecord.ContractID.equals(row.getAsString(PbJYDataManager.FIELD_CODE))) {
                // Example: 1250 shares available with mPart 2 gives 625, floored to 600.
                return PbSTD.StringToInt(row.getAsString(PbJYDataManager.FIELD_KYSL)) / mPart / 100 * 100;
            }
        }
        return 0;
    }

    /**
     * Sends the form as an order, or says what it lacks.
     */
    protected void sendOrder(char mmlb, char kpbz) {
        // The checks run in the order contract, price, quantity, so only the first missing item is
        // reported.
        String price = priceEdit.getText().toString().trim();
        String count = countEdit.getText().toString().trim();
        if (mRecord == null) {
            showAlert(mActivity, "请输入正确的合约代码");
        } else if (PbSTD.StringToDouble(price) <= 0) {
            showAlert(mActivity, "请输入委托价格");
        } else if (PbSTD.StringToInt(count) <= 0) {
            showAlert(mActivity, "请输入委托数量");
        } else {
            // The quote market and its group flag are converted to the trade market code. The
            // request number is kept to match the outcome in onAnswer.
            mRequestNo = PbJYDataManager.getInstance().Request_WT(-1, mPagerId, mPagerId,
                    PbTradeData.GetTradeMarketFromHQMarket(mRecord.MarketID, mRecord.GroupFlag), mRecord.ContractID,
                    mmlb, kpbz, count, price, "", "", 0, '0');
        }
    }

    /**
     * A module's answer to this page: the order's outcome, the funds or positions of a position
     * key, or the deal detail (the minutes of the contract's trend: time, price, volume).
     */
    @Override
    protected void onAnswer(int moduleId, int functionNo, int requestNo, JSONObject jData) {
        // The order outcome shows the module's message and reloads the contract, which refreshes
        // the price and detail.
        if (moduleId == PbPlatMainController.MODULE_TRADE && functionNo == PbJYDataManager.FUNC_WT && requestNo == mRequestNo) {
            showAlert(mActivity, jData.getAsString("2"));
            selfUpdate();
        } else if (moduleId == PbPlatMainController.MODULE_TRADE && requestNo == mPartRequestNo) {
            // Any trade answer with the preset's request number is read as funds or positions
            // rows. The result replaces the quantity and is 0 when nothing matches.
            countEdit.setText(String.valueOf(partCount((JSONArray) jData.get("data"))));
        } else if (moduleId == PbPlatMainController.MODULE_HQ && requestNo == mTrendRequestNo && mRecord != null) {
            JSONArray rows = (JSONArray) jData.get("data");
            ArrayList<PbCJListData> deals = new ArrayList<>();
            // Walks back from the newest minute and keeps at most 20, so the detail list runs
            // newest first.
            for (int i = rows.size() - 1; i >= 0 && deals.size() < 20; i--) {
                JSONObject row = (JSONObject) rows.get(i);
                PbCJListData deal = new PbCJListData();
                int now = row.getAsNumber("now").intValue();
                deal.time = row.getAsNumber("time").intValue();
                deal.price = PbSTD.DataToString(now, mRecord.PriceDecimal, mRecord.PriceRate);
                deal.volume = row.getAsNumber("volume").longValue();
                // Direction compares each minute with the one before: up gives 1, down -1, equal
                // 0. The first minute has none before it and gets 0. For example, a now of 1023
                // after 1020 gives 1.
                deal.direction = i == 0 ? 0 : Integer.signum(now - ((JSONObject) rows.get(i - 1)).getAsNumber("now").intValue());
                deals.add(deal);
            }
            mxView.updateData(deals);
        }
    }
}
