/*
 * Builds the futures order screen and keeps its own position list. initView inflates the layout
 * through BaseViewHolder, binds the order form, wires the header, drawer menu and close button,
 * and applies the stored order style. selfUpdate then asks the trade module for positions, and
 * onAnswer copies the matching answer into mPositions and the list's rows. closePosition searches
 * those same rows, so it acts only on the last position answer received. The IExpandingListLayout
 * methods only forward to expandingManager.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.SimpleAdapter;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.Pb_trade_drawer_menu;
import com.galrero.pbmobile.trade.PbTradeListBaseFragment;
import com.galrero.pbmobile.trade.PbTradeOrderBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.FutureExpandingLayoutManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.OnExpandingListener;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.SwipeExpandingListView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.util.ArrayList;
import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The futures order page: its own header (the trade screen hides its own for futures), the order
 * form with the contract's deal detail, and below it the account's positions, a list that
 * expands over the form (FutureExpandingLayoutManager). The header's menu opens the trade drawer
 * menu (Pb_trade_drawer_menu) at the end; in its three-key order style (三键下单) buy and sell
 * open, and a third button closes the contract's position.
 */
public class PbNewTradeOrderFragment extends PbTradeOrderBaseFragment
        implements IExpandingListLayout, Pb_trade_drawer_menu.TradeMenuInterface {
    /** the page's views: the drawer layout and all it holds */
    public BaseViewHolder<Context> viewHolder;
    /**
     * Owns the expand and collapse of the position list; initView hands it the root view before
     * the list is set up.
     */
    private final FutureExpandingLayoutManager expandingManager = new FutureExpandingLayoutManager();
    /**
     * Rows of the last position answer, replaced whole on each answer and searched by
     * closePosition.
     */
    private final JSONArray mPositions = new JSONArray();
    /**
     * The adapter's rows, filled from mPositions by toItems; the adapter holds this same list, so
     * it is changed in place and never replaced.
     */
    private final ArrayList<HashMap<String, String>> mPositionItems = new ArrayList<>();
    private SimpleAdapter mPositionAdapter;
    /**
     * Request number of the latest position query; it is -1 until selfUpdate sends one, and
     * onAnswer treats only answers with this number as positions.
     */
    private int mPositionRequestNo = -1;

    public PbNewTradeOrderFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_XD, ' ');
    }

    @Override
    public View initView() {
        viewHolder = new BaseViewHolder<Context>(mActivity) {
            @Override
            protected int getViewResId() {
                return R.layout.pb_qh_new_trade_order_fragment;
            }
        };
        View root = viewHolder.rootView;
        // The order form is bound first, because the style call further down touches its kpGroup.
        bindOrderViews(root);
        setMxView(new PbGoldMxView(mActivity, false, false, true));
        final DrawerLayout drawer = (DrawerLayout) root.findViewById(R.id.drawer_layout);
        // The menu button slides the drawer in from the end edge, where the trade menu sits.
        root.findViewById(R.id.tv_qh_trade_menu).setOnClickListener(v -> drawer.openDrawer(Gravity.END));
        root.findViewById(R.id.tv_qh_trade_back).setOnClickListener(v -> mActivity.finish());
        root.findViewById(R.id.btn_qh_trade_close).setOnClickListener(v -> closePosition());
        // The drawer menu reports the chosen order style back through onTradeStyelSelected.
        Pb_trade_drawer_menu menu = (Pb_trade_drawer_menu) root.findViewById(R.id.pb_trade_drawer_menu);
        menu.setTradeMenuListener(this);
        menu.refreshView();
        // Applies the saved style at start, 0 (traditional) when none is stored; viewHolder is
        // already set here, and the method needs it.
        onTradeStyelSelected(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QHOrderUiStyle", 0));

        expandingManager.init(root);
        SwipeExpandingListView list = (SwipeExpandingListView) root.findViewById(R.id.lv_qh_trade_position);
        // The adapter is built over mPositionItems, the list that onAnswer refills, so
        // notifyDataSetChanged is enough to show new positions.
        mPositionAdapter = PbTradeListBaseFragment.newAdapter(mActivity, mPositionItems);
        list.setAdapter(mPositionAdapter);
        return root;
    }

    /**
     * 0 traditional: open or close is chosen; 1 three keys: buy and sell open, the third closes.
     */
    @Override
    public void onTradeStyelSelected(int index) {
        // Open is checked before the choice may be hidden, so in the three-key style every buy or
        // sell goes out as open; any index other than 1 shows the traditional choice.
        kpGroup.check(R.id.rb_trade_open);
        kpGroup.setVisibility(index == 1 ? View.GONE : View.VISIBLE);
        viewHolder.findViewById(R.id.btn_qh_trade_close).setVisibility(index == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes the quantity of the form's contract out of its position.
     */
    private void closePosition() {
        // The first position whose code equals the form's contract decides the order, and later
        // rows for the same code are never looked at.
        for (Object o : mPositions) {
            JSONObject position = (JSONObject) o;
            // With no contract on the form nothing matches, and the alert is shown.
            if (mRecord != null && mRecord.ContractID.equals(position.getAsString(PbJYDataManager.FIELD_CODE))) {
                // Sends '1' when the position's FIELD_MMLB is "0" and '0' for any other value, so
                // the side code is the opposite of the position's; the second argument is '1' in
                // both cases.
                sendOrder("0".equals(position.getAsString(PbJYDataManager.FIELD_MMLB)) ? '1' : '0', '1');
                return;
            }
        }
        showAlert(mActivity, "该合约无可平持仓");
    }

    /**
     * Reloads the quote and the positions.
     */
    @Override
    public void selfUpdate() {
        // super reloads the quote first; positions are asked for only with a valid current user,
        // and otherwise mPositionRequestNo keeps its old number.
        super.selfUpdate();
        if (PbJYDataManager.getInstance().checkCurrentUserValid()) {
            mPositionRequestNo = PbJYDataManager.getInstance().queryList(mPagerId, mPagerId, PbJYDataManager.FUNC_QUERY_CC);
        }
    }

    @Override
    protected void onAnswer(int moduleId, int functionNo, int requestNo, JSONObject jData) {
        // Only the trade module's answer to the latest position query is taken here; an answer to
        // an older query carries a stale number and falls through to super like every other
        // answer.
        if (moduleId == PbPlatMainController.MODULE_TRADE && requestNo == mPositionRequestNo) {
            // Clearing first leaves only the answer's rows, e.g. 3 old rows and an answer of 2
            // leave 2.
            mPositions.clear();
            mPositions.addAll((JSONArray) jData.get("data"));
            PbTradeListBaseFragment.toItems(PbJYDataManager.FUNC_QUERY_CC, mPositions, mPositionItems);
            mPositionAdapter.notifyDataSetChanged();
        } else {
            super.onAnswer(moduleId, functionNo, requestNo, jData);
        }
    }

    /**
     * All six IExpandingListLayout methods forward to expandingManager unchanged, so the page's
     * expand state lives there alone.
     */
    @Override
    public void expandContent() {
        expandingManager.expandContent();
    }

    @Override
    public void collapseContent() {
        expandingManager.collapseContent();
    }

    @Override
    public void switchExpanding() {
        expandingManager.switchExpanding();
    }

    @Override
    public boolean isContentExpanded() {
        return expandingManager.isContentExpanded();
    }

    @Override
    public boolean isContentExpanding() {
        return expandingManager.isContentExpanding();
    }

    @Override
    public void setOnExpandingFinishedListener(OnExpandingListener listener) {
        expandingManager.setOnExpandingFinishedListener(listener);
    }
}
