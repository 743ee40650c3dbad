/*
 * Reuses the stock deals list, queried with FUNC_QUERY_CJ, under the margin deals page id instead
 * of the stock one.
 */
package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChengJiaoFragment;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The margin account's deals tab: the stock deals list.
 */
public class PbZqRZRQTradeCJFragment extends PbZQTradeChengJiaoFragment {

    public PbZqRZRQTradeCJFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_CJ);
    }
}
