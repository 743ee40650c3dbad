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

    public int getnLastPrice() {
        return nLastPrice;
    }

    public int getnLastClear() {
        return nLastClear;
    }
}
