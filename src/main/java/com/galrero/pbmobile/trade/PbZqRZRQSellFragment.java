/*
 * Passes the margin sell page id to the stock sell form, which supplies '1'.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The margin account's sell tab: the stock sell form.
 */
public class PbZqRZRQSellFragment extends PbZQTradeSellFragment {

    public PbZqRZRQSellFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_SELL);
    }
}
