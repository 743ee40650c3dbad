/*
 * A progress dialog that the back key cannot cancel, because the constructor turns cancelling off.
 * setLabel only passes its text on as the dialog message.
 */
package cn.priderex.authsdk.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while a request runs.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    public void setLabel(String label) {
        setMessage(label);
    }
}
