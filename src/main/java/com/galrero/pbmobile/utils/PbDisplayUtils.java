/*
 * Converts density-independent pixels to whole pixels for the current screen.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;

/**
 * Display unit conversion.
 */
public class PbDisplayUtils {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to nearest for positive values: 3dp at density 1.5 is
        // 4.5, plus 0.5 gives 5px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
