/*
 * Shows one list of the current account (entrusts, deals or positions, chosen by the function
 * number given at construction) and reacts to taps on it. selfUpdate() sends the query and
 * remembers its request number. onAnswer keeps only the answer to that latest request, replaces
 * mRows with its data and rebuilds the four-column items through the static toItems, which other
 * tabs reuse with newAdapter. A cancel answer is shown and triggers a fresh query. A tap acts on
 * the row at the same index in mRows.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import static com.galrero.uimanager.data.PbJYDataManager.*;

/**
 * Base of the entrust (委托), deal (成交) and position (持仓) tabs of the trade screen: the current
 * account's rows of one list, asked of the trade module when the tab shows and on selfUpdate().
 * A tap on an open entrust offers to cancel it; a tap on a position opens the order tab (for a
 * stock position its sell tab) with the position's contract.
 */
public class PbTradeListBaseFragment extends PbTradeTabFragment implements AdapterView.OnItemClickListener {
    /**
     * These are the keys of the item maps and the views they fill, paired by index. toItems writes
     * the same four keys.
     */
    private static final String[] COLUMNS = {"c1", "c2", "c3", "c4"};
    private static final int[] COLUMN_VIEWS = {R.id.tv_trade_col1, R.id.tv_trade_col2, R.id.tv_trade_col3, R.id.tv_trade_col4};

    private final int mFunctionNo;
    private final JSONArray mRows = new JSONArray();
    private final ArrayList<HashMap<String, String>> mItems = new ArrayList<>();
    private SimpleAdapter mAdapter;
    /**
     * Holds the number of the latest list query. It is -1 until one is sent, and answers carrying
     * any other number, earlier queries included, are dropped.
     */
    private int mRequestNo = -1;

    /**
     * @param functionNo PbJYDataManager.FUNC_QUERY_WT, _CJ or _CC
     */
    protected PbTradeListBaseFragment(int pageId, int functionNo) {
        super(pageId);
        mFunctionNo = functionNo;
    }

    @Override
    public View initView() {
        View view = View.inflate(mActivity, R.layout.pb_trade_list_fragment, null);
        View head = view.findViewById(R.id.ll_trade_list_head);
        // Column titles depend on the function number. Any number other than WT or CJ gets the
        // position titles.
        String[] titles = mFunctionNo == FUNC_QUERY_WT ? new String[]{"合约", "买卖", "价格×数量", "状态"}
                : mFunctionNo == FUNC_QUERY_CJ ? new String[]{"合约", "买卖", "成交价×量", "时间"}
                : new String[]{"合约", "持仓(可用)", "成本/现价", "浮动盈亏"};
        for (int i = 0; i < COLUMNS.length; i++) {
            ((TextView) head.findViewById(COLUMN_VIEWS[i])).setText(titles[i]);
        }
        ListView list = view.findViewById(R.id.lv_trade_list);
        list.setEmptyView(view.findViewById(R.id.tv_trade_list_empty));
        mAdapter = newAdapter(mActivity, mItems);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        return view;
    }

    /**
     * Asks the trade module for the list again.
     */
    @Override
    public void selfUpdate() {
        if (PbJYDataManager.getInstance().checkCurrentUserValid()) {
            mRequestNo = PbJYDataManager.getInstance().queryList(mPagerId, mPagerId, mFunctionNo);
        }
    }

