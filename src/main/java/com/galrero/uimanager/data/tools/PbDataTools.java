/*
 * Classifies an instrument by its market id, and by its group flag where that matters, and picks
 * the price that a change is measured against. Each predicate is a plain range or equality test,
 * and no market id satisfies two of them, so callers may test them in any order; groupFlag only
 * matters for market 4000. getLastBasePrice is the base that PbViewTools.getStringByFieldID uses.
 */
package com.galrero.uimanager.data.tools;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;

/**
 * Market classification and base prices. Quote market ids: 1000 Shanghai and 1020 Shenzhen
 * securities, 1090 Shanghai and 1091 Shenzhen stock options, 2000-2099 futures exchanges,
 * 2100-2199 options on futures, 4000 Shanghai Gold Exchange (group flag 1 for its T+D deferred
 * contracts), 4100 other precious-metal spot, 5000 commodity spot, 6000 foreign exchange.
 */
public class PbDataTools {

    /** securities: stocks, funds, bonds */
    public static boolean isStockZQ(short marketId, short groupFlag) {
        return marketId == 1000 || marketId == 1020;
    }

    public static boolean isStockQiQuan(short marketId) {
        return marketId == 1090 || marketId == 1091;
    }

    public static boolean isStockQH(short marketId, short groupFlag) {
        return marketId >= 2000 && marketId < 2100;
    }

    public static boolean isStockQHQiQuan(short marketId, short groupFlag) {
        return marketId >= 2100 && marketId < 2200;
    }

    public static boolean isStockGJSXH(short marketId, short groupFlag) {
        return marketId == 4100;
    }

    public static boolean isStockSHGoldXH(short marketId, short groupFlag) {
        return marketId == 4000 && groupFlag != 1;
    }

    public static boolean isStockSHGoldTD(short marketId, short groupFlag) {
        return marketId == 4000 && groupFlag == 1;
    }

    public static boolean isStockXH(short marketId, short groupFlag) {
        return marketId == 5000;
    }

    public static boolean isStockWH(short marketId, short groupFlag) {
        return marketId == 6000;
    }

    /**
     * Splits an option name such as "50ETF购6月3000" at 购 or 沽 into the part before and the
     * part from it on.
     * @return false when the name has neither
     */
    public static boolean separateStringByGouGuorCP(String name, ArrayList<String> out) {
        // With both characters present the later one wins, since this takes the max of the two
        // indexes and a missing one is -1. For "50ETF购6月3000" the index is 5, giving "50ETF" and
        // "购6月3000". A null name also returns false.
        int index = name == null ? -1 : Math.max(name.indexOf('购'), name.indexOf('沽'));
        if (index < 0) {
            return false;
        }
        // out is appended to, not cleared, so callers pass an empty list or read its last two
        // entries.
        out.add(name.substring(0, index));
        out.add(name.substring(index));
        return true;
    }

    /**
     * @return the base of change and percentage: previous settlement or close, 0 without a quote
     */
    public static int getLastBasePrice(PbStockRecord record) {
        return record.HQRecord == null ? 0 : record.HQRecord.nLastClear;
    }

    /**
     * @return the base of a bar's change: the previous bar's settlement for futures, else its close
     */
    public static int getLastBasePriceWithPreKLine(PbStockRecord record, PbKLineRecord previousBar) {
        // A futures bar without a settlement (clearPrice 0 or below) falls back to the close.
        if (isStockQH(record.MarketID, record.GroupFlag) && previousBar.clearPrice > 0) {
            return previousBar.clearPrice;
        }
        return previousBar.close;
    }
}
