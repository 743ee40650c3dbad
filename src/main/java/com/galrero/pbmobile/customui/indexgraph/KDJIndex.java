/*
 * Computes K, D and J in long ×10000 fixed point from the first displayCount records, then
 * converts them to doubles. Each RSV uses a look-back of up to n bars ending at the current bar,
 * and K and D are recursive smoothings seeded from bar 0.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;
import java.util.List;

public class KDJIndex extends BaseIndexImpl {

    @Override
    public double[][] getIndexData(int displayStart, int displayCount, ArrayList<PbKLineRecord> klineValRecords, int showNum) {
        int[] params = getUserParmas();
        if ((params == null) || (params.length < 3)) {
            return new double[0][];
        }
        int n = params[0], m1 = params[1], m2 = params[2];

        long[] RSV = new long[displayCount];
        long[] K = new long[displayCount];
        long[] D = new long[displayCount];
        long[] J = new long[displayCount];

        for (int i = 0; i < displayCount; i++) {
            int cHigh = klineValRecords.get(i).high;
            int cLow = klineValRecords.get(i).low;
            // The window is shorter near the start: with n 9 and i 3, j is 3 and bars 0 to 3 are
            // scanned.
            int j = Math.min(i, n - 1);
            for (int t = 0; t < j; t++) {
                cHigh = Math.max(cHigh, klineValRecords.get(i - t - 1).high);
                cLow = Math.min(cLow, klineValRecords.get(i - t - 1).low);
            }
            int t2 = cHigh - cLow;
            if (t2 > 0) {
                // Multiplying by 100L moves the scaled product into long arithmetic.
                RSV[i] = (klineValRecords.get(i).close - cLow) * 100L * 10000L / (t2);
            } else {
                // A flat window, high equal to low, is taken as 100 in fixed point.
                RSV[i] = 1000000;
            }
        }

        K[0] = RSV[0];
        for (int i = 1; i < displayCount; i++) {
            // Integer division truncates, e.g. m1 3, previous K 600000, RSV 300000 gives 1500001 /
            // 3 = 500000.
            K[i] = (K[i - 1] * (m1 - 1) + RSV[i] + 1) / m1;
        }

        D[0] = K[0];
        for (int i = 1; i < displayCount; i++) {
            D[i] = (D[i - 1] * (m2 - 1) + K[i] + 1) / m2;
        }

        for (int i = 0; i < displayCount; i++) {
            // J is not clamped and can fall below 0 or exceed 1000000.
            J[i] = 3 * K[i] - 2 * D[i];
        }

        long[][] longArrays = {K, D, J};
        return IndexCaculator.changeLongArrayToDoubleArray(longArrays);
    }

    @Override
    public List<String> getTitles(double[][] doubles, int currentShowIndex, PbStockRecord stockInfo) {
        return super.getTitles(doubles, currentShowIndex, 2, 10000);
    }

    @Override
    public String[] getYCoordinates(double maxValue, double minValue, PbStockRecord stockInfo) {
        return super.getYCoordinates(maxValue, minValue, 0, 10000);
    }

    @Override
    String getIndexName() {
        return "KDJ";
    }
}
