/*
 * Spot order form: the order base with a blank side character, where the stock tabs pass '0' and
 * '1', plus a deal-detail view.
 */
package com.galrero.pbmobile.trade;

import android.view.View;

import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The spot order tab (下单), with the contract's deal detail (明细) in the spot list.
 */
public class PbXHTradeOrderFragment extends PbTradeOrderBaseFragment {

    public PbXHTradeOrderFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_CASH_XD, ' ');
    }

    @Override
    public View initView() {
        // The base view is built first, and the detail view is attached to it afterwards.
        View view = super.initView();
        PbGoldMxView mxView = new PbGoldMxView(mActivity, true, false, false);
        mxView.linearMx(false);
        setMxView(mxView);
        return view;
    }
}
