/*
 * PbNewTradeOrderFragment implements this by forwarding every call to a
 * FutureExpandingLayoutManager.
 */
package com.galrero.pbmobile.trade.tradedetailpages.expandlayout;

/**
 * A page whose list content can be expanded over the views above it and collapsed again.
 */
public interface IExpandingListLayout {
    void expandContent();

    void collapseContent();

    void switchExpanding();

    boolean isContentExpanded();

    /**
     * True while the expand or collapse animation runs.
     */
    boolean isContentExpanding();

    void setOnExpandingFinishedListener(OnExpandingListener listener);
}
