/*
 * A TextView whose disabled look comes only from its opacity.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One entry of the trade drawer menu that can be shown disabled (greyed).
 */
public class Pb_trade_drawer_menu_item extends TextView {

    public Pb_trade_drawer_menu_item(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Changes only the alpha; the view's enabled flag and click handling are left as they are.
     */
    public void setEnableStyle(boolean enabled) {
        setAlpha(enabled ? 1f : 0.4f);
    }
}
