/*
 * Shows a ten-row order book, asks stacked over bids, built once in code and refilled by
 * updateData from a quote record. Each row holds a label, a price and a volume cell. A row tap
 * goes through select, which highlights one row and remembers its index so getSelectePrice can
 * read that row's price text later. The "----" placeholder marks empty levels, and select refuses
 * rows that show it.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Five-level quote ladder: the asks 卖五 to 卖一 above the bids 买一 to 买五, each row its price and
 * volume. When selection is enabled, a tap on a row with a price chooses that price.
 */
public class Pb_Ctrl_Trend_FivePrice extends LinearLayout {
    private static final String[] LABELS = {"卖五", "卖四", "卖三", "卖二", "卖一", "买一", "买二", "买三", "买四", "买五"};
    private static final int COLOR_SELECTED = 0xFFE3EEFB;

    private final TextView[] mPrices = new TextView[LABELS.length];
    private final TextView[] mVolumes = new TextView[LABELS.length];
    private final LinearLayout[] mRows = new LinearLayout[LABELS.length];
    private boolean mSelectedEnable;
    /**
     * Index into LABELS of the highlighted row, -1 until a row with a price is tapped; updateData
     * never resets it.
     */
    private int mSelected = -1;

    public Pb_Ctrl_Trend_FivePrice(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; i < LABELS.length; i++) {
            // Copied to a final local so each row's lambda captures its own index rather than the
            // loop variable.
            final int row = i;
            mRows[i] = new LinearLayout(context);
            mRows[i].addView(cell(context, LABELS[i]), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mPrices[i] = cell(context, "----");
            mRows[i].addView(mPrices[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mVolumes[i] = cell(context, "----");
            mRows[i].addView(mVolumes[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mRows[i].setOnClickListener(v -> select(row));
            addView(mRows[i]);
        }
    }

    private static TextView cell(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // setPadding takes pixels, so this padding is not scaled by screen density.
        view.setPadding(0, 12, 0, 12);
        return view;
    }

    public void setSelectedEnable(boolean enable) {
        mSelectedEnable = enable;
    }

    private void select(int row) {
        // Taps are ignored while selection is off or while the row shows the placeholder, so only
        // rows holding a price can be chosen.
        if (!mSelectedEnable || mPrices[row].getText().toString().equals("----")) {
            return;
        }
        mSelected = row;
        for (int i = 0; i < mRows.length; i++) {
            // Every other row gets colour 0, so at most one row is highlighted at a time.
            mRows[i].setBackgroundColor(i == row ? COLOR_SELECTED : 0);
        }
    }

    /**
     * Shows the book of the record's quote.
     */
    public void updateData(PbStockRecord record) {
        PbHQRecord hq = record.HQRecord;
        for (int i = 0; i < LABELS.length; i++) {
            // Maps display row to book level. Rows 0..4 give levels 4..0, so 卖一 (row 4) reads
            // level 0; rows 5..9 give levels 0..4, so 买一 (row 5) also reads level 0.
            int level = i < 5 ? 4 - i : i - 5;
            int price = i < 5 ? hq.nSellPrice[level] : hq.nBuyPrice[level];
            long volume = i < 5 ? hq.nSellVolume[level] : hq.nBuyVolume[level];
            mPrices[i].setText(price == 0 ? "----" : PbSTD.DataToString(price, record.PriceDecimal, record.PriceRate));
            // The colour helper is given the price minus nLastClear, or 0 for an empty level.
            mPrices[i].setTextColor(PbViewTools.getColor(price == 0 ? 0 : price - hq.nLastClear));
            mVolumes[i].setText(volume == 0 ? "----" : String.valueOf(volume));
        }
    }

    /**
     * @return the chosen price, "" when none is chosen
     */
    public String getSelectePrice() {
        // Reads the row's current text, so after an updateData this is that level's new price, or
        // "----" if the level has emptied.
        return mSelected < 0 ? "" : mPrices[mSelected].getText().toString();
    }
}
