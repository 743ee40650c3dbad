/*
 * Produces the volume chart: raw per-bar volume as the first line plus one MA2 average per user
 * parameter. Titles and the upper Y label go through the volume formatter with the stock's market
 * and unit. volumeScale multiplies values before formatting.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

public class VOLIndex extends BaseIndexImpl {
    @Override
    String getIndexName() {
        return "VOL";
    }

    /**
     * Multiplier applied to every volume before it is formatted for titles and the axis; 1 leaves
     * values unchanged.
     */
    int volumeScale = 1;

    @Override
    public double[][] getIndexData(int startIndex, int length, ArrayList<PbKLineRecord> allK, int showNum) {
        // Sized from allK rather than length, so the raw line covers every bar in the list.
        double[] data = new double[allK.size()];//原始数据
        for (int i = 0; i < allK.size(); i++) {
            data[i] = allK.get(i).volume;
        }
        int[] userParmas = getUserParmas();
        if (userParmas == null) {
            // Without parameters only the raw volume line is returned.
            return new double[][]{data};
        }
        double[][] result = new double[userParmas.length + 1][length];
        // Row 0 is replaced by the full-size raw array, so it may differ in length from the MA
        // rows.
        result[0] = data;
        for (int i = 0; i < userParmas.length; i++) {
            result[i + 1] = PbAnalyseFunc.MA2(data, userParmas[i]);
        }
        return result;
    }

    @Override
    public int[] getPeriodParams(int indexDataLength) {
        int[] userParmas = getUserParmas();
        if (userParmas == null) {
            return new int[0];
        }
        // Entry 0 belongs to the raw volume line and stays 0. Each average gets period - 1:
        // parameters 5, 10 give [0, 4, 9].
        int[] ints = new int[userParmas.length + 1];
        ints[0] = 0;
        for (int i = 0; i < userParmas.length; i++) {
            ints[i + 1] = userParmas[i] - 1;
        }
        return ints;
    }

    @Override
    public List<String> getTitles(double[][] values, int valueIndex, PbStockRecord stockRecord) {
        List<String> titles = new ArrayList<>();
        titles.add(getTitelDigist());
        if (null == indexBean.OutputId) {
            return titles;
        }

        List<String> outputId = indexBean.OutputId;
        // Only lines that have both a name and data get a title.
        int len = Math.min(outputId.size(), values.length);
        for (int i = 0; i < len; i++) {
            // A bar index past a line's end is skipped instead of indexing out of range.
            if (valueIndex >= values[i].length) {
                continue;
            }
            // The cast applies to the value before the multiplication, so a fractional average
            // such as 1234.7 becomes 1234 first.
            long vol = (long) values[i][valueIndex] * volumeScale;
            String sVol = PbViewTools.getStringByVolume(vol, stockRecord.MarketID,
                    stockRecord.VolUnit, 6, false, true);
            String s = outputId.get(i) + ": " + sVol;
            titles.add(s);
        }

        return titles;
    }

    @Override
    public String[] getYCoordinates(double maxValue, double minValue, PbStockRecord stockRecord) {
        // Only the maximum is formatted; the lower label is the literal "0", and minValue is not
        // used.
        String maxV = PbViewTools.getStringByVolume((long) maxValue * volumeScale, stockRecord.MarketID,
                stockRecord.VolUnit, 6, false, true);
        String centerV = "0";
        return new String[]{maxV, centerV};
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue() {
        return new Pair(new Pair(0D, 0D), 0D);
    }
}
