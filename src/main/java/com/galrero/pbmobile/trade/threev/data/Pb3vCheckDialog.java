/*
 * Shows a full-screen risk notice that cannot be cancelled, with the given content as its body,
 * and reports the user's choice through onDialogCLick: 1 when confirm is pressed with the checkbox
 * ticked, 0 when cancel is pressed.
 */
package com.galrero.pbmobile.trade.threev.data;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrero.pbmobile.R;

public class Pb3vCheckDialog extends Dialog {
    private final String content;
    private final onDialogCLick listener;
    private final Context context;
    /**
     * The views are built inside the constructor, so the dialog is ready to show as soon as
     * construction returns.
     */
    public Pb3vCheckDialog(@NonNull Context context, onDialogCLick listener, String content) {
        super(context);
        this.context = context;
        this.content = content;
        this.listener = listener;
        initViews();
    }

    private void initViews(){
        setContentView(R.layout.pb_3v_alert_dialog);
        setCanceledOnTouchOutside(false);
        // The back key and outside taps are both disabled, so the two buttons are the only way to
        // close the dialog.
        setCancelable(false);

        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wlp);
        Button ok_button = findViewById(R.id.pb_3v_dialog_ok_right);
        CheckBox cb = findViewById(R.id.pb_3v_cb);
        TextView tvContent = findViewById(R.id.pb_3v_tv_content);
        tvContent.setText(content);
        TextView tvTitle = findViewById(R.id.pb_3v_dialog_title);
        tvTitle.setText("3v模块风险提示");
        ok_button.setOnClickListener(v->{
            // If the checkbox is not ticked or no listener was given, the press does nothing and
            // the dialog stays open.
            if (listener != null && cb.isChecked()){
                listener.onDialogButtonClicked(1);
                dismiss();
            }
        });
        findViewById(R.id.pb_3v_dialog_cancel_left).setOnClickListener(view -> {
            if (listener != null){
                listener.onDialogButtonClicked(0);
            }
            // Cancel dismisses the dialog even when no listener was given.
            dismiss();
        });
    }

    @FunctionalInterface
    public interface onDialogCLick{
        /**
         * type is 1 for the confirm button and 0 for the cancel button.
         */
        void onDialogButtonClicked(int type);
    }
}
