/*
 * A plain holder of one leg's three public fields, with no logic.
 */
package com.galrero.pbmobile.trade.threev.data;

/**
 * One leg of a policy rule group: call ("0") or put ("1"), strike offset from the at-the-money
 * strike, buy ("0") or sell ("1").
 */
public class ThreeVRule {
    public String mOptionCP;
    public int mPingZhi;
    public String mMMLB;
}
