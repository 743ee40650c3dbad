/*
 * Loads the four preset amounts and the unit for the mode chosen by the launching intent. The user
 * can edit the amounts and flip the unit, and both are written back to preferences when leaving by
 * the header arrow or the back key. Money mode uses set_fix_money and set_fix_money_unit; count
 * mode uses set_fix_count and set_fix_count_unit.
 */
package com.galrero.pbmobile.trade;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.constants.PbCustomConstants;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

/**
 * Edits the four presets of the stock keypad's fixed-money mode (extra "FixMoneyOrCount" true,
 * unit "FixMoneyUint") or fixed-count mode (unit "FixCountUnit") and their unit, which a tap on
 * it switches. Saved on leaving, under the keys PbZqOrderCountKeyBoard reads.
 */
public class PbZQAmountKeyBoradSettingActivity extends PbBaseActivity implements View.OnClickListener {
    private static final String[] MONEY_UNITS = {"万元", "元"};
    private static final String[] COUNT_UNITS = {"万股", "股"};

    /**
     * Chosen once from the intent; it fixes which unit pair and which preference keys the page
     * uses.
     */
    private boolean fixMoney;
    private String[] units;
    private String unit;
    private EditText[] amountEdits;
    private TextView unitView;
    private View backButton;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        fixMoney = getIntent().getBooleanExtra("FixMoneyOrCount", true);
        units = fixMoney ? MONEY_UNITS : COUNT_UNITS;
        // A unit the caller did not pass falls back to the first of the pair, 万元 or 万股.
        unit = getIntent().getStringExtra(fixMoney ? "FixMoneyUint" : "FixCountUnit");
        if (unit == null) {
            unit = units[0];
        }
        setContentView(R.layout.pb_order_fixed_count_setting_activity);
        new PbSystemBarEngine(this).setBlueStatusBarTint();
        backButton = findViewById(R.id.img_public_head_left_back);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_public_head_middle_name)).setText(R.string.IDS_SheZhi);
        unitView = (TextView) findViewById(R.id.tv_fix_unit);
        unitView.setVisibility(View.VISIBLE);
        unitView.setText(unit);
        unitView.setOnClickListener(this);
        amountEdits = new EditText[]{(EditText) findViewById(R.id.et_count_first), (EditText) findViewById(R.id.et_count_second),
                (EditText) findViewById(R.id.et_count_third), (EditText) findViewById(R.id.et_count_fourth)};
        String[] amounts = PbPreferenceEngine.getInstance().getString(PbCustomConstants.PREFERENCE_NAME,
                fixMoney ? "set_fix_money" : "set_fix_count", "5,10,50,100").split(",");
        // A stored list with fewer than four entries leaves the remaining edits as laid out;
        // entries beyond the fourth are ignored.
        for (int i = 0; i < amounts.length && i < 4; i++) {
            amountEdits[i].setText(amounts[i]);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == unitView) {
            // Any unit other than the first becomes the first, so 元 turns into 万元 and 万元 turns
            // into 元.
            unit = unit.equals(units[0]) ? units[1] : units[0];
            unitView.setText(unit);
        } else if (v == backButton) {
            save();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Saves first, then lets the default handling close the page; other keys pass through
            // untouched.
            save();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An amount of 0 or below keeps the default of its place (5, 10, 50, 100).
     */
    private void save() {
        // For example, edits of 20, 0, 60 and 200 are saved as "20,10,60,200".
        int[] defaults = {5, 10, 50, 100};
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            int amount = PbSTD.StringToInt(amountEdits[i].getText().toString());
            // No comma goes before the first entry, so the list always holds exactly four
            // comma-separated numbers.
            list.append(i == 0 ? "" : ",").append(amount > 0 ? amount : defaults[i]);
        }
        PbPreferenceEngine engine = PbPreferenceEngine.getInstance();
        engine.saveString(PbCustomConstants.PREFERENCE_NAME, fixMoney ? "set_fix_money" : "set_fix_count", list.toString());
        engine.saveString(PbCustomConstants.PREFERENCE_NAME, fixMoney ? "set_fix_money_unit" : "set_fix_count_unit", unit);
    }
}
