/*
 * Stand-in for the quote module's name table of one market: the contracts it lists, loaded by
 * PbHQService from hq/contracts.json.
 */
package com.galrero.hqunit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PbNameTable {
    final LinkedHashMap<String, PbNameTableItem> mItems = new LinkedHashMap<>();

    /**
     * Fills out with the contract's row.
     * @return false when the market lists no such contract (out stays as it was)
     */
    public boolean getItemData(PbNameTableItem out, short market, String code) {
        PbNameTableItem item = mItems.get(code);
        if (item == null || item.MarketID != market) {
            return false;
        }
        out.MarketID = item.MarketID;
        out.ContractID = item.ContractID;
        out.ContractName = item.ContractName;
        out.ExchContractID = item.ExchContractID;
        out.GroupCode = item.GroupCode;
        out.GroupFlag = item.GroupFlag;
        out.GroupOffset = item.GroupOffset;
        out.PriceDecimal = item.PriceDecimal;
        out.PriceRate = item.PriceRate;
        out.VolUnit = item.VolUnit;
        out.Multiplier = item.Multiplier;
        return true;
    }

    /**
     * @return the market's contracts, in the order the market lists them
     */
    public List<PbNameTableItem> getItems() {
        return new ArrayList<>(mItems.values());
    }
}
