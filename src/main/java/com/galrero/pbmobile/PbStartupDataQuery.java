/*
 * A singleton that checks, once per call, whether quotes have arrived for every self-selected
 * contract, and calls the listener only when they have. It neither waits nor retries.
 */
package com.galrero.pbmobile;

import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;

/**
 * Tells a page when the quotes of every self-selected contract have reached the quote cache.
 */
public class PbStartupDataQuery {
    private static PbStartupDataQuery sInstance;

    public interface AllHQQueryReturnInterface {
        void onAllDataReturned();
    }

    public static synchronized PbStartupDataQuery getInstance() {
        if (sInstance == null) {
            sInstance = new PbStartupDataQuery();
        }
        return sInstance;
    }

    /**
     * Calls listener.onAllDataReturned() when the cache holds a quote for each self-selected
     * contract.
     * @return whether it did
     */
    public boolean checkHQDataReturn(AllHQQueryReturnInterface listener) {
        for (PbCodeInfo code : PbSelfStockManager.getInstance().getSelfStockList()) {
            PbStockRecord record = new PbStockRecord();
            // A contract counts as missing when the cache has no record for it or the record's
            // last price is still 0. The first missing contract ends the check.
            if (!PbHQDataManager.getInstance().getHQDataByMarket(code.MarketID, (short) 0)
                    .getData(record, code.MarketID, code.ContractID, false) || record.HQRecord.nLastPrice == 0) {
                return false;
            }
        }
        // With an empty self-selected list the loop is skipped and the listener is called at once.
        listener.onAllDataReturned();
        return true;
    }
}
