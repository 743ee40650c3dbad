/*
 * Stock entrusts list queried with FUNC_QUERY_WT. The default page id is the stock entrusts page,
 * and the protected constructor lets the margin tab use its own.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import com.galrero.pbmobile.trade.PbTradeListBaseFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The stock entrusts tab (委托).
 */
public class PbZQTradeWTFragment extends PbTradeListBaseFragment {

    public PbZQTradeWTFragment() {
        this(PbUIPageDef.PBPAGE_ID_TRADE_STOCK_WT);
    }

    protected PbZQTradeWTFragment(int pageId) {
        super(pageId, PbJYDataManager.FUNC_QUERY_WT);
    }
}
