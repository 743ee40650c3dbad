/*
 * Adapts a list of ThreeVCeLveData to rows in the shared dialog row layout, each showing the
 * item's mTitle.
 */
package com.galrero.pbmobile.trade.threev.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.threev.data.ThreeVCeLveData;

import java.util.ArrayList;

/**
 * <p>
 * 描述: 3V策略列表适配器
 */

public class ThreeVCeLveDialogAdapter extends BaseAdapter {
    private ArrayList<ThreeVCeLveData> dataList;
    private Context context;

    public ThreeVCeLveDialogAdapter(Context context, ArrayList<ThreeVCeLveData> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public ArrayList<ThreeVCeLveData> getDatas() {
        return this.dataList;
    }

    /**
     * Replaces the list without redrawing, so notifyDataSetChanged must follow.
     */
    public void setDatas(ArrayList<ThreeVCeLveData> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // dataList must be non-null, since the count and items are read from it directly.
        return this.dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so no holder or tag
        // is needed.
        View view = View.inflate(parent.getContext(), R.layout.pb_3v_dialog_list_item, null);
        TextView nameView = (TextView) view.findViewById(R.id.tv_sheetdialog);
        nameView.setText(this.dataList.get(position).mTitle);
        return view;
    }

}
