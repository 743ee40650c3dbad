/*
 * Wraps a Dialog built from a single layout. builder must run before any setter, since it creates
 * the dialog and finds the title, message, check box and both buttons that every other method
 * uses. Setters return this so calls can chain, and show displays the result. The option-order
 * helpers write or append lines to the message, so the order of the calls builds the confirmation
 * text.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * Modal alert built as a chain: new PbAlertDialog(ctx).builder().setTitle(..).setMsg(..)
 * .setPositiveButton(..).show(). A button dismisses the dialog after its listener runs, except
 * the negative one after setNegBtnKeepDialog(true).
 */
public class PbAlertDialog {
    private final Context mContext;
    private Dialog mDialog;
    private TextView mTitle;
    private TextView mMsg;
    private CheckBox mCheckBox;
    private Button mPosButton;
    private Button mNegButton;
    /**
     * Read when the negative button is clicked, not when the button is set, so it can still change
     * after setNegativeButton.
     */
    private boolean mNegKeepDialog = false;

    public PbAlertDialog(Context context) {
        mContext = context;
    }

    public PbAlertDialog builder() {
        View view = View.inflate(mContext, R.layout.pb_alert_dialog, null);
        mTitle = view.findViewById(R.id.txt_title);
        mMsg = view.findViewById(R.id.txt_msg);
        mCheckBox = view.findViewById(R.id.cb_alert);
        mPosButton = view.findViewById(R.id.btn_pos);
        mNegButton = view.findViewById(R.id.btn_neg);
        mDialog = new Dialog(mContext);
        // Must come before setContentView, because window features cannot be requested once the
        // content is set.
        mDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        return this;
    }

    public PbAlertDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public PbAlertDialog setMsg(String message) {
        mMsg.setText(message);
        return this;
    }

    /**
     * Long notice text, scrolled within the dialog.
     */
    public PbAlertDialog setTzxxMsg(String text) {
        // Same as setMsg: the text replaces the current message.
        return setMsg(text);
    }

    /**
     * Option-order confirmation: the order (the first leg of a combination) as the message.
     */
    public PbAlertDialog setOptionInfo(String contractName, String stockCode, String priceText, String wtsl, String jylx) {
        // Replaces the message. setKJFS, setOptionInfo_fs and setOptionJYLX_fs then append to it,
        // so this call comes first.
        return setMsg(optionInfo(contractName, stockCode, priceText, wtsl) + "\n交易类型：" + jylx);
    }

    /**
     * Option-order confirmation: the second leg of a combination follows.
     */
    public PbAlertDialog setKJFS() {
        // Appends to whatever the message already holds, with a blank line separating the two
        // legs.
        mMsg.append("\n\n组合第二腿");
        return this;
    }

    /**
     * Option-order confirmation: the second leg.
     */
    public PbAlertDialog setOptionInfo_fs(String contractName, String stockCode, String priceText, String wtsl) {
        mMsg.append("\n" + optionInfo(contractName, stockCode, priceText, wtsl));
        return this;
    }

    public PbAlertDialog setOptionJYLX_fs(String jylx) {
        mMsg.append("\n交易类型：" + jylx);
        return this;
    }

    private static String optionInfo(String contractName, String stockCode, String priceText, String wtsl) {
        // Four labelled lines joined by newlines, with no trailing newline, so callers add their
        // own separator.
        return "合约名称：" + contractName + "\n合约代码：" + stockCode + "\n委托价格：" + priceText + "\n委托数量：" + wtsl;
    }

    public PbAlertDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public PbAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public PbAlertDialog setNegBtnKeepDialog(boolean keep) {
        mNegKeepDialog = keep;
        return this;
    }

    public PbAlertDialog setCheckBox(boolean checked, String text) {
        mCheckBox.setChecked(checked);
        mCheckBox.setText(text);
        mCheckBox.setVisibility(View.VISIBLE);
        return this;
    }

    public boolean getCheckBoxChecked() {
        return mCheckBox.isChecked();
    }

    public PbAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        // Passes false, so a positive click always dismisses the dialog after its listener runs.
        return setButton(mPosButton, text, listener, false);
    }

    public PbAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        return setButton(mNegButton, text, listener, true);
    }

    /**
     * Both buttons take this path. The listener runs before any dismiss, so it can still read
     * getCheckBoxChecked and the dialog's views.
     */
    private PbAlertDialog setButton(Button button, String text, final View.OnClickListener listener, final boolean negative) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            // Only a negative click with keep set leaves the dialog open; the listener then
            // decides when to dismiss it.
            if (!(negative && mNegKeepDialog)) {
                dismiss();
            }
        });
        return this;
    }

    public PbAlertDialog setButtonColor(int color) {
        mPosButton.setTextColor(color);
        mNegButton.setTextColor(color);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        // Does nothing before builder has run or when the dialog is not showing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Dismisses the dialog and empties it for its next use: no texts, buttons or check box.
     */
    public void clear() {
        // Hides the check box and both buttons again, so a reused dialog shows only what the next
        // setters turn on. The buttons keep their old listeners until they are set again.
        dismiss();
        mTitle.setText("");
        mMsg.setText("");
        mCheckBox.setVisibility(View.GONE);
        mPosButton.setVisibility(View.GONE);
        mNegButton.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
