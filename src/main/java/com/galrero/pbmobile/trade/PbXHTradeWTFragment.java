/*
 * Spot entrusts list: the list base, queried with FUNC_QUERY_WT under the spot entrusts page id.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The spot entrusts tab (委托).
 */
public class PbXHTradeWTFragment extends PbTradeListBaseFragment {

    public PbXHTradeWTFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_CASH_WT, PbJYDataManager.FUNC_QUERY_WT);
    }
}
