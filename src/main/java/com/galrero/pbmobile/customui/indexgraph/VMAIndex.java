/*
 * Plots moving averages of each bar's mean price. It averages high, open, low and close per bar,
 * then draws one MA2 line for every user parameter, in parameter order.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;

public class VMAIndex extends BaseIndexImpl {
    @Override
    String getIndexName() {
        return "VMA";
    }

    @Override
    public double[][] getIndexData(int startIndex, int length, ArrayList<PbKLineRecord> allK, int showNum) {
        double[][] doubles;
        // One output line is produced for every parameter; none yields an empty result.
        int[] userParmas = getUserParmas();
        if (userParmas != null && userParmas.length >= 1) {
            long[] high = IndexCaculator.getHighArray(length, allK);
            long[] open = IndexCaculator.getOpenArray(length, allK);
            long[] low = IndexCaculator.getLowArray(length, allK);
            long[] close = IndexCaculator.getCloseArray(length, allK);
            long[] data = new long[length];//原始数据
            doubles = new double[userParmas.length][];
            for (int i = 0; i < length; i++) {
                // Integer division truncates: 10 + 11 + 9 + 11 = 41 gives 10.
                data[i] = (high[i] + open[i] + low[i] + close[i]) / 4;
            }
            for (int i = 0; i < userParmas.length; i++) {
                doubles[i] = PbAnalyseFunc.MA2(data, userParmas[i]);
            }
        } else {
            doubles = new double[0][];
        }
        return doubles;
    }
}
