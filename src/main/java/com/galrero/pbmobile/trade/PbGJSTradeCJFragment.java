/*
 * Deals list tab: the shared list fragment, given the gold deals page id and the deal query
 * function.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The gold deals tab (成交).
 */
public class PbGJSTradeCJFragment extends PbTradeListBaseFragment {

    public PbGJSTradeCJFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_GOLD_CJ, PbJYDataManager.FUNC_QUERY_CJ);
    }
}
