/*
 * Option picker list. initView gathers the items from the option markets' name tables, shows each
 * one as name and code, and on a click sets RESULT_OK with that item's market, code and name and
 * finishes the activity. The same options list backs both the rows and the click lookup, so each
 * row position maps directly to its item.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.uimanager.data.PbHQDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * "全部": the option contracts of the stock-option markets, from the quote module's name tables.
 * Choosing one returns it to the caller (extras "market", "code", "name") and closes the picker.
 */
public class PbQQTradeSelectAllFragment extends PbBaseFragment {
    /** the stock-option markets (Shanghai, Shenzhen) */
    private static final short[] OPTION_MARKETS = {1090, 1091};

    @Override
    public View initView() {
        final List<PbNameTableItem> options = getOptions();
        List<String> rows = new ArrayList<>();
        for (PbNameTableItem item : options) {
            rows.add(item.ContractName + "  " + item.ContractID);
        }
        ListView list = new ListView(mActivity);
        list.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            PbNameTableItem item = options.get(position);
            mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("market", item.MarketID)
                    .putExtra("code", item.ContractID).putExtra("name", item.ContractName));
            mActivity.finish();
        });
        return list;
    }

    /**
     * @return the contracts the list offers
     */
    protected List<PbNameTableItem> getOptions() {
        List<PbNameTableItem> options = new ArrayList<>();
        for (short market : OPTION_MARKETS) {
            PbNameTable table = PbHQDataManager.getInstance().getNameTable(market);
            // Markets without a loaded name table are skipped, so the list is empty when no table
            // is loaded.
            if (table != null) {
                options.addAll(table.getItems());
            }
        }
        return options;
    }
}
