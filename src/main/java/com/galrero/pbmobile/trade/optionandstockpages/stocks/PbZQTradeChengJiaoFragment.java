/*
 * Stock deals list queried with FUNC_QUERY_CJ. The default page id is the stock deals page, and
 * the protected constructor lets the margin tab use its own.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import com.galrero.pbmobile.trade.PbTradeListBaseFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The stock deals tab (成交).
 */
public class PbZQTradeChengJiaoFragment extends PbTradeListBaseFragment {

    public PbZQTradeChengJiaoFragment() {
        this(PbUIPageDef.PBPAGE_ID_TRADE_STOCK_CJ);
    }

    protected PbZQTradeChengJiaoFragment(int pageId) {
        super(pageId, PbJYDataManager.FUNC_QUERY_CJ);
    }
}
