/*
 * A popup list of price types shown full width over a translucent backdrop. Picking a row sends
 * its text to the handler and closes the window. The list shown depends on the market, and
 * resetMarket can change it later without rebuilding the window.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Price-type picker of the stock-option order forms. A pick is sent to the handler as message
 * 100010 with the chosen text under "sjlx"; the page maps the text to its price mode through the
 * tables of the exchange: Shanghai (SH) or Shenzhen (SZ, option markets 1021 and 1091).
 */
public class PbQqSJPopWindow extends PopupWindow {
    private static final int MSG_PRICE_TYPE = 100010;

    /**
     * Public and mutable, and shared by every window. Entries appear in the list in the order of
     * this array.
     */
    public static String[] sKjbjTypesSH = {"对手价", "最新价", "挂单价", "涨停价", "跌停价",
            "市价剩余转限价", "市价剩余撤销", "全额成交或撤销"};
    public static int[] sKjbjModeSH = {0, 1, 2, 3, 4, 5, 6, 7};
    /**
     * Each mode array runs parallel to its type array: a type's index gives its mode. Example:
     * index 6 of the SZ list maps to mode 16.
     */
    public static String[] sKjbjTypesSZ = {"对手价", "最新价", "挂单价", "涨停价", "跌停价",
            "对手方最优", "本方最优", "即时成交剩余撤销", "最优五档即时成交", "全额成交或撤销"};
    public static int[] sKjbjModeSZ = {0, 1, 2, 3, 4, 15, 16, 17, 18, 19};

    private final ListView mList;

    /**
     * @param listener the page; the picks go to handler
     */
    public PbQqSJPopWindow(Activity activity, View.OnClickListener listener, short marketId, Handler handler) {
        super(activity);
        mList = new ListView(activity);
        mList.setBackgroundColor(0xFFFFFFFF);
        mList.setOnItemClickListener((parent, view, position, id) -> {
            Message msg = handler.obtainMessage(MSG_PRICE_TYPE);
            Bundle data = new Bundle();
            // The row text itself is sent, not its position, so the receiver maps it back through
            // the tables.
            data.putString("sjlx", (String) parent.getItemAtPosition(position));
            msg.setData(data);
            handler.sendMessage(msg);
            // Dismissed right after sending. The message is queued, so the handler runs only after
            // this click returns.
            dismiss();
        });
        setContentView(mList);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // Fills the list once the content view, size and background are set.
        resetMarket(marketId);
    }

    /**
     * Lists the price types of the market's exchange.
     */
    public void resetMarket(int market) {
        // Any market other than 1021 or 1091 gets the SH list.
        String[] types = market == 1021 || market == 1091 ? sKjbjTypesSZ : sKjbjTypesSH;
        // A new adapter each time, so the list shows the new types at once.
        mList.setAdapter(new ArrayAdapter<>(mList.getContext(), android.R.layout.simple_list_item_1, types));
    }
}
