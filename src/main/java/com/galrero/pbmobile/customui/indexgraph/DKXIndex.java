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
    public double[][] getIndexData(int rate, int precision, ArrayList<PbKLineRecord> minkLineRecords, int klineType) {

        final long[] close = IndexCaculator.getCloseArray(precision, minkLineRecords);
        final long[] low = IndexCaculator.getLowArray(precision, minkLineRecords);
        final long[] open = IndexCaculator.getOpenArray(precision, minkLineRecords);
        final long[] high = IndexCaculator.getHighArray(precision, minkLineRecords);
        final long[] d = new long[precision];

        for (int i = 0; i < precision; i++) {
            // Weighted price with the close counted three times, divided by 6.
            d[i] = (3 * close[i] + low[i] + open[i] + high[i]) / 6;
        }
        // The weighted-average length is fixed at 20 and is not a user param. x stays 0 before
        // index M - 1.
        final int M = 20;
        final long[] x = new long[precision];

        for (int i = M - 1; i < precision; i++) {
            // The newest bar d[i] carries weight M, and weights fall by one toward older bars.
            for (int j = M; j > 1; j--) {
                x[i] = x[i] + j * d[i - M + j];
            }
            x[i] += d[i - M + 1];
            // 权重之和 1 + 2 + ... + M
            x[i] /= (M * (M + 1) / 2);
        }

        // The first user param is only the MA period of the second line.
        int num1 = PbSTD.StringToInt(indexBean.UserParams.get(0));
        double[] ma = PbAnalyseFunc.MA2(x, num1);

        return new double[][]{
                IndexCaculator.changeLongToDouble(x), ma};
    }

    @Override
    public int[] getPeriodParams(int param) {
        int[] data = new int[param];
        if (null != indexBean) {
            if (indexBean.UserParams == null) {
                return data;
            }
            if (param >= 2) {
                // 19 comes from the fixed M of 20, minus one. The MA line starts N - 1 bars later,
                // e.g. N 10 gives 28.
                data[0] = 19;
                data[1] = data[0] + PbSTD.StringToInt(indexBean.UserParams.get(0)) - 1;
            }
        }
        return data;
    }
}
