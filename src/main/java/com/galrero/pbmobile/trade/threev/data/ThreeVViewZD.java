/*
 * Market-view node: its volatility list leads on to ThreeVVolitility, then ThreeVTimeValue, then
 * ThreeVRules.
 */
package com.galrero.pbmobile.trade.threev.data;

import java.util.ArrayList;

/**
 * Policy node viewzd: a market view and its volatility nodes.
 */
public class ThreeVViewZD {
    public String mTitle;
    public int mID;
    public ArrayList<ThreeVVolitility> mVolitilityList;
}
