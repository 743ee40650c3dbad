/*
 * Holds one contract's live quote as plain public fields. The price fields are scaled integers,
 * and the order-book arrays have a fixed length of five.
 */
package com.galrero.uimanager.data;

/**
 * The live quote of a contract. Prices are integers in the contract's price units.
 */
public class PbHQRecord {
    public short MarketID;
    public int nLastPrice;
    public int nHighPrice;
    public int nLowPrice;
    /** previous settlement (futures) or previous close: the base of change and percentage */
    public int nLastClear;
    /** limit-up and limit-down prices */
    public int nUpLimitPrice;
    public int nDownLimitPrice;
    /** the five best bids and asks, best first */
    public int[] nBuyPrice = new int[5];
    public long[] nBuyVolume = new long[5];
    public int[] nSellPrice = new int[5];
    public long[] nSellVolume = new long[5];

    public int getnLastPrice() {
        return nLastPrice;
    }

    public int getnLastClear() {
        return nLastClear;
    }
}
