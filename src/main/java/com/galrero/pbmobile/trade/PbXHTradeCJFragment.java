/*
 * Spot deals list: the list base, queried with FUNC_QUERY_CJ under the spot deals page id.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The spot deals tab (成交).
 */
public class PbXHTradeCJFragment extends PbTradeListBaseFragment {

    public PbXHTradeCJFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_CASH_CJ, PbJYDataManager.FUNC_QUERY_CJ);
    }
}
