/*
 * A ListView that turns vertical flings at its ends into expand or collapse requests on the parent
 * expanding layout, found through ExpandingUtils. A scroll listener keeps atTop, atBottom and
 * listIdle current, and refreshes a BaseAdapter when scrolling stops or the list is at an end. The
 * gesture detector reads those flags on each fling. onTouchEvent passes every event through the
 * detector before the list's own handling.
 */
package com.galrero.pbmobile.trade.tradedetailpages.expandlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeExpandingListView extends ListView {

    /**
     * These start as if the list shows its first item, until the first onScroll callback updates
     * them.
     */
    private boolean atTop = true;
    private boolean atBottom = false;
    private GestureDetector gestureDetector;
    boolean expanding = false;
    private boolean listIdle = true;
    IExpandingListLayout parentDelegate;

    public SwipeExpandingListView(Context context) {
        this(context, null);
    }

    public SwipeExpandingListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeExpandingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The delegate is looked up again on every fling, so it follows changes in which
                // fragment is visible.
                parentDelegate = ExpandingUtils.getParentDelegate(getContext());

                if ((parentDelegate == null) || !listIdle) { return false; }

                // A positive velocityY is a downward fling: at the top of the list with the
                // content expanded, it collapses. An upward fling at the bottom while collapsed
                // expands instead. Returning true makes onTouchEvent skip the list's own handling
                // of that event.
                if (atTop && velocityY > 0 && parentDelegate.isContentExpanded()) {
                    parentDelegate.switchExpanding();
                    return true;
                } else if (atBottom && velocityY < 0 && !parentDelegate.isContentExpanded()) {
                    parentDelegate.switchExpanding();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                Log.d("SCROLL_TEST", "onScroll: " + distanceY);
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // At either end listIdle is forced true whatever the scroll state, so end flings
                // are still accepted. The adapter is refreshed on every state change there.
                if (atTop || atBottom) {
                    listIdle = true;
                    ListAdapter adapter = view.getAdapter();
                    if (adapter != null) {
                        if ((adapter instanceof BaseAdapter)) {
                            BaseAdapter ba = (BaseAdapter) adapter;
                            ba.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Away from the ends the list counts as idle only in SCROLL_STATE_IDLE, and
                    // the adapter is refreshed once it gets there.
                    listIdle = scrollState == SCROLL_STATE_IDLE;
                    if (listIdle) {
                        // notify the list data here
                        ListAdapter adapter = view.getAdapter();
                        if (adapter != null) {
                            if ((adapter instanceof BaseAdapter)) {
                                BaseAdapter ba = (BaseAdapter) adapter;
                                ba.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // An empty list counts as being at both ends.
                if (totalItemCount == 0) {
                    atTop = true;
                    atBottom = true;
                } else {
                    if (firstVisibleItem == 0) {
                        // The first item counts as the top only when its view starts at y = 0, so
                        // a partly scrolled first row is not the top.
                        View firstVisibleItemView = getChildAt(0);
                        atTop = firstVisibleItemView != null
                                && firstVisibleItemView.getTop() == 0;
                    } else {
                        atTop = false;
                    }

                    // For example, first 10, visible 5 and total 15 give 15 == 15, so a last row
                    // shown even partly counts as the bottom.
                    atBottom = (firstVisibleItem + visibleItemCount) == totalItemCount;
                }
            }
        });
    }

    private void notifyAdapterChanged() {
        ListAdapter adapter = getAdapter();
        if (adapter != null) {
            if ((adapter instanceof BaseAdapter)) {
                BaseAdapter ba = (BaseAdapter) adapter;
                ba.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the detector consumes the event, the && short-circuits and super.onTouchEvent is
        // never called for it.
        return !gestureDetector.onTouchEvent(ev)
                && super.onTouchEvent(ev);
    }

    /**
     * Answers from the parent delegate, and returns false when none is found.
     */
    public boolean isContentExpanding() {
        //parentDelegate不为空，才去取值。
        parentDelegate = ExpandingUtils.getParentDelegate(getContext());
        if (parentDelegate != null) {
            return parentDelegate.isContentExpanding();
        }
        Log.d("EXPANDING_TEST", "expanding? " + expanding);
        return false;
    }

    public boolean isListIdle() {
        return listIdle;
    }
}
