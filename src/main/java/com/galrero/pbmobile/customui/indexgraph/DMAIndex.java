/*
 * Computes the average-difference indicator: DIF is the difference between two closing-price
 * moving averages with periods N1 and N2. A second row averages DIF over M bars. getPeriodParams
 * reports the bar where each row starts, and titles are formatted with two decimals at the stock's
 * price rate.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * 平均差指标
 */
public class DMAIndex extends BaseIndexImpl {

    @Override
    String getIndexName() {
        return "DMA";
    }

    @Override
    public double[][] getIndexData(int displayStart, int recordCount, ArrayList<PbKLineRecord> records, int showNum) {

        // With no bean or fewer than three parameters, the result has no rows.
        if (null == indexBean || indexBean.UserParams == null || indexBean.UserParams.size() < 3) {
            return new double[][]{};
        }
        int n1 = PbSTD.StringToInt(indexBean.UserParams.get(0));
        int n2 = PbSTD.StringToInt(indexBean.UserParams.get(1));
        int m = PbSTD.StringToInt(indexBean.UserParams.get(2));
        int num1 = Math.max(n1, n2) - 1;
        double[] dif = new double[recordCount];

        long[] close = IndexCaculator.getCloseArray(recordCount, records);
        double[] ma1 = PbAnalyseFunc.MA2(close, n1);
        double[] ma2 = PbAnalyseFunc.MA2(close, n2);

        // Bars before the longer window is full stay 0, so early partial averages are not
        // subtracted.
        for (int i = num1; i < recordCount; i++) {
            dif[i] = ma1[i] - ma2[i];
        }
        double[] difMa = PbAnalyseFunc.MA2(dif, m);

        return new double[][]{dif, difMa};
    }

    @Override
    public int[] getPeriodParams(int outputCount) {
        int[] data = new int[outputCount];
        if (null != indexBean && indexBean.UserParams != null) {
            if (indexBean.UserParams.size() < 3) {
                return data;
            }
            int n1 = PbSTD.StringToInt(indexBean.UserParams.get(0));
            int n2 = PbSTD.StringToInt(indexBean.UserParams.get(1));
            int m = PbSTD.StringToInt(indexBean.UserParams.get(2));
            // Start bars: dif at max(N1,N2)-1, its average M-1 bars later. With 10, 50, 10 they are
            // 49 and 58.
            data[0] = Math.max(n1, n2) - 1;
            if (outputCount >= 2) {
                data[1] = data[0] + m - 1;
            }
        }
        return data;
    }

    @Override
    public List<String> getTitles(double[][] indexData, int position, PbStockRecord stockRecord) {
        // DIF is a price difference, so it uses the stock's PriceRate with a fixed two decimals.
        return super.getTitles(indexData, position, TWO_DECIMALS, stockRecord.PriceRate);
    }
}
