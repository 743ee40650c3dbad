/*
 * Contract each indicator class implements so the chart can work with it. Through it the chart
 * computes the output lines over the K-line records, labels them, scales the indicator's own axis
 * and learns how many leading points each line skips. PbIndexManager creates implementations by
 * class name from an indicator id, so every implementation sits in this package as a class named
 * after its id.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * A technical indicator as the chart draws it.
 */
public interface IndexInterface {
    /**
     * @return one row per output line, each with a value per record (index 0 is the oldest)
     */
    double[][] getIndexData(int displayStart, int recordCount, ArrayList<PbKLineRecord> records, int showNum);

    /**
     * @return for each of the outputCount lines, the warm-up period before it is drawn
     */
    int[] getPeriodParams(int outputCount);

    /**
     * @return the title line: name and params, then each output's value at position
     */
    List<String> getTitles(double[][] indexData, int position, PbStockRecord stockRecord);

    boolean drawZeroLine();

    /**
     * @return the top and the bottom label of the indicator's axis
     */
    String[] getYCoordinates(double max, double min, PbStockRecord stockRecord);

    /**
     * @return ((upper, lower) fixed range or null, least span), or null
     */
    Pair<Pair<Double, Double>, Double> getRangeValue();
}
