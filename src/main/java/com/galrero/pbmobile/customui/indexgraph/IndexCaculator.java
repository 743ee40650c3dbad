/*
 * Turns K-line records into per-field long arrays for the indicators and converts them to doubles.
 * It also marks warm-up points NaN so the chart skips them.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;

import java.util.ArrayList;

/**
 * Array helpers of the indicators. A missing (null) bar gives 0.
 */
public class IndexCaculator {

    static long[] getCloseArray(int count, ArrayList<PbKLineRecord> records) {
        return getArray(count, records, 'C');
    }

    static long[] getHighArray(int count, ArrayList<PbKLineRecord> records) {
        return getArray(count, records, 'H');
    }

    static long[] getLowArray(int count, ArrayList<PbKLineRecord> records) {
        return getArray(count, records, 'L');
    }

    static long[] getOpenArray(int count, ArrayList<PbKLineRecord> records) {
        return getArray(count, records, 'O');
    }

    /**
     * Reads records 0..count-1, so count must not exceed records.size(). Any field char other than
     * C, H or L reads open.
     */
    private static long[] getArray(int count, ArrayList<PbKLineRecord> records, char field) {
        long[] values = new long[count];
        for (int i = 0; i < count; i++) {
            PbKLineRecord bar = records.get(i);
            // A null bar leaves the array's default 0 in its slot.
            if (bar != null) {
                values[i] = field == 'C' ? bar.close : field == 'H' ? bar.high : field == 'L' ? bar.low : bar.open;
            }
        }
        return values;
    }

    static double[] changeLongToDouble(long[] values) {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }

    static double[][] changeLongArrayToDoubleArray(long[][] values) {
        // Each row is converted on its own, so rows of different lengths keep their lengths.
        double[][] result = new double[values.length][];
        for (int i = 0; i < values.length; i++) {
            result[i] = changeLongToDouble(values[i]);
        }
        return result;
    }

    /**
     * Marks the first n values invalid (see isNaN).
     */
    static void trimData(double[] data, int n) {
        // Bounded by both n and the length: trimData(d, 4) on three values marks all three, and an
        // n of 0 or less marks none.
        for (int i = 0; i < n && i < data.length; i++) {
            data[i] = Double.NaN;
        }
    }

    /**
     * @return whether value is an invalid point that is not drawn
     */
    public static boolean isNaN(double value) {
        return Double.isNaN(value);
    }
}
