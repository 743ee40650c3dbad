/*
 * Passes the margin buy page id to the stock buy form, which supplies '0'.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The margin account's buy tab: the stock buy form.
 */
public class PbZqRZRQBuyFragment extends PbZQTradeBuyFragment {

    public PbZqRZRQBuyFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_BUY);
    }
}
