/*
 * Shows the current account's exercisable positions and sends an exercise request for the one
 * tapped. selfUpdate() asks the trade module for the position list (FUNC_QUERY_CC). onAnswer keeps
 * only the long rows (side "0") whose trade market maps to a quote market that isExercisable
 * accepts. It turns them into four columns with the shared list helpers, then lets toItem adjust
 * each row. mRows and mItems stay index-aligned, so a tapped position picks its row. Every refresh
 * clears the choice, and any answer other than a position list is shown as a message and triggers
 * a refresh.
 */
package com.galrero.pbmobile.trade;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.util.ArrayList;
import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import static com.galrero.uimanager.data.PbJYDataManager.*;

/**
 * 行权: the current account's exercisable positions (long positions of stock options) from the
 * trade module's position list; a tap chooses one, 行权 exercises the quantity entered.
 */
public class PbQQTradeXingQuanFragment extends PbTradeTabFragment implements AdapterView.OnItemClickListener {
    /**
     * Holds the filtered position rows, index-aligned with mItems and so with the list positions a
     * tap reports.
     */
    protected final JSONArray mRows = new JSONArray();
    private final ArrayList<HashMap<String, String>> mItems = new ArrayList<>();
    private SimpleAdapter mAdapter;
    private EditText mCount;
    /**
     * Holds the row a tap chose. It is null until a tap and again after each list answer, and
     * while it is null the 行权 button alerts instead of sending.
     */
    private JSONObject mChosen;

    public PbQQTradeXingQuanFragment() {
        this(PbUIPageDef.PBPAGE_ID_TRADE_OPTION_XQ);
    }

    protected PbQQTradeXingQuanFragment(int pageId) {
        super(pageId);
    }

    @Override
    public View initView() {
        View view = View.inflate(mActivity, R.layout.pb_trade_xingquan_fragment, null);
        // The fourth header comes from lastColumnTitle, so a subclass can rename the column its
        // toItem fills.
        String[] titles = {"合约", "持仓(可用)", "成本/现价", lastColumnTitle()};
        int[] heads = {R.id.tv_trade_col1, R.id.tv_trade_col2, R.id.tv_trade_col3, R.id.tv_trade_col4};
        for (int i = 0; i < heads.length; i++) {
            ((TextView) view.findViewById(R.id.ll_trade_list_head).findViewById(heads[i])).setText(titles[i]);
        }
        ListView list = view.findViewById(R.id.lv_trade_list);
        list.setEmptyView(view.findViewById(R.id.tv_trade_list_empty));
        mAdapter = PbTradeListBaseFragment.newAdapter(mActivity, mItems);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        mCount = view.findViewById(R.id.et_trade_xq_count);
        view.findViewById(R.id.btn_trade_xq).setOnClickListener(v -> {
            if (mChosen == null) {
                showAlert(mActivity, "请选择行权合约");
            } else {
                // Market and code are taken from the chosen row as the trade module gave them. The
                // quantity is the text of mCount, passed as typed.
                PbJYDataManager.getInstance().exercise(mPagerId, mPagerId, mChosen.getAsString(FIELD_MARKET),
                        mChosen.getAsString(FIELD_CODE), mCount.getText().toString(), false);
            }
        });
        return view;
    }

    protected String lastColumnTitle() {
        return "浮动盈亏";
    }

    @Override
    public void selfUpdate() {
        if (PbJYDataManager.getInstance().checkCurrentUserValid()) {
            PbJYDataManager.getInstance().queryList(mPagerId, mPagerId, FUNC_QUERY_CC);
        }
    }

    @Override
    protected void onAnswer(int moduleId, int functionNo, int requestNo, JSONObject jData) {
        // Every answer except a position list is taken as an exercise answer. Its message (key
        // "2") is shown and the list is asked for again.
        if (functionNo != FUNC_QUERY_CC) {
            showAlert(mActivity, jData.getAsString("2"));
            selfUpdate();
            return;
        }
        mRows.clear();
        for (Object o : (JSONArray) jData.get("data")) {
            JSONObject row = (JSONObject) o;
            // Example: a row with side "0" whose market code matches a listed quote market is kept
            // only if isExercisable holds for that market. An unmatched code yields market 0, and
            // 0 is what isExercisable then tests.
            if ("0".equals(row.getAsString(FIELD_MMLB)) && isExercisable(hqMarket(row.getAsString(FIELD_MARKET)))) {
                mRows.add(row);
            }
        }
        // toItems rebuilds mItems from mRows in the same order, so index i of both lists refers to
        // one position before toItem adapts it.
        PbTradeListBaseFragment.toItems(FUNC_QUERY_CC, mRows, mItems);
        for (int i = 0; i < mRows.size(); i++) {
            toItem((JSONObject) mRows.get(i), mItems.get(i));
        }
        mAdapter.notifyDataSetChanged();
        // The rows may have changed, so the old choice is dropped rather than left pointing at a
        // row that may now differ.
        mChosen = null;
    }

    /**
     * @return whether long positions of the quote market can be exercised here
     */
    protected boolean isExercisable(short market) {
        return PbDataTools.isStockQiQuan(market);
    }

    /**
     * Adapts the list columns of a position.
     */
    protected void toItem(JSONObject row, HashMap<String, String> item) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mChosen = (JSONObject) mRows.get(position);
    }

    /**
     * @return the quote market of a trade market (the quote market's code), or 0
     */
    private static short hqMarket(String tradeMarket) {
        // Scans the quote markets in order for the first whose Code equals the trade market
        // string. It returns 0 when none matches or the list is empty.
        for (PbMarketBasicInfo info : PbHQDataManager.getInstance().getMarketInfo().getMarkets()) {
            if (info.Code.equals(tradeMarket)) {
                return info.MarketID;
            }
        }
        return 0;
    }
}
