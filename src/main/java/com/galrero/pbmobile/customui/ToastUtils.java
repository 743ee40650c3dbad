/*
 * Shows a short toast with the application context, so callers need no activity at hand.
 */
package com.galrero.pbmobile.customui;

import android.widget.Toast;

import com.galrero.pbmobile.PbApplication;

/**
 * Short notices shown over any page.
 */
public class ToastUtils {

    public static void showToast(String text) {
        Toast.makeText(PbApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
