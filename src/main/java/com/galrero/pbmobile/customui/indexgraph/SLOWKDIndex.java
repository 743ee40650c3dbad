/*
 * Computes a two-line slowed stochastic from each bar's close, high and low. getIndexData reads
 * four user parameters. It builds a raw position of the close inside the param1-bar high/low
 * range, then smooths it three times with SMA. It returns the second and third smoothed stages.
 * getPeriodParams reports per-line counts from the same smoothing periods. getTitles and
 * getYCoordinates format values using the shared SCALE.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

public class SLOWKDIndex extends BaseIndexImpl {
    private static final int SCALE = 10000;

    @Override
    String getIndexName() {
        return "SLOWKD";
    }

    @Override
    public double[][] getIndexData(int startIndex, int length, ArrayList<PbKLineRecord> allK, int showNum) {
        // Fewer than four parameters, or no bean, yields an empty result, so callers get no lines
        // rather than partial ones.
        if (null != indexBean && null != indexBean.UserParams && indexBean.UserParams.size() >= 4) {
            int param1 = PbSTD.StringToInt(indexBean.UserParams.get(0));
            int param2 = PbSTD.StringToInt(indexBean.UserParams.get(1));
            int param3 = PbSTD.StringToInt(indexBean.UserParams.get(2));
            int param4 = PbSTD.StringToInt(indexBean.UserParams.get(3));
            long[] close = IndexCaculator.getCloseArray(length, allK);
            long[] low = IndexCaculator.getLowArray(length, allK);
            long[] high = IndexCaculator.getHighArray(length, allK);
            // The lowest low and the highest high over param1
            // bars.
            double[] lowestLow = PbAnalyseFunc.LLV2(low, param1);
            double[] highestHigh = PbAnalyseFunc.HHV2(high, param1);
            double[] rsv = new double[length];
            for (int i = 0; i < length; i++) {
                double closeAboveLow = close[i] - lowestLow[i];
                double range = highestHigh[i] - lowestLow[i];
                // Scaled by SCALE so the value stays precise in the double and can be formatted
                // later. Example: close 105, low 100, high 110 gives 5*100*10000/10 = 500000,
                // shown as 50. Equal high and low over the window leave the value at 0.
                double value = range == 0 ? 0 : closeAboveLow * 100 * SCALE / range;
                rsv[i] = value;
            }
            // Each stage starts from a copy of the previous one, so data1, data2 and data3 stay
            // separate arrays while SMA works on the copy it is handed.
            double[] data1 = new double[length];
            System.arraycopy(rsv, 0, data1, 0, length);
            PbAnalyseFunc.SMA(data1, length, param2, 1);

            double[] data2 = new double[length];
            System.arraycopy(data1, 0, data2, 0, length);
            PbAnalyseFunc.SMA(data2, length, param3, 1);

            double[] data3 = new double[length];
            System.arraycopy(data2, 0, data3, 0, length);
            PbAnalyseFunc.SMA(data3, length, param4, 1);
            // Only the second and third smoothing stages are plotted; data1 is an intermediate
            // step.
            return new double[][]{data2, data3};
        } else {
            return new double[0][];
        }

    }

    @Override
    public List<String> getTitles(double[][] values, int valueIndex, PbStockRecord stockRecord) {
        // Fixed arguments are passed to the base formatter together with SCALE, so values divided
        // back by 10000 print as the 0–100 percentage.
        return super.getTitles(values, valueIndex, 2, SCALE);
    }

    @Override
    protected String[] getYCoordinates(double maxValue, double minValue, int alignNum, int scale) {
        // The caller's alignNum and scale are ignored in favour of 0 and SCALE, keeping the axis
        // consistent with the data scaling.
        return super.getYCoordinates(maxValue, minValue, 0, SCALE);
    }


    @Override
    public int[] getPeriodParams(int indexDataLength) {
        int[] ints = new int[indexDataLength];
        // With a missing bean or missing parameter list, the all-zero array is returned unchanged.
        if (null != indexBean && null != indexBean.UserParams) {
            if (indexBean.UserParams.size() < 4) {
                return ints;
            }
            int param2 = PbSTD.StringToInt(indexBean.UserParams.get(1));
            int param3 = PbSTD.StringToInt(indexBean.UserParams.get(2));
            int param4 = PbSTD.StringToInt(indexBean.UserParams.get(3));
            // The two counts are filled only when at least two lines are requested. Example with
            // second to fourth parameters 3, 3, 3: ints[0] = 2 + 2 = 4 and ints[1] = 3 + 4 - 1 =
            // 6. The first parameter (the range window) does not enter them.
            if (indexDataLength >= 2) {
                ints[0] = param2 - 1 + param3 - 1;
                ints[1] = param4 + ints[0] - 1;
            }
        }
        return ints;
    }
}
