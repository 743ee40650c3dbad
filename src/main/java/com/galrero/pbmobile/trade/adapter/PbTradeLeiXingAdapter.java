/*
 * Feeds a list of names to a list view and draws a check mark beside the row at mSelection.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

/**
 * A list of names, the selected one marked.
 */
public class PbTradeLeiXingAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * The caller's list itself is kept, not a copy, so later changes to it show once the view
     * redraws.
     */
    private final ArrayList<String> mNames;
    private int mSelection = -1;

    public PbTradeLeiXingAdapter(Context context, ArrayList<String> typeNames) {
        mContext = context;
        mNames = typeNames;
    }

    /**
     * @param position the marked row, -1 for none
     */
    public void setSelection(int position) {
        // Only stores the position; the list redraws after the caller calls notifyDataSetChanged.
        mSelection = position;
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    @Override
    public Object getItem(int position) {
        return mNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so each call resets both the name and the mark.
        View view = convertView != null ? convertView : View.inflate(mContext, R.layout.pb_trade_leixing_item, null);
        ((TextView) view.findViewById(R.id.tv_leixing_name)).setText(mNames.get(position));
        // INVISIBLE rather than GONE keeps the mark's space, so the names line up in every row.
        view.findViewById(R.id.tv_leixing_check).setVisibility(position == mSelection ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
