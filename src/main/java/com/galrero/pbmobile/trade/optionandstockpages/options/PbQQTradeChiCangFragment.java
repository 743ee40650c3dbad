/*
 * Stock-option positions list: the list base with the option positions page id and FUNC_QUERY_CC,
 * and no behaviour of its own.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import com.galrero.pbmobile.trade.PbTradeListBaseFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The stock-option positions tab (持仓).
 */
public class PbQQTradeChiCangFragment extends PbTradeListBaseFragment {

    public PbQQTradeChiCangFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_OPTION_CC, PbJYDataManager.FUNC_QUERY_CC);
    }
}
