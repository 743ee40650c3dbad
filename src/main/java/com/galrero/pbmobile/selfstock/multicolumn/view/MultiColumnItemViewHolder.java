/*
 * Holds the views of one list cell: it inflates the row layout, looks up the name, price and
 * change text views, and adds a new trend chart into the chart container. resetInitStatus fills
 * the texts with dash placeholders in default colours and clears the chart's record.
 * setLayoutHeight sizes the row to one third of a given height.
 */
package com.galrero.pbmobile.selfstock.multicolumn.view;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * 多股同列Item页面
 */
public class MultiColumnItemViewHolder extends RecyclerView.ViewHolder {

    public TextView contractNameLine01;
    public TextView contractNameLine02;
    public TextView currentPrice;
    public TextView incrementAbs;
    public TextView incrementPercentage;

    private FrameLayout timeTrendContainer;

    public TrendLineViewForMultiColumn trendLineView;

    public MultiColumnItemViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.pb_selfstock_multicolumn_rv_item, parent, false));

        contractNameLine01 = findView(R.id.tv_contract_name_line1);
        contractNameLine02 = findView(R.id.tv_contract_name_line2);
        currentPrice = findView(R.id.tv_current_price);
        incrementAbs = findView(R.id.tv_increase_abs);
        incrementPercentage = findView(R.id.tv_increase_percentage);
        timeTrendContainer = findView(R.id.time_trend_chart);

        // The chart is built in code with every flag false and placed in the container, so each
        // row owns its own chart instance.
        trendLineView = new TrendLineViewForMultiColumn(parent.getContext(), false, false, false, false);
        timeTrendContainer.addView(trendLineView);

    }

    /**
     * Unchecked generic cast: the type comes from the field being assigned, so an id bound to a
     * different view type fails with ClassCastException at that assignment.
     */
    private <T> T findView(@IdRes int res) {
        return (T) itemView.findViewById(res);
    }

    /**
     * 重置初始状态
     */
    public void resetInitStatus() {
        setTextAndColor(contractNameLine01, "----", R.color.pb_color_black);
        setTextAndColor(contractNameLine02, "----", R.color.pb_color1_grey);
        setTextAndColor(currentPrice, "----.--", R.color.pb_color1_grey);
        setTextAndColor(incrementAbs, "----", R.color.pb_color1_grey);
        setTextAndColor(incrementPercentage, "----", R.color.pb_color1_grey);

        // A null record makes updateData store null and return without a redraw request, so the
        // chart draws nothing on its next draw.
        trendLineView.updateData(null, null);
    }

    private void setTextAndColor(TextView textView, String strText, @ColorRes int colorRes) {
        Context context = itemView.getContext();

        // A missing text view is skipped, so the other fields still reset.
        if (textView == null)
            return;

        textView.setText(strText);
        textView.setTextColor(context.getResources().getColor(colorRes));
    }

    public void setLayoutHeight(int height) {
        ViewGroup.LayoutParams itemParams = itemView.getLayoutParams();
        // Integer division drops the remainder; for example 1000 gives 333, so three rows take at
        // most the given height. The item view must already have layout params, which inflating
        // with a parent supplies.
        itemParams.height = height / 3;
        itemView.setLayoutParams(itemParams);
    }

}
