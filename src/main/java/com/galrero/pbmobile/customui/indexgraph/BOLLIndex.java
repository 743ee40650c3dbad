/*
 * Computes Bollinger bands from closing prices. getIndexData reads the period and a multiplier
 * from getUserParmas, which stores the multiplier as an int scaled by paramScale, turns it back
 * into a float and passes the close series to computeBands. computeBands fills three rows: the
 * moving average, then the upper band and then the lower band from the standard deviation. It
 * finally zeroes the first N-1 bars of every row. getPeriodParams gives every output the same
 * start bar.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;

public class BOLLIndex extends BaseIndexImpl {

    /**
     * Multipliers travel as integers scaled by this value: 2.0 becomes 200 in getUserParmas and is
     * turned back into 2.0 in getIndexData.
     */
    int paramScale = 100;

    @Override
    String getIndexName() {
        return "BOLL";
    }

    @Override
    public double[][] getIndexData(int displayStart, int recordCount, ArrayList<PbKLineRecord> records, int showNum) {
        double data[][];
        int[] parames = getUserParmas();

        if (parames != null && parames.length >= 2) {
            int n = parames[0];
            int p = parames[1];
            data = new double[3][recordCount];
            // With fewer records than the period, all three rows are returned filled with zeros.
            if (recordCount < n) {
                return data;
            }

            // Example: p = 210 gives my = 2.1.
            float my = (float) (p * 1.0d / paramScale);

            long[] close = IndexCaculator.getCloseArray(recordCount, records);

            return computeBands(recordCount, n, my, data, close);
        } else {
            // With fewer than two parameters, the result has no rows at all.
            data = new double[0][];
        }
        return data;
    }


    /**
     * 布林线（Bolinger Band)
     * 中轨线 = MA(CLOSE,N);
     * 上轨线 = 中轨线 + my * STD(CLOSE,N);
     * 下轨线 = 中轨线 - my * STD(CLOSE,N);
     *
     * @param recordCount  数据个数
     * @param axisAddCount 均线周期
     * @param my           标准差倍数
     * @param data         返回数据
     * @param close        根据坐标从k线数据获取的收盘数组
     * @return 中轨、上轨、下轨数据
     */
    private double[][] computeBands(int recordCount, int axisAddCount, float my, double[][] data, long[] close) {
        data[0] = PbAnalyseFunc.MA2(close, axisAddCount);
        long[] std = PbAnalyseFunc.STD(close, recordCount, axisAddCount);
        data[1][0] = 0d;
        int len = recordCount;
        // Starts at 1 because a bar with a non-positive average copies the previous band value
        // forward; bar 0 is fixed at 0 above.
        for (int i = 1; i < len; i++) {
            if (data[0][i] > 0) {
                data[1][i] = data[0][i] + my * std[i];
            } else {
                data[1][i] = data[1][i - 1];
            }
        }

        data[2][0] = 0d;
        for (int i = 1; i < len; i++) {
            if (data[0][i] > 0) {
                data[2][i] = data[0][i] - my * std[i];
            } else {
                data[2][i] = data[2][i - 1];
            }
        }

        // Bars before the first full window are zeroed in all three rows, which overrides any
        // values carried forward there.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < axisAddCount - 1; j++) {
                data[i][j] = 0;
            }
        }
        return data;
    }

    @Override
    public int[] getUserParmas() {
        int[] userParmas;

        if (null != indexBean && indexBean.UserParams != null) {
            userParmas = new int[indexBean.UserParams.size()];
            // Reads entries 0 and 1, so UserParams needs at least two. The multiplier is rounded
            // after scaling, so 2.1 becomes 210 rather than a truncated value.
            userParmas[0] = (int) PbSTD.StringToValue(indexBean.UserParams.get(0));
            float my = PbSTD.StringToValue(indexBean.UserParams.get(1));
            userParmas[1] = Math.round(my * paramScale);
        } else {
            userParmas = new int[0];
        }
        return userParmas;
    }

    @Override
    public int[] getPeriodParams(int outputCount) {
        int[] data = new int[outputCount];
        if (null != indexBean) {
            if (indexBean.UserParams == null) {
                return data;
            }
            // Every output gets the same start bar: the period minus one, floored at zero. For
            // example, a period of 20 gives 19 for all three rows.
            for (int i = 0; i < outputCount; i++) {
                int value = PbSTD.StringToInt(indexBean.UserParams.get(0));
                data[i] = Math.max(value - 1, 0);
            }
        }
        return data;
    }


    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue() {
        // Gives no fixed top and bottom pair; only the second value, 6000, is set.
        return new Pair<>(null, 6000D);
    }
}
