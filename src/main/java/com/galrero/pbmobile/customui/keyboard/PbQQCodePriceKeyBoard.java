/*
 * Builds a popup price pad from a layout and wires every key to the single listener the caller
 * passes in. It exposes the FOK and 超一 keys' selected, enabled and visibility flags so the order
 * form can read and change them. The keypad handles no input itself; the listener tells keys apart
 * by view id. Those states live only in the key views, with no separate fields.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;

/**
 * Order-price keypad of the stock-option forms, shown as a popup: digits, the quote prices 对手,
 * 最新 and 挂单, 超一 (one tick beyond) and FOK. Every key is reported to the caller's listener,
 * which writes the price into the field; the keypad keeps the FOK and 超一 states.
 */
public class PbQQCodePriceKeyBoard extends PopupWindow {
    /**
     * Every id here must exist in the inflated layout, because the loop calls setOnClickListener
     * on each one without a null check.
     */
    private static final int[] KEYS = {R.id.btn_price_0, R.id.btn_price_1, R.id.btn_price_2, R.id.btn_price_3,
            R.id.btn_price_4, R.id.btn_price_5, R.id.btn_price_6, R.id.btn_price_7, R.id.btn_price_8,
            R.id.btn_price_9, R.id.btn_price_point, R.id.btn_price_clear, R.id.btn_price_del, R.id.btn_price_wc,
            R.id.btn_price_duishoujia, R.id.btn_price_zuixinjia, R.id.btn_price_guadanjia,
            R.id.btn_price_chaojia, R.id.pb_key_fok};

    private final View mFokKey;
    private final View mChaoYiKey;

    /**
     * @param hideFok whether the FOK key is left out
     */
    public PbQQCodePriceKeyBoard(Context context, boolean hideFok, View.OnClickListener listener, EditText input) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pb_qq_price_keyboard, null);
        for (int key : KEYS) {
            contentView.findViewById(key).setOnClickListener(listener);
        }
        mFokKey = contentView.findViewById(R.id.pb_key_fok);
        // GONE frees the key's space for the others, and isFokVisibility then reports GONE.
        mFokKey.setVisibility(hideFok ? View.GONE : View.VISIBLE);
        mChaoYiKey = contentView.findViewById(R.id.btn_price_chaojia);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take key events, so the back key dismisses it.
        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    /**
     * Opens the keypad for another price field. The listener writes into the focused field, so
     * the keypad itself keeps nothing of it.
     */
    public void ResetKeyboard(EditText input) {
    }

    public boolean isFokSeleced() {
        return mFokKey.isSelected();
    }

    public void setFokSelected(boolean selected) {
        mFokKey.setSelected(selected);
    }

    public void setFoKEnabled(boolean enabled) {
        mFokKey.setEnabled(enabled);
    }

    /**
     * Returns only VISIBLE or GONE, since only the constructor changes this key's visibility.
     */
    public int isFokVisibility() {
        return mFokKey.getVisibility();
    }

    public void setChaoYiEnable(boolean enable) {
        mChaoYiKey.setEnabled(enable);
    }

    public boolean getChaoYiEnable() {
        return mChaoYiKey.isEnabled();
    }
}
