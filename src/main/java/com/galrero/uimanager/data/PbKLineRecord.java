/*
 * One bar as plain fields, filled by PbHQDataManager.parseHQKLineData. volume, amount and ccl use
 * wider types so large values are not cut down to int.
 */
package com.galrero.uimanager.data;

/**
 * One K-line bar. Prices are integers in the contract's price units (see PbStockRecord.PriceRate).
 */
public class PbKLineRecord {
    /** yyyymmdd */
    public int date;
    /** hhmmss */
    public int time;
    public int open;
    public int high;
    public int low;
    public int close;
    /** settlement price of the bar (futures), 0 when there is none */
    public int clearPrice;
    public long volume;
    public double amount;
    /** open interest */
    public double ccl;
}
