/*
 * Measures the balance between upward and downward bar movement. For each bar, the larger of the
 * high change and the low change is credited to the up or the down series by the direction of
 * high+low. Both series are averaged over 10 bars. A signed ratio of their difference, scaled by
 * SCALE, is then smoothed by SMA2 over the user's first parameter.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

public class SRDMIndex extends BaseIndexImpl {
    private static final int SCALE = 10000;

    @Override
    String getIndexName() {
        return "SRDM";
    }

    @Override
    public double[][] getIndexData(int startIndex, int length, ArrayList<PbKLineRecord> allK, int showNum) {
        // Only the first user parameter is used, so at least one is required.
        if (null == indexBean || null == indexBean.UserParams || indexBean.UserParams.size() < 1) {
            return new double[0][];
        }
        int param1 = PbSTD.StringToInt(indexBean.UserParams.get(0));

        long[] high = IndexCaculator.getHighArray(length, allK);
        long[] low = IndexCaculator.getLowArray(length, allK);

        long[] iDMx = new long[length];
        long[] iDMn = new long[length];
        // Starts at 1 because every bar is compared with the one before it; bar 0 keeps zero in
        // both series.
        for (int i = 1; i < length; i++) {
            // Example: high moves 100→103 and low 95→96 gives max(3, 1) = 3; high+low rises from
            // 195 to 199, so iDMx gets 3 and iDMn gets 0.
            long hl = Math.max(Math.abs(high[i] - high[i - 1]), Math.abs(low[i] - low[i - 1]));
            if (high[i] + low[i] > high[i - 1] + low[i - 1]) {
                iDMx[i] = hl;
            } else {
                iDMx[i] = 0;
            }
            // When high+low is unchanged, neither branch matches and both series get 0 for that
            // bar.
            if (high[i] + low[i] < high[i - 1] + low[i - 1]) {
                iDMn[i] = hl;
            } else {
                iDMn[i] = 0;
            }

        }
        double[] ma3 = PbAnalyseFunc.MA3(iDMx, 10);
        double[] ma31 = PbAnalyseFunc.MA3(iDMn, 10);
        double[] data0 = new double[length];
        // The first 10 entries stay 0, matching the 10-bar averaging window.
        for (int i = 10; i < length; i++) {
            // The difference is divided by the larger average, keeping results within ±SCALE.
            // Example: ma3 4 and ma31 1 give 3*10000/4 = 7500; swapped, they give -7500.
            if (ma3[i] > ma31[i]) {
                if (ma3[i] == 0) {
                    data0[i] = 0;
                } else {
                    data0[i] = (ma3[i] - ma31[i]) * SCALE / ma3[i];
                }
            } else if (ma3[i] == ma31[i]) {
                data0[i] = 0;
            } else {
                if (ma31[i] == 0) {
                    data0[i] = 0;
                } else {
                    data0[i] = (ma3[i] - ma31[i]) * SCALE / ma31[i];
                }
            }
        }
        // Second output is data0 smoothed over param1 with weight 1.
        double[] sma2 = PbAnalyseFunc.SMA2(data0, param1, 1);
        return new double[][]{data0, sma2};
    }

    @Override
    public List<String> getTitles(double[][] values, int valueIndex, PbStockRecord stockRecord) {
        return super.getTitles(values, valueIndex, 3, SCALE);
    }

    @Override
    protected String[] getYCoordinates(double maxValue, double minValue, int alignNum, int scale) {
        return super.getYCoordinates(maxValue, minValue, 1, SCALE);
    }

    @Override
    public int[] getPeriodParams(int indexDataLength) {
        int[] ints = new int[indexDataLength];
        if (null != indexBean && null != indexBean.UserParams) {
            if (indexBean.UserParams.size() < 1) {
                return ints;
            }
            int param1 = PbSTD.StringToInt(indexBean.UserParams.get(0));
            if (indexDataLength >= 2) {
                // The raw line's count is the fixed 10-bar window. The smoothed line adds param1 -
                // 1; param1 6 gives 15.
                ints[0] = 10;
                ints[1] = param1 + ints[0] - 1;
            }
        }
        return ints;
    }
}
