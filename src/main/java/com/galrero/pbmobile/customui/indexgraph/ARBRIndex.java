/*
 * Computes the AR and BR lines over N bars, with N read from the first user parameter string. AR
 * sums high minus open and divides by the sum of open minus low. BR sums the positive part of high
 * minus the previous close and divides by the sum of the positive part of the previous close minus
 * low. Both ratios are taken as percentages and multiplied by 10000 in long arithmetic, then
 * converted to doubles. Titles and axis labels divide by that scale, and getPeriodParams reports N
 * as the starting bar of every line.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * AR=N日内（HIGH－OPEN）之和除以（OPEN－LOW）之和。
 * BR=N日内 MAX(0, HIGH－昨收) 之和除以 MAX(0, 昨收－LOW) 之和。
 * AR表示人气指标，BR表示买卖意愿指标
 */
public class ARBRIndex extends BaseIndexImpl {
    /**
     * Fixed-point factor for both lines; an AR of 150% is stored as 1500000.
     */
    private static final int scale = 10000;

    @Override
    String getIndexName() {
        return "ARBR";
    }

    @Override
    public double[][] getIndexData(int startPos, int endPos, ArrayList<PbKLineRecord> datas, int showNum) {
        if (indexBean == null || indexBean.UserParams == null || indexBean.UserParams.size() < 1) {
            return new double[0][];
        }

        int N = PbSTD.StringToInt(indexBean.UserParams.get(0));
        long[] high = IndexCaculator.getHighArray(endPos, datas);
        long[] open = IndexCaculator.getOpenArray(endPos, datas);
        long[] low = IndexCaculator.getLowArray(endPos, datas);
        long[] close = IndexCaculator.getCloseArray(endPos, datas);

        long AR[] = new long[endPos];
        long ARsub1[] = new long[endPos];
        long ARsub2[] = new long[endPos];
        for (int i = 0; i < endPos; i++) {
            //GET AR
            ARsub1[i] = high[i] - open[i];
            ARsub2[i] = open[i] - low[i];
        }
        long ARsubsum1[] = PbAnalyseFunc.SUM(ARsub1, endPos, N);
        long ARsubsum2[] = PbAnalyseFunc.SUM(ARsub2, endPos, N);
        // Bars before N stay 0, as do bars whose denominator sum is 0.
        for (int i = N; i < endPos; i++) {
            if (ARsubsum2[i] == 0) continue;
            // Multiplying before dividing keeps four decimals of the percentage through integer
            // division; e.g. sums 150 and 100 give 150*100*10000/100 = 1500000, which shows as
            // 150.
            AR[i] = (ARsubsum1[i] * 100) * scale / ARsubsum2[i];
        }

        long BR[] = new long[endPos];
        long BRsub1[] = new long[endPos];
        long BRsub2[] = new long[endPos];
        // Starts at 1 because BR needs the previous close; both parts stay 0 at bar 0.
        for (int i = 1; i < endPos; i++) {
            //GET BR
            BRsub1[i] = Math.max(0, high[i] - close[i - 1]);
            BRsub2[i] = Math.max(0, close[i - 1] - low[i]);
        }
        long BRsubsum1[] = PbAnalyseFunc.SUM(BRsub1, endPos, N);
        long BRsubsum2[] = PbAnalyseFunc.SUM(BRsub2, endPos, N);
        for (int i = N; i < endPos; i++) {
            if (BRsubsum2[i] == 0) continue;
            BR[i] = (BRsubsum1[i] * 100) * scale / BRsubsum2[i];
        }
        return IndexCaculator
                .changeLongArrayToDoubleArray(new long[][]{AR, BR});
    }

    @Override
    public List<String> getTitles(double[][] data, int position, PbStockRecord stockInfo) {
        return super.getTitles(data, position, 2, scale);
    }

    @Override
    protected String[] getYCoordinates(double Max, double Min, int numDecimal, int precision) {
        // 透传给父类，屏蔽本地传入值
        return super.getYCoordinates(Max, Min, 0, scale);
    }

    @Override
    public int[] getPeriodParams(int paramsCount) {
        int[] startAndCount = new int[paramsCount];
        if (indexBean == null || indexBean.UserParams == null) {
            return startAndCount;
        }

        if (indexBean.UserParams.size() < 1) {
            return startAndCount;
        }

        // Every line reports the same start, N, because AR and BR share one window.
        for (int i = 0; i < paramsCount; i++) {
            startAndCount[i] = PbSTD.StringToInt(indexBean.UserParams.get(0));
        }
        return startAndCount;
    }
}
