/*
 * Computes the bull-bear line. Each bar gets a weighted price with close counted three times. A
 * 20-bar weighted average of that price weights the newest bar 20 and the oldest 1. A simple
 * moving average of that line over the first user parameter forms the second of the two rows.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;

/**
 * 多空线，多空分界线指标
 */
public class DKXIndex extends BaseIndexImpl {

    @Override
    String getIndexName() {
        return "DKX";
    }

    @Override
    public double[][] getIndexData(int displayStart, int recordCount, ArrayList<PbKLineRecord> records, int showNum) {

        final long[] close = IndexCaculator.getCloseArray(recordCount, records);
        final long[] low = IndexCaculator.getLowArray(recordCount, records);
        final long[] open = IndexCaculator.getOpenArray(recordCount, records);
        final long[] high = IndexCaculator.getHighArray(recordCount, records);
        final long[] d = new long[recordCount];

        for (int i = 0; i < recordCount; i++) {
            // Example: close 100, low 90, open 95, high 110 give (300 + 90 + 95 + 110) / 6 = 99,
            // truncated.
            d[i] = (3 * close[i] + low[i] + open[i] + high[i]) / 6;
        }
        // The weighted-average length is fixed at 20 and is not a user param. x stays 0 before
        // index M - 1.
        final int M = 20;
        final long[] x = new long[recordCount];

        for (int i = M - 1; i < recordCount; i++) {
            // Weight j goes to d[i - M + j], so the current bar gets M. The oldest bar's weight of
            // 1 is added on the next line.
            for (int j = M; j > 1; j--) {
                x[i] = x[i] + j * d[i - M + j];
            }
            x[i] += d[i - M + 1];
            // 权重之和 1 + 2 + ... + M
            x[i] /= (M * (M + 1) / 2);
        }

        // Requires a non-null bean with at least one parameter.
        int num1 = PbSTD.StringToInt(indexBean.UserParams.get(0));
        double[] ma = PbAnalyseFunc.MA2(x, num1);

        return new double[][]{
                IndexCaculator.changeLongToDouble(x), ma};
    }

    @Override
    public int[] getPeriodParams(int outputCount) {
        int[] data = new int[outputCount];
        if (null != indexBean) {
            if (indexBean.UserParams == null) {
                return data;
            }
            if (outputCount >= 2) {
                // 19 is M - 1, the first bar with a full 20-bar window. The average starts a
                // further period minus one bars later, so a period of 10 gives 28. With fewer than
                // two outputs, every entry stays 0.
                data[0] = 19;
                data[1] = data[0] + PbSTD.StringToInt(indexBean.UserParams.get(0)) - 1;
            }
        }
        return data;
    }
}
