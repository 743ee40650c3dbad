/*
 * Stock-option deals list: the list base with the option deals page id and FUNC_QUERY_CJ, and no
 * behaviour of its own.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import com.galrero.pbmobile.trade.PbTradeListBaseFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The stock-option deals tab (成交).
 */
public class PbQQTradeChengJiaoFragment extends PbTradeListBaseFragment {

    public PbQQTradeChengJiaoFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_OPTION_CJ, PbJYDataManager.FUNC_QUERY_CJ);
    }
}
