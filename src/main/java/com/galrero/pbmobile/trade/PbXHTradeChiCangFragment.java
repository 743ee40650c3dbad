/*
 * Spot positions list: the list base, queried with FUNC_QUERY_CC under the spot positions page id.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The spot positions tab (持仓).
 */
public class PbXHTradeChiCangFragment extends PbTradeListBaseFragment {

    public PbXHTradeChiCangFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_CASH_CC, PbJYDataManager.FUNC_QUERY_CC);
    }
}
