/*
 * The futures entrusts list: PbTradeListBaseFragment run with the entrusts page id and the
 * entrusts query, FUNC_QUERY_WT.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import com.galrero.pbmobile.trade.PbTradeListBaseFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The futures entrusts tab (委托).
 */
public class PbQHTradeEntrustFragment extends PbTradeListBaseFragment {

    public PbQHTradeEntrustFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_WT, PbJYDataManager.FUNC_QUERY_WT);
    }
}
