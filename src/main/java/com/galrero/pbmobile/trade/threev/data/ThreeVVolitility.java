/*
 * Middle node of the 3V policy tree, between a market view and its time-value nodes.
 */
package com.galrero.pbmobile.trade.threev.data;

import java.util.ArrayList;

/**
 * Policy node volatility: a volatility view and its time-value nodes.
 */
public class ThreeVVolitility {
    public String mTitle;
    public int mID;
    public ArrayList<ThreeVTimeValue> mTimeValueList;
}
