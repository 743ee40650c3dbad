/*
 * Stock buy form: the order base with side character '0'; the protected constructor lets the
 * margin buy tab reuse it.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The stock buy tab (买入).
 */
public class PbZQTradeBuyFragment extends PbTradeOrderBaseFragment {

    public PbZQTradeBuyFragment() {
        this(PbUIPageDef.PBPAGE_ID_TRADE_STOCK_BUY);
    }

    protected PbZQTradeBuyFragment(int pageId) {
        super(pageId, '0');
    }
}
