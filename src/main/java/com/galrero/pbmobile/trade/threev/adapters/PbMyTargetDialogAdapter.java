/*
 * Adapts a list of PbCodeInfo entries to rows that each show the entry's ContractName, reusing
 * recycled rows through the ViewHolder stored as their tag.
 */
package com.galrero.pbmobile.trade.threev.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCodeInfo;

import java.util.List;

/**
 * <p>
 * 描述: 3V分析我的标的列表适配器
 */

public class PbMyTargetDialogAdapter extends BaseAdapter {
    private List<PbCodeInfo> codeInfos;
    private Context context;

    public PbMyTargetDialogAdapter(Context context, List<PbCodeInfo> codeInfos) {
        this.context = context;
        this.codeInfos = codeInfos;
    }

    public List<PbCodeInfo> getDatas() {
        return this.codeInfos;
    }

    /**
     * Only swaps the list reference. The caller must call notifyDataSetChanged for the rows to
     * follow the new list.
     */
    public void setDatas(List<PbCodeInfo> codeInfos) {
        this.codeInfos = codeInfos;
    }

    @Override
    public int getCount() {
        // The list must be non-null, since getCount and getItem read it directly.
        return codeInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return codeInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        //判断view是否为空，为空加载，否则直接使用
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.pb_3v_dialog_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_sheetdialog);//dialog名称
            convertView.setTag(holder);
        }
        PbCodeInfo codeInfo = codeInfos.get(position);
        ViewHolder rowHolder = (ViewHolder) convertView.getTag();
        rowHolder.nameView.setText(codeInfo.ContractName);//dialog名称
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
    }
}
