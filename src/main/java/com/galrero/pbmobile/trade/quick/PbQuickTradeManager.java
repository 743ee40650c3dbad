package com.galrero.pbmobile.trade.quick;

import java.util.HashMap;

/**
 * Quick-trade state: the current account's position (PC) records by contract code, each with the
 * status the quick-trade buttons show. A trade notice makes them stale until positions are read
 * again.
 */
public class PbQuickTradeManager {
    private static PbQuickTradeManager sInstance;

    private final HashMap<String, Boolean> mPCRecordValid = new HashMap<>();

    public static synchronized PbQuickTradeManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbQuickTradeManager();
        }
        return sInstance;
    }

    /**
     * Marks every position record stale after a trade notice.
     */
    public void refreshPCRecordStatus() {
        for (String code : mPCRecordValid.keySet()) {
            mPCRecordValid.put(code, false);
        }
    }
}
