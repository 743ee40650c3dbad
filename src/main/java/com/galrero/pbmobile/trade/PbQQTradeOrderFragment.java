package com.galrero.pbmobile.trade;

import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The stock-option order tab (下单): buy or sell, open or close.
 */
public class PbQQTradeOrderFragment extends PbTradeOrderBaseFragment {

    public PbQQTradeOrderFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_OPTION_XD, ' ');
    }
}
