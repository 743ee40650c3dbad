/*
 * Order tab that reuses the base order fragment with the gold order page id and adds a deal detail
 * view below it.
 */
package com.galrero.pbmobile.trade;

import android.view.View;

import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The gold order tab (下单), with the contract's deal detail (明细).
 */
public class PbGJSTradeOrderFragment extends PbTradeOrderBaseFragment {

    public PbGJSTradeOrderFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_GOLD_XD, ' ');
    }

    @Override
    public View initView() {
        // The base view is built first; the detail view is then created and handed to the base
        // through setMxView.
        View view = super.initView();
        PbGoldMxView mxView = new PbGoldMxView(mActivity, true, false, true);
        mxView.linearMx(false);
        setMxView(mxView);
        return view;
    }
}
