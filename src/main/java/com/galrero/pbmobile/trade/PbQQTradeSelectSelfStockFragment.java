/*
 * Builds the option list of the 自选 tab from the self-selected contracts. A contract becomes an
 * item only when its market is a stock option market and its name table entry is found, so the
 * list keeps the self-stock order and drops every other contract.
 */
package com.galrero.pbmobile.trade;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.List;

/**
 * "自选": the option contracts among the user's self-selected contracts.
 */
public class PbQQTradeSelectSelfStockFragment extends PbQQTradeSelectAllFragment {

    @Override
    protected List<PbNameTableItem> getOptions() {
        List<PbNameTableItem> options = new ArrayList<>();
        for (PbCodeInfo code : PbSelfStockManager.getInstance().getSelfStockList()) {
            PbNameTableItem item = new PbNameTableItem();
            PbNameTable table = PbHQDataManager.getInstance().getNameTable(code.MarketID);
            // The market test runs first and the null check guards the lookup. getItemData fills
            // item, and an item it does not fill is never added.
            if (PbDataTools.isStockQiQuan(code.MarketID) && table != null
                    && table.getItemData(item, code.MarketID, code.ContractID)) {
                options.add(item);
            }
        }
        return options;
    }
}
