/*
 * Exercise page for options on futures: the parent page with its own page id and its own rule for
 * which markets can be exercised.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 期货期权行权: as the stock-option page, for the long positions of options on futures.
 */
public class PbQHQQTradeXingQuanFragment extends PbQQTradeXingQuanFragment {

    public PbQHQQTradeXingQuanFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_FUTOPTN_XQ);
    }

    @Override
    protected boolean isExercisable(short market) {
        // A market counts when isStockQHQiQuan accepts it with 0 as the second argument.
        return PbDataTools.isStockQHQiQuan(market, (short) 0);
    }
}
