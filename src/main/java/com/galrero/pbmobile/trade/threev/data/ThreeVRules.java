/*
 * Holds the ordered legs (ThreeVRule) that make up one strategy of a 3V policy.
 */
package com.galrero.pbmobile.trade.threev.data;

import java.util.ArrayList;

/**
 * The legs of one strategy of the policy.
 */
public class ThreeVRules {
    public ArrayList<ThreeVRule> mRuleList;
}
