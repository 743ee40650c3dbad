/*
 * The futures positions list: PbTradeListBaseFragment run with FUNC_QUERY_CC, the same query
 * PbNewTradeOrderFragment uses for its own list.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import com.galrero.pbmobile.trade.PbTradeListBaseFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The futures positions tab (持仓).
 */
public class PbQHTradeStockFragment extends PbTradeListBaseFragment {

    public PbQHTradeStockFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_CC, PbJYDataManager.FUNC_QUERY_CC);
    }
}
