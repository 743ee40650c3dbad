/*
 * Adapts a caller-owned list of deal records to rows, reading the list directly on each call, so
 * the caller must call notifyDataSetChanged after changing it. The fourth column is chosen for the
 * whole adapter by mShowZC, which linearXhqh can only turn off.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * The rows of a deal detail (明细) list: time, price, volume, then the open-interest change
 * (增仓) or, for spot contracts and when not asked for, the buy/sell side (买卖).
 */
public class PbGgMxListViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<PbCJListData> mData;
    /**
     * Read on every getView, so visible rows follow a switch only after notifyDataSetChanged.
     */
    private boolean mShowZC;

    /**
     * @param showFlag true: the fourth column is the open-interest change
     */
    public PbGgMxListViewAdapter(Context context, ArrayList<PbCJListData> data, boolean showFlag) {
        mContext = context;
        mData = data;
        mShowZC = showFlag;
    }

    /**
     * Spot (XH) columns: spot contracts have no open interest, so the fourth column is the side.
     */
    public void linearXhqh() {
        mShowZC = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; every cell is set again below, so no text from an
        // earlier deal remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.pb_gg_mx_list_item, parent, false);
        PbCJListData deal = mData.get(position);
        ((TextView) view.findViewById(R.id.tv_mx_time)).setText(PbSTD.getTimeSringhhmm(deal.time));
        TextView price = view.findViewById(R.id.tv_mx_price);
        price.setText(deal.price);
        price.setTextColor(PbViewTools.getColor(deal.direction));
        ((TextView) view.findViewById(R.id.tv_mx_volume)).setText(String.valueOf(deal.volume));
        TextView fourth = view.findViewById(R.id.tv_mx_fourth);
        // With mShowZC off, the side comes from the sign of direction: 3 gives "B", -2 gives "S"
        // and 0 gives an empty cell.
        fourth.setText(mShowZC ? String.valueOf(deal.zc) : deal.direction > 0 ? "B" : deal.direction < 0 ? "S" : "");
        // The open-interest change is coloured as 0, never by its own sign.
        fourth.setTextColor(PbViewTools.getColor(mShowZC ? 0 : deal.direction));
        return view;
    }
}
