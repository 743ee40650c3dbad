/*
 * Radio group that shows the saved futures order-style preference. It keeps its own reference to
 * the change listener so it can mute the listener during programmatic checks.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;

/**
 * The futures order style choice of the trade drawer menu: its buttons traditional_style (0) and
 * three_key_style (1); the choice is saved as "QHOrderUiStyle" in "MySettingConfig".
 */
public class Pb_trade_drawer_menu_tradestyle extends RadioGroup {
    /**
     * Kept because RadioGroup offers no getter for its listener, and refreshView must put the
     * listener back afterwards.
     */
    private OnCheckedChangeListener radioChangeListener;

    public Pb_trade_drawer_menu_tradestyle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadioChangeListener(OnCheckedChangeListener listener) {
        radioChangeListener = listener;
        setOnCheckedChangeListener(listener);
    }

    /**
     * Checks the saved style without telling the listener.
     */
    public void refreshView() {
        setOnCheckedChangeListener(null);
        int style = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QHOrderUiStyle", 0);
        // Any saved value other than 1, including the default 0, checks traditional_style.
        check(style == 1 ? R.id.three_key_style : R.id.traditional_style);
        setOnCheckedChangeListener(radioChangeListener);
    }
}
