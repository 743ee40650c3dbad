/*
 * Builds a horizontal bar of equal-width text tabs, picking one of four fixed label sets by login
 * type. Callers can treat the checked button's id as the page index, because ids run 0..n-1 in
 * label order.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.pbmobile.R;

/**
 * The tab bar of one trade family on the trade screen: one RadioButton a page, with ids 0..n-1
 * in page order.
 */
public class PbRadioGroup extends RadioGroup {
    private static final String[] TABS_QQ = {"下单", "委托", "成交", "持仓", "3V"};
    private static final String[] TABS_QH = {"下单", "委托", "成交", "持仓", "条件单"};
    private static final String[] TABS_ZQ = {"买入", "卖出", "委托", "成交", "持仓"};
    private static final String[] TABS_OTHER = {"下单", "委托", "成交", "持仓"};

    public PbRadioGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds the tabs of a login type anew ("6" options, "8" futures, "0" and "5" stocks, "7"
     * gold, "10" spot), none checked.
     */
    public void initRadioButton(Activity activity, String loginType) {
        // Both calls are needed on a rebuild: removing the old buttons lets the ids restart at 0,
        // and clearing the check leaves no id from the previous family selected.
        removeAllViews();
        clearCheck();
        // Any login type not listed, null included, falls through to TABS_OTHER. For example, "5"
        // gives five tabs with 卖出 at id 1.
        String[] tabs = "6".equals(loginType) ? TABS_QQ : "8".equals(loginType) ? TABS_QH
                : ("0".equals(loginType) || "5".equals(loginType)) ? TABS_ZQ : TABS_OTHER;
        for (int i = 0; i < tabs.length; i++) {
            RadioButton button = new RadioButton(activity);
            button.setId(i);
            button.setText(tabs[i]);
            // With the button drawable removed, only centred text is left, so the checked state
            // shows only through the text colour state list.
            button.setButtonDrawable(null);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(getResources().getColorStateList(R.color.pb_trade_tab_text, null));
            // Zero width with weight 1 splits the bar equally among however many tabs the set has.
            addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }
}
