/*
 * Builds four price bands. Moving averages of high and low are taken over two periods; the high
 * averages are raised and the low averages lowered by two percentage parameters. They are returned
 * as upper1, upper2, lower1, lower2. getPeriodParams gives period counts in that same order.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;

public class XSIndex extends BaseIndexImpl {
    @Override
    String getIndexName() {
        return "XS";
    }

    @Override
    public double[][] getIndexData(int startIndex, int length, ArrayList<PbKLineRecord> allK, int showNum) {
        int[] userParmas = getUserParmas();
        // Needs two periods and two percentages in that order.
        if (userParmas.length < 4) {
            return new double[0][];
        }
        int period1 = userParmas[0];
        int period2 = userParmas[1];
        int param1 = userParmas[2];
        int param2 = userParmas[3];
        long[] high = IndexCaculator.getHighArray(length, allK);
        long[] low = IndexCaculator.getLowArray(length, allK);
        double[] hc1 = PbAnalyseFunc.MA2(high, period1);//上轨1
        double[] hc2 = PbAnalyseFunc.MA2(high, period2);//上轨2
        double[] lc1 = PbAnalyseFunc.MA2(low, period1);//下轨1
        double[] lc2 = PbAnalyseFunc.MA2(low, period2);//下轨2
        // Multiplying by 1.0 forces floating division, so percentage 5 gives 0.05 rather than 0.
        // With MA 100, the upper band becomes 105 and the lower band 95.
        for (int i = 0; i < length; i++) {
            hc1[i] = hc1[i] * (1 + param1 * 1.0 / 100);
            hc2[i] = hc2[i] * (1 + param2 * 1.0 / 100);
            lc1[i] = lc1[i] * (1 - param1 * 1.0 / 100);
            lc2[i] = lc2[i] * (1 - param2 * 1.0 / 100);
        }
        return new double[][]{hc1, hc2, lc1, lc2};
    }

    @Override
    public int[] getPeriodParams(int indexDataLength) {
        int[] ints = new int[indexDataLength];
        if (null != indexBean && null != indexBean.UserParams) {
            // Only the two periods are needed here, so two parameters suffice.
            if (indexBean.UserParams.size() < 2) {
                return ints;
            }
            if (indexDataLength >= 4) {
                ints[0] = PbSTD.StringToInt(indexBean.UserParams.get(0)) - 1;
                ints[2] = PbSTD.StringToInt(indexBean.UserParams.get(0)) - 1;
                ints[1] = PbSTD.StringToInt(indexBean.UserParams.get(1)) - 1;
                ints[3] = PbSTD.StringToInt(indexBean.UserParams.get(1)) - 1;
            }
        }
        return ints;
    }
}
