/*
 * SnapHelper for a vertically scrolling list whose pages start at every sixth adapter position.
 * findSnapView chooses the page start nearest the top padding. calculateDistanceToFinalSnap gives
 * the vertical distance that brings it there. findTargetSnapPosition picks the page to settle on
 * after a fling.
 */
package com.galrero.pbmobile.selfstock.multicolumn.widgets;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

/**
 * Makes the two-column grid move by whole pages of three rows: a scroll comes to rest with a
 * page's first cell at the top, a fling goes on to the next or the previous page.
 */
public class MultiColumnSnapper extends SnapHelper {
    /**
     * Position stride between page starts: positions 0, 6, 12 and so on are the only snap targets.
     */
    private static final int PAGE_ITEMS = 6;

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // The distance is vertical only: a child whose decorated top is 40 px below the top
        // padding gives {0, 40}.
        return new int[]{0, layoutManager.getDecoratedTop(targetView) - layoutManager.getPaddingTop()};
    }

    /**
     * @return the first cell of the page whose top is nearest the list's top
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View snap = null;
        int nearest = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int distance = Math.abs(layoutManager.getDecoratedTop(child) - layoutManager.getPaddingTop());
            // Only page starts qualify. If none is laid out, null is returned and no snap happens.
            if (layoutManager.getPosition(child) % PAGE_ITEMS == 0 && distance < nearest) {
                snap = child;
                nearest = distance;
            }
        }
        return snap;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int first = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            first = Math.min(first, layoutManager.getPosition(layoutManager.getChildAt(i)));
        }
        if (first == Integer.MAX_VALUE) {
            return RecyclerView.NO_POSITION;
        }
        // The page is counted from the lowest visible position. With first at 8 and a downward
        // fling, the page is 8/6+1 = 2 and the target is 12. An upward or zero fling returns 6,
        // the start of the current page.
        int page = first / PAGE_ITEMS + (velocityY > 0 ? 1 : 0);
        // Clamped to the last item, so a fling past the end never targets a position that does not
        // exist.
        return Math.min(page * PAGE_ITEMS, layoutManager.getItemCount() - 1);
    }
}
