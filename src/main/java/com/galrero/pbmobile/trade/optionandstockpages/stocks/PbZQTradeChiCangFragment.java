/*
 * Stock positions list queried with FUNC_QUERY_CC. The default page id is the stock positions
 * page, and the protected constructor lets the margin tab use its own.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import com.galrero.pbmobile.trade.PbTradeListBaseFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The stock positions tab (持仓).
 */
public class PbZQTradeChiCangFragment extends PbTradeListBaseFragment {

    public PbZQTradeChiCangFragment() {
        this(PbUIPageDef.PBPAGE_ID_TRADE_STOCK_CC);
    }

    protected PbZQTradeChiCangFragment(int pageId) {
        super(pageId, PbJYDataManager.FUNC_QUERY_CC);
    }
}
