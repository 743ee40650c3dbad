/*
 * A process-wide quick-trade holder, created on the first getInstance call; pages report trade
 * notices to refreshPCRecordStatus, which does nothing.
 */
package com.galrero.pbmobile.trade.quick;

/**
 * Quick-trade state, told of trade notices by the pages that receive them.
 */
public class PbQuickTradeManager {
    private static PbQuickTradeManager sInstance;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized PbQuickTradeManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbQuickTradeManager();
        }
        return sInstance;
    }

    /**
     * A trade notice came. Quick trade keeps no close-position records in this app, so there is
     * nothing to fetch again.
     */
    public void refreshPCRecordStatus() {
    }
}
