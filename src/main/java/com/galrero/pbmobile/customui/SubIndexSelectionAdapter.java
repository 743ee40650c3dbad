/*
 * Lists sub-index choices, one row per PbIndexBean showing its index id. Before the list redraws,
 * the caller supplies the list height with setListViewHeight and the chosen row with setSelection.
 * getView then divides that height among the rows and colours the chosen row differently from the
 * rest. Rows are recycled through a ViewHolder stored as each view's tag, so the text view is
 * looked up only once per inflated row.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;

import java.util.List;

class SubIndexSelectionAdapter extends BaseAdapter {
    List<PbIndexBean> datas;
    private LayoutInflater inflater;
    /**
     * Position drawn in the highlight colour; it starts at 0, so the first row is highlighted
     * until setSelection is called.
     */
    private int selectedIndex;
    int listHeight;
    final int compactDivisor = 5;
    final int expandedDivisor = 7;
    Context context;
    boolean fullScreen;

    SubIndexSelectionAdapter(Context context, List<PbIndexBean> datas, boolean isFullScreen) {
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
        this.fullScreen = isFullScreen;
        this.context = context;
    }

    public void setDatas(List<PbIndexBean> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        if (datas == null) {
            return 0;
        }
        return datas.size();
    }

    @Override
    public PbIndexBean getItem(int position) {
        if (datas == null)
            return null;
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setListViewHeight(int height) {
        this.listHeight = height;
    }

    public void setSelection(int selection) {
        this.selectedIndex = selection;
    }

    // The list height is shared by 5 rows normally and by 7 rows in full screen
    public int getItemHeight() {
        if (!fullScreen) {
            // Integer division, e.g. a height of 700 gives rows of 140 in compact mode and 100 in
            // full screen; a height below the divisor gives 0.
            return listHeight / compactDivisor;
        } else {
            return listHeight / expandedDivisor;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            synchronized (this) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_hq_detail_landscape_subindex_list_item, null);
                viewHolder.textView = convertView
                        .findViewById(R.id.item_subindex_id);
                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // While no list height has been set, getItemHeight is 0, so the row keeps the height of
        // its inflated layout.
        if (getItemHeight() > 0)
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));

        PbIndexBean data = getItem(position);
        // When no bean is found, the text is left as it was, so a recycled row keeps its previous
        // label.
        if (data != null) {
            viewHolder.textView.setText(data.getIndexId());
        }
        // The colour is set on every call, including for recycled views, so a row that was
        // highlighted earlier is reset when it is reused for another position.
        if (position == selectedIndex) {
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.pb_color19));
        } else {
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.pb_color46));
        }
        return convertView;
    }

    class ViewHolder {
        TextView textView;
    }
}
