/*
 * The four callbacks come in start and end pairs, one pair for expanding and one for collapsing.
 */
package com.galrero.pbmobile.trade.tradedetailpages.expandlayout;

/**
 * Told when the expand and collapse animations start and end.
 */
public interface OnExpandingListener {
    void onExpandingStart();

    void onExpandingEnd();

    void onCollapseStart();

    void onCollapseEnd();
}
