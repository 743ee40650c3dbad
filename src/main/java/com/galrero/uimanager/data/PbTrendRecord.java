/*
 * Filled by PbHQDataManager.parseHQTrendData from a row's "now" and "average".
 */
package com.galrero.uimanager.data;

/**
 * One minute of the intraday trend: price and average price, in price units.
 */
public class PbTrendRecord {
    public int now;
    public int average;
}
