/*
 * RecyclerView adapter for the multicolumn self-stock list. The row count follows basicInfos. Each
 * row shows name, change and price text from the BasicInfoBean at its position, plus a trend line
 * from the TrendDataBean at the same position. Each setter stores the given list by reference and
 * notifies the view. When totalHeight is set, every new row gets a third of it.
 */
package com.galrero.pbmobile.selfstock.multicolumn.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galrero.pbmobile.selfstock.multicolumn.data.BasicInfoBean;
import com.galrero.pbmobile.selfstock.multicolumn.data.TrendDataBean;
import com.galrero.pbmobile.selfstock.multicolumn.view.MultiColumnItemViewHolder;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.List;

public class MultiColumnAdapter extends RecyclerView.Adapter<MultiColumnItemViewHolder> {

    private List<PbStockRecord> stockRecords;
    private List<BasicInfoBean> basicInfos;
    /**
     * basicInfos and trendDataList are read at the same adapter position, so index i of each must
     * describe the same row.
     */
    private List<TrendDataBean> trendDataList;
    //整个recyclerView的高度
    private int totalHeight = 0;

    /**
     * 设置整个列表的高度
     */
    public void setTotalHeight(int totalHeight) {
        // The height is applied only in onCreateViewHolder, so holders that already exist keep the
        // height they were created with.
        this.totalHeight = totalHeight;
        notifyDataSetChanged();
    }

    public void setStockRecords(List<PbStockRecord> stockRecords) {
        this.stockRecords = stockRecords;
        notifyDataSetChanged();
    }


    /**
     * 设置走势线数据
     */
    public void setTrendData(List<TrendDataBean> trendDataList, int index) {
        this.trendDataList = trendDataList;
        // The whole list is replaced but only the row at index is refreshed; other rows pick up
        // their new trend data the next time they are bound.
        notifyItemChanged(index);
    }

    /**
     * Returns null when the list is null or empty, or when the position is out of range, e.g.
     * position 5 with 3 entries.
     */
    private TrendDataBean getTrendData(int position) {
        if (trendDataList == null || trendDataList.size() < 1) {
            return null;
        }
        if (position < 0) return null;
        if (position > trendDataList.size() - 1) {
            return null;
        }
        return trendDataList.get(position);
    }

    /**
     * Same bounds rules as getTrendData, applied to the stock records.
     */
    private PbStockRecord getStockRecord(int position) {
        if (stockRecords == null || stockRecords.size() < 1) {
            return null;
        }
        if (position < 0) return null;
        if (position > stockRecords.size() - 1) {
            return null;
        }
        return stockRecords.get(position);
    }

    /**
     * 设置基本信息数据
     */
    public void setBasicData(List<BasicInfoBean> basicDataList) {
        this.basicInfos = basicDataList;
        notifyDataSetChanged();
    }

    //一屏显示的个数
    private static final int PAGE_SIZE = 3;

    @Override
    public MultiColumnItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MultiColumnItemViewHolder multiColumnItemViewHolder = new MultiColumnItemViewHolder(parent
        );
        // With totalHeight 900, each row is 300 px; integer division makes 1000 give 333, leaving
        // one pixel. A value of 0 or less keeps the item layout's own height.
        if (totalHeight > 0) {
            ViewGroup.LayoutParams layoutParams = multiColumnItemViewHolder.itemView.getLayoutParams();
            layoutParams.height = totalHeight / PAGE_SIZE;
            multiColumnItemViewHolder.itemView.setLayoutParams(layoutParams);
        }
        return multiColumnItemViewHolder;
    }

    @Override
    public void onBindViewHolder(MultiColumnItemViewHolder holder, final int position) {
        final BasicInfoBean basicInfoBean = getBasicInfo(position);
        // Resetting stops a recycled holder from showing the previous row's data when no basic
        // info exists for this position.
        if (basicInfoBean == null) {
            holder.resetInitStatus();
            return;
        }
        holder.contractNameLine01.setText(basicInfoBean.contractNameLine01);
        holder.contractNameLine02.setText(basicInfoBean.contractNameLine02);

        holder.incrementPercentage.setText(basicInfoBean.incrementPercentage);
        // The percentage, absolute change and price all share currentPriceColor.
        holder.incrementPercentage.setTextColor(basicInfoBean.currentPriceColor);

        holder.incrementAbs.setText(basicInfoBean.incrementNum);
        holder.incrementAbs.setTextColor(basicInfoBean.currentPriceColor);

        holder.currentPrice.setText(basicInfoBean.currentPrice);
        holder.currentPrice.setTextColor(basicInfoBean.currentPriceColor);
        final TrendDataBean trendDataBean = getTrendData(position);
        if (trendDataBean == null || trendDataBean.trend == null) {
            // When there is no trend data, the name and price fields are still filled and the
            // trend line a recycled holder kept from its previous row is dropped.
            holder.trendLineView.setTrendLineData(null);
            return;
        }
        holder.trendLineView.setTrendLineData(trendDataBean.trend);
        // The trend data is set first, then the contract and object info go to the same view.
        holder.trendLineView.updateData(basicInfoBean.contractInfo, basicInfoBean.objectInfo);
    }

    /**
     * Returns null for a null or empty list, or for a position past the last index.
     */
    private BasicInfoBean getBasicInfo(int position) {
        if (basicInfos == null || basicInfos.size() < 1) {
            return null;
        }

        if (position > basicInfos.size() - 1) {
            return null;
        }
        return basicInfos.get(position);
    }

    @Override
    public int getItemCount() {
        // Only basicInfos sets the count; when the trend list is shorter, the extra rows simply
        // show no trend line.
        if (basicInfos == null) return 0;
        return basicInfos.size();
    }
}
