/*
 * Reuses the stock positions list, queried with FUNC_QUERY_CC, under the margin positions page id
 * instead of the stock one.
 */
package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChiCangFragment;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The margin account's positions tab: the stock positions list.
 */
public class PbZqRZRQTradeCCFragment extends PbZQTradeChiCangFragment {

    public PbZqRZRQTradeCCFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_CC);
    }
}
