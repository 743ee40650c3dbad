/*
 * Builds, in code, a white column with a centred title over a list, full width and as tall as its
 * content. Before showing it, the owner sets the adapter and title with setContent and the
 * callback with setDialogCallback. A tap on a row reports its position and then dismisses the
 * popup.
 */
package com.galrero.pbmobile.trade.threev;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Bottom popup of the 3V page listing the underlyings or one strategy picker's choices under a
 * title. A tap on a row hands its position to the callback and closes the popup.
 */
public class Pb3vBottomListPop extends PopupWindow {
    private final TextView mTitle;
    private final ListView mList;
    /**
     * Null until setDialogCallback is called; until then, taps only close the popup.
     */
    private DialogcallbackTarget mCallback;

    public Pb3vBottomListPop(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setPadding(0, 24, 0, 24);
        content.addView(mTitle);
        mList = new ListView(context);
        mList.setOnItemClickListener((parent, view, position, id) -> {
            if (mCallback != null) {
                mCallback.onItemChosen(position);
            }
            dismiss();
        });
        content.addView(mList);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, with a background drawable set, lets a tap
        // outside the popup or the back key close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    /**
     * Replaces any earlier adapter, so one popup can show different pickers in turn.
     */
    public void setContent(BaseAdapter adapter, String title) {
        mTitle.setText(title);
        mList.setAdapter(adapter);
    }

    public void setDialogCallback(DialogcallbackTarget target) {
        mCallback = target;
    }

    public interface DialogcallbackTarget {
        void onItemChosen(int index);
    }
}
