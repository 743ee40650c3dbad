/*
 * Turns a long press into a drag. The long-click listener records the row, and onTouchEvent then
 * swallows the touch stream until the finger lifts. On lift it reports from and to, then resets
 * both its own state and the ListView's.
 */
package com.galrero.pbmobile.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list whose rows are moved by dragging: a long press picks a row up, and where the finger is
 * lifted the DropListener is told the row's old and new position (the list itself is not changed;
 * the listener reorders the data).
 */
public class PbDragSortListView extends ListView {
    private boolean mDragEnabled;
    private DropListener mDropListener;
    /**
     * INVALID_POSITION means no drag is in progress; any other value routes touches away from
     * normal scrolling.
     */
    private int mDragFrom = INVALID_POSITION;

    public interface DropListener {
        void drop(int from, int to);
    }

    public PbDragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener((parent, view, position, id) -> {
            if (!mDragEnabled) {
                // Returning false leaves the long press to behave as usual while dragging is off.
                return false;
            }
            mDragFrom = position;
            return true;
        });
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (to == INVALID_POSITION) {
                // A lift where no row is hit maps to 0 above the list top and to the last position
                // otherwise, for example below the final row.
                to = ev.getY() < 0 ? 0 : getCount() - 1;
            }
            if (mDropListener != null) {
                mDropListener.drop(mDragFrom, to);
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragFrom = INVALID_POSITION;
            // A synthetic cancel clears the pressed and scroll state that ListView kept from the
            // real down event.
            super.onTouchEvent(MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), 0));
        }
        return true;
    }
}
