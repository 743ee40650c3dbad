/*
 * Sub-indicator list adapter whose rows all have one fixed height. The visible row count is capped
 * by the base class limit expandedDivisor or compactDivisor, chosen by fullScreen.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;

import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.utils.PbDisplayUtils;

import java.util.ArrayList;

/**
 * The sub-indicator list of the portrait panel: rows of a fixed height, at most as many rows shown
 * as SubIndexSelectionAdapter fits into the list (7 full screen, else 5); the rest scroll.
 */
class FixHeightSubIndexSelectionAdapter extends SubIndexSelectionAdapter {
    private static final int ITEM_HEIGHT_DP = 36;

    FixHeightSubIndexSelectionAdapter(Context context, ArrayList<PbIndexBean> indexBeans, boolean fullScreen) {
        super(context, indexBeans, fullScreen);
    }

    /**
     * @return whether every indicator fits without scrolling
     */
    public boolean isIndexsNotFull() {
        // Example: 6 indicators with a cap of 7 gives true; with a cap of 5 it gives false.
        return getCount() <= getMaxRows();
    }

    /**
     * @return the number of rows the panel shows
     */
    public int getLayoutCount() {
        // Example: 9 indicators with a cap of 5 gives 5 rows, and 3 indicators give 3.
        return Math.min(getCount(), getMaxRows());
    }

    private int getMaxRows() {
        return fullScreen ? expandedDivisor : compactDivisor;
    }

    @Override
    public int getItemHeight() {
        // Converted on every call, so the height follows the screen density of the context.
        return PbDisplayUtils.dp2px(context, ITEM_HEIGHT_DP);
    }
}
