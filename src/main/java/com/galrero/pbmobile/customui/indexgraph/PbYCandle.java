/*
 * Plain mutable holder for the four screen y values of one candle.
 */
package com.galrero.pbmobile.customui.indexgraph;

/**
 * Screen y of one candle's open, high, low and close.
 */
public class PbYCandle {
    public int open;
    public int high;
    public int low;
    public int close;
}
