/*
 * Fills BaseConfig for the futures order page: buy, sell and close are disabled while the
 * positions cover the form, and the content sits below the header when expanded and below the
 * order form when collapsed.
 */
package com.galrero.pbmobile.trade.tradedetailpages.expandlayout;

import com.galrero.pbmobile.R;

/**
 * The futures order page (pb_qh_new_trade_order_fragment): its position list expands over the
 * order form, up to the page's header.
 */
public class FutureConfig extends BaseConfig {

    public FutureConfig() {
        ViewsNeedToBeDisabled = new int[]{R.id.btn_trade_buy, R.id.btn_trade_sell, R.id.btn_qh_trade_close};
        expandingContentId = R.id.rl_qh_trade_expanding;
        btnExpanding = R.id.btn_qh_trade_expand;
        heightCounting = new int[]{R.id.pb_qh_trade_head};
        afterExpandBelow = R.id.pb_qh_trade_head;
        beforeExpandBelow = R.id.ll_qh_trade_order;
        btnBackgroundBeforeExpanding = R.drawable.pb_qh_trade_collapse;
        btnBackgroundAfterExpanding = R.drawable.pb_qh_trade_expand;
    }
}
