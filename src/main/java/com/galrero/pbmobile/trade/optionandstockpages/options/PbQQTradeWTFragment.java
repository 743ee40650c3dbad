/*
 * Stock-option entrusts list: the list base with the option entrusts page id and FUNC_QUERY_WT,
 * and no behaviour of its own.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import com.galrero.pbmobile.trade.PbTradeListBaseFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The stock-option entrusts tab (委托).
 */
public class PbQQTradeWTFragment extends PbTradeListBaseFragment {

    public PbQQTradeWTFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_OPTION_WT, PbJYDataManager.FUNC_QUERY_WT);
    }
}
