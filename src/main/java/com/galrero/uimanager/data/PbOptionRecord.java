/*
 * Plain fields that PbHQStore uses to group options by underlying, expiry month and kind, and to
 * sort them by StrikePrice.
 */
package com.galrero.uimanager.data;

/**
 * The option part of a PbStockRecord (its OptionRecord): kind, strike, expiry and underlying.
 */
public class PbOptionRecord {
    public short MarketID;
    /** 0 call, 1 put */
    public byte OptionCP;
    public float StrikePrice;
    /** expiry, yyyymmdd */
    public int StrikeDate;
    /** expiry month, yyyymm */
    public int StrikeDateNoDay;
    /** the underlying */
    public short StockMarket;
    public String StockCode;
    public float HisVolatility;
}
