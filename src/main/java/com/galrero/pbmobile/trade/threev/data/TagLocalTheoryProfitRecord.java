/*
 * A plain holder of one public float, mfTheoryProfit.
 */
package com.galrero.pbmobile.trade.threev.data;

/**
 * One sample of the analysis chart's theoretical (today's) profit curve.
 */
public class TagLocalTheoryProfitRecord {
    public float mfTheoryProfit;
}
