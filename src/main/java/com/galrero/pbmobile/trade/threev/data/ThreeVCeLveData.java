/*
 * A plain holder of the choice's title and policy id, both public and mutable.
 */
package com.galrero.pbmobile.trade.threev.data;

/**
 * One choice of the 3V strategy pickers: a market view (盘势), a volatility view (波动) or a time
 * value (时间), by its policy id.
 */
public class ThreeVCeLveData {
    public String mTitle;
    public int mID;
}
