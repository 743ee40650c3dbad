/*
 * The futures deals list: PbTradeListBaseFragment run with the deals page id and the deals query,
 * FUNC_QUERY_CJ.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import com.galrero.pbmobile.trade.PbTradeListBaseFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The futures deals tab (成交).
 */
public class PbQHTradeDealingsFragment extends PbTradeListBaseFragment {

    public PbQHTradeDealingsFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_CJ, PbJYDataManager.FUNC_QUERY_CJ);
    }
}
