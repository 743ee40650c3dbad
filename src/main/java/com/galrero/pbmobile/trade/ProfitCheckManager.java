/*
 * Holds a process-wide map from contract code to watch data, created on first use; the only
 * operation offered here is clearing it.
 */
package com.galrero.pbmobile.trade;

import java.util.HashMap;

/**
 * The contracts whose profit (stop-loss / take-profit) the current trade account watches, by
 * contract code; cleared on logout.
 */
public class ProfitCheckManager {
    private static ProfitCheckManager sInstance;

    private final HashMap<String, Object> mContractMap = new HashMap<>();

    /**
     * Synchronized so that two threads never create two instances.
     */
    public static synchronized ProfitCheckManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProfitCheckManager();
        }
        return sInstance;
    }

    public void clearContractMap() {
        mContractMap.clear();
    }
}
