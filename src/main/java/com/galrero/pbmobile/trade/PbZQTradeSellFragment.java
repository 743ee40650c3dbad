/*
 * Stock sell form: the order base with side character '1'; the protected constructor lets the
 * margin sell tab reuse it.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The stock sell tab (卖出).
 */
public class PbZQTradeSellFragment extends PbTradeOrderBaseFragment {

    public PbZQTradeSellFragment() {
        this(PbUIPageDef.PBPAGE_ID_TRADE_STOCK_SELL);
    }

    protected PbZQTradeSellFragment(int pageId) {
        super(pageId, '1');
    }
}
