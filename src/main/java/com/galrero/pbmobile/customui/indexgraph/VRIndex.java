/*
 * Computes a volume ratio over a trailing window of the first user parameter's length. Volume on
 * bars whose close rose from the previous bar is summed against volume on all other bars. The
 * ratio is times 100 and scaled by SCALE.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;
import java.util.List;

public class VRIndex extends BaseIndexImpl {
    @Override
    String getIndexName() {
        return "VR";
    }

    /**
     * Values are stored multiplied by this, and titles and axis labels receive it to divide back.
     */
    int SCALE = 10000;

    @Override
    public double[][] getIndexData(int startIndex, int length, ArrayList<PbKLineRecord> allK, int showNum) {
        int[] userParmas = getUserParmas();
        if (userParmas == null || userParmas.length < 1) {
            return new double[0][];
        }
        int param = userParmas[0];

        double[] outData = new double[length];
        // Starts at param because the window reads bar k-1 for k down to i-param+1. Param 3 at i =
        // 3 compares bars 3, 2, 1 with 2, 1, 0.
        for (int i = param; i < length; i++) {
            double av = 0, bv = 0;
            for (int j = 0, k = i; j < param; j++, k--) {
                int close = allK.get(k - 1).close;
                int close1 = allK.get(k).close;
                long volume = allK.get(k).volume;
                // An unchanged close counts toward bv along with falling closes.
                if (close1 > close) {
                    av += volume;
                } else {
                    bv += volume;
                }
            }
            // With no non-rising volume the entry stays 0. Example: av 300 and bv 200 give
            // 1.5*100*10000 = 1,500,000, shown as 150.
            if (bv != 0) {
                outData[i] = av / bv * 100 * SCALE;
            }
        }
        return new double[][]{outData};
    }

    @Override
    public int[] getPeriodParams(int indexDataLength) {
        int[] userParmas = getUserParmas();
        int[] ints = new int[indexDataLength];
        if (userParmas == null) {
            return ints;
        } else if (userParmas.length < 1) {
            return ints;
        } else {
            // Only the first line's count is set, equal to the window length itself.
            ints[0] = userParmas[0];
        }
        return ints;
    }

    @Override
    public List<String> getTitles(double[][] values, int valueIndex, PbStockRecord stockRecord) {
        return super.getTitles(values, valueIndex, 2, SCALE);
    }

    @Override
    public String[] getYCoordinates(double maxValue, double minValue, PbStockRecord stockRecord) {
        return super.getYCoordinates(maxValue, minValue, 0, SCALE);
    }
}