    @Override
    protected void onAnswer(int moduleId, int functionNo, int requestNo, JSONObject jData) {
        // Cancel answers are matched by function number only, since the number cancelOrder returns
        // is not kept.
        if (functionNo == FUNC_CANCEL_WT) {
            showAlert(mActivity, jData.getAsString("2"));
            selfUpdate();
        } else if (requestNo == mRequestNo) {
            mRows.clear();
            // The data array is cast without a check. Its elements are later cast to JSONObject by
            // toItems and onItemClick.
            mRows.addAll((JSONArray) jData.get("data"));
            toItems(mFunctionNo, mRows, mItems);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final JSONObject row = (JSONObject) mRows.get(position);
        // A position tap switches the detail activity to its order page at index 1, then fills the
        // code of the visible order form.
        if (mFunctionNo == FUNC_QUERY_CC) {
            ((PbTradeDetailActivity) mActivity).setOrderPageChecked(1);
            // Runs the pending transactions so the order page's fragment is attached and shown
            // before the search below.
            getFragmentManager().executePendingTransactions();
            // Every visible order fragment gets the position's code, and that fragment's code
            // watcher turns it into the form's contract.
            for (Fragment f : getFragmentManager().getFragments()) {
                if (f instanceof PbTradeOrderBaseFragment && !f.isHidden()) {
                    ((PbTradeOrderBaseFragment) f).codeEdit.setText(row.getAsString(FIELD_CODE));
                }
            }
            return;
        }
        // Only an entrust whose status is exactly 已报 offers a cancel. Deals and other statuses
        // ignore the tap.
        if (mFunctionNo != FUNC_QUERY_WT || !"已报".equals(row.getAsString(FIELD_WTZT))) {
            return;
        }
        // The message is 确认撤销委托, then the entrust number and the name in full-width brackets. The
        // row is captured final, so the confirm button cancels that same entrust number.
        new PbAlertDialog(mActivity).builder().setTitle("撤单")
                .setMsg("确认撤销委托" + row.getAsString(FIELD_WTBH) + "（" + row.getAsString(FIELD_NAME) + "）？")
                .setPositiveButton("确定", v -> PbJYDataManager.getInstance()
                        .cancelOrder(mPagerId, mPagerId, row.getAsString(FIELD_WTBH)))
                .setNegativeButton("取消", null).show();
    }

    /**
     * An adapter of rows made by toItems into the four columns of pb_trade_list_item.
     */
    public static SimpleAdapter newAdapter(Context context, List<HashMap<String, String>> items) {
        return new SimpleAdapter(context, items, R.layout.pb_trade_list_item, COLUMNS, COLUMN_VIEWS);
    }

    /**
     * Replaces items with the four columns of each row of a list (functionNo FUNC_QUERY_WT, _CJ or
     * _CC): contract, side, price and quantity, then the status, the time or the P/L.
     */
    public static void toItems(int functionNo, JSONArray rows, List<HashMap<String, String>> items) {
        // Needs a current user. Login types "0" and "5" count as stock accounts, whose rows carry
        // no 多/空 or 开仓/平仓 marks.
        String loginType = PbJYDataManager.getInstance().getCurrentUser().getLoginType();
        boolean stock = "0".equals(loginType) || "5".equals(loginType);
        items.clear();
        for (Object o : rows) {
            JSONObject row = (JSONObject) o;
            HashMap<String, String> item = new HashMap<>();
            // Side "0" reads as buy for entrusts and deals and as long for positions. Any other
            // value reads as sell or short.
            boolean first = "0".equals(row.getAsString(FIELD_MMLB));
            item.put("c1", row.getAsString(FIELD_NAME));
            if (functionNo == FUNC_QUERY_CC) {
                // Example: a non-stock position with side "0", quantity 5 and 3 available shows 多
                // 5(3). The same row on a stock account shows 5(3).
                item.put("c2", (stock ? "" : first ? "多 " : "空 ") + row.getAsString(FIELD_CCSL)
                        + "(" + row.getAsString(FIELD_KYSL) + ")");
                item.put("c3", row.getAsString(FIELD_CBJ) + "/" + row.getAsString(FIELD_ZXJ));
                item.put("c4", row.getAsString(FIELD_FDYK));
            } else {
                // Open or close follows KPBZ: "1" is 平仓 and anything else is 开仓. For example, side
                // "1" with KPBZ "1" shows 卖出平仓 on a non-stock account.
                item.put("c2", (first ? "买入" : "卖出") + (stock ? "" : "1".equals(row.getAsString(FIELD_KPBZ)) ? "平仓" : "开仓"));
                boolean wt = functionNo == FUNC_QUERY_WT;
                // Entrusts show the ordered price×quantity and the status. Deals show the deal
                // price×quantity and the time.
                item.put("c3", row.getAsString(wt ? FIELD_WTJG : FIELD_CJJG) + "×" + row.getAsString(wt ? FIELD_WTSL : FIELD_CJSL));
                item.put("c4", row.getAsString(wt ? FIELD_WTZT : FIELD_CJSJ));
            }
            items.add(item);
        }
    }
}
