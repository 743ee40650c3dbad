/*
 * Wraps an activity's window for status bar changes. A non-activity context leaves the window
 * null, and every method then returns without effect.
 */
package com.galrero.pbmobile.systembartint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * Tints the status bar of an activity; does nothing for other contexts.
 */
public class PbSystemBarEngine {
    private static final int BLUE = 0xff1a5fb4;

    private final Window mWindow;

    public PbSystemBarEngine(Context context) {
        mWindow = context instanceof Activity ? ((Activity) context).getWindow() : null;
    }

    public void setBlueStatusBarTint() {
        setStatusBarByColorValue(BLUE);
    }

    public void setStatusBarByColorValue(int color) {
        if (mWindow != null) {
            mWindow.setStatusBarColor(color);
        }
    }

    /**
     * @param translucent true lets the content run under a transparent status bar
     */
    public void setStatusBarTranslucentOrNot(boolean translucent, Object view, boolean flag) {
        if (mWindow == null) {
            return;
        }
        if (translucent) {
            // The translucent flag is added and the color set to transparent, so the content draws
            // under the status bar.
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mWindow.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Turning translucency off only clears the flag; any color set earlier stays.
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
