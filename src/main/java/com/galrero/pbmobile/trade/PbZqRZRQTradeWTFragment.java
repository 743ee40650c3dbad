/*
 * Reuses the stock entrusts list, queried with FUNC_QUERY_WT, under the margin entrusts page id
 * instead of the stock one.
 */
package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeWTFragment;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The margin account's entrusts tab: the stock entrusts list.
 */
public class PbZqRZRQTradeWTFragment extends PbZQTradeWTFragment {

    public PbZqRZRQTradeWTFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_WT);
    }
}
