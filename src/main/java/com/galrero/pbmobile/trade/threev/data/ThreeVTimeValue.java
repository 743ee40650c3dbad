/*
 * One time-value node, with its title and id, holding the strategies offered for that choice.
 */
package com.galrero.pbmobile.trade.threev.data;

import java.util.ArrayList;

/**
 * Policy node timevalue: the strategies for one time-value choice.
 */
public class ThreeVTimeValue {
    public String mTitle;
    public int mID;
    public ArrayList<ThreeVRules> mRulesList;
}
