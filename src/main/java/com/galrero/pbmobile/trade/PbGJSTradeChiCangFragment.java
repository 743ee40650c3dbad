/*
 * Positions list tab: the shared list fragment, given the gold positions page id and the position
 * query function.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The gold positions tab (持仓).
 */
public class PbGJSTradeChiCangFragment extends PbTradeListBaseFragment {

    public PbGJSTradeChiCangFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_GOLD_CC, PbJYDataManager.FUNC_QUERY_CC);
    }
}
