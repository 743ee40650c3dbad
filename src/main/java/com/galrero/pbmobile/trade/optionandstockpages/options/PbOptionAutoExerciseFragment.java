/*
 * Reuses the exercise list without its input row and fills the last column from each row's
 * FIELD_ZDXQ. A tap asks PbJYDataManager to set that position's automatic exercise to the opposite
 * state.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import android.view.View;
import android.widget.AdapterView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbQQTradeXingQuanFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.util.HashMap;

import net.minidev.json.JSONObject;

import static com.galrero.uimanager.data.PbJYDataManager.*;

/**
 * 自动行权: the exercisable stock-option positions with their automatic exercise; a tap turns it
 * on or off.
 */
public class PbOptionAutoExerciseFragment extends PbQQTradeXingQuanFragment {

    public PbOptionAutoExerciseFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_OPTION_ZDXQ);
    }

    @Override
    public View initView() {
        View view = super.initView();
        // The automatic exercise page needs no amount entry.
        view.findViewById(R.id.ll_trade_xq_input).setVisibility(View.GONE);
        return view;
    }

    @Override
    protected String lastColumnTitle() {
        return "自动行权";
    }

    @Override
    protected void toItem(JSONObject row, HashMap<String, String> item) {
        // Only "1" shows 开; any other value, or a missing one, shows 关.
        item.put("c4", "1".equals(row.getAsString(FIELD_ZDXQ)) ? "开" : "关");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject row = (JSONObject) mRows.get(position);
        // A row with "1" sends false and any other row sends true, so each tap requests the
        // opposite of what is shown.
        PbJYDataManager.getInstance().exercise(mPagerId, mPagerId, row.getAsString(FIELD_MARKET),
                row.getAsString(FIELD_CODE), null, !"1".equals(row.getAsString(FIELD_ZDXQ)));
    }
}
