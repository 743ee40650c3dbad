/*
 * Holds one process-wide flag, read from a launching intent, that says whether the app runs in
 * modular mode. The flag sets the back-press hint text and whether a header close button is shown.
 * getInstance builds the object lazily with double-checked locking. saveModularIntent has to run
 * first for the other methods to reflect the intent; until then they report "false".
 */
package com.galrero.pbmobile.startup.pbsdkmodularmanager;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galrero.pbmobile.R;

public class PbSDKModular {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private volatile static PbSDKModular instance = null;

    /**
     * Kept as the text "true" or "false". It starts as "false", so any read before
     * saveModularIntent gives non-modular.
     */
    private String modularState = "false";

    private PbSDKModular() {
    }

    public static PbSDKModular getInstance() {
        if (instance == null) {
            synchronized (PbSDKModular.class) {
                if (instance == null) {
                    instance = new PbSDKModular();
                }
            }
        }
        return instance;
    }

    public void saveModularIntent(Intent intent) {
        // equalsIgnoreCase on a missing (null) extra returns false, so an absent key stores
        // "false" rather than failing.
        this.modularState = String.valueOf(PbSDKConst.VALUE_TRUE.equalsIgnoreCase(intent.getStringExtra(PbSDKConst.KEY_MODULAR)));
    }

    public String isModular() {
        return modularState;
    }

    public boolean isModularBoolean() {
        return PbSDKConst.VALUE_TRUE.equalsIgnoreCase(modularState) ? true : false;
    }

    public String getHint() {
        // The modular hint reads "press again to exit the feature"; the other reads "press again
        // to exit the program".
        return isModularBoolean() ? "再按一次退出功能" : "再按一次退出程序";
    }

    public void setupHeader(Fragment frag, View view) {
        if (frag == null || view == null)
            return;
        View modularClose = view.findViewById(R.id.pb_modular_close);
        if (modularClose == null)
            return;
        if (isModularBoolean()) {
            modularClose.setVisibility(View.VISIBLE);
            // The close button goes through the host activity's normal back handling.
            modularClose.setOnClickListener(v -> {
                frag.getActivity().onBackPressed();
            });
        } else {
            modularClose.setVisibility(View.GONE);
        }
    }
}
