/*
 * Computes each bar's true range and its N-bar moving average, returning both as lines. The true
 * range is the largest of the bar's high-low span and the distances from the previous close to the
 * high and to the low. getPeriodParams reports bar 1 as the start of the true-range line and N as
 * the start of the average line. Titles and axis labels divide by the stock's PriceRate.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * ATR称为“真实波动幅度”，其确切的中文翻译应该是“均幅指标”。
 * TR=max（HIGH－LOW）和（HIGH－昨收）及（昨收－LOW）的绝对值；
 * ATR=MA（TR，N1）；
 */
public class ATRIndex extends BaseIndexImpl {
    @Override
    String getIndexName() {
        return "ATR";
    }

    @Override
    public double[][] getIndexData(int startPos, int endPos, ArrayList<PbKLineRecord> datas, int showNum) {
        int[] parms = getUserParmas();
        if (parms == null || parms.length < 1) {
            return new double[0][];
        }
        int[] period = {parms[0]};
        long TR[] = new long[endPos];
        // TR is 0 at bar 0, for null bars and for the bar after one, since a true range needs a
        // previous close.
        for (int i = 0; i < endPos; i++) {
            PbKLineRecord curBar = datas.get(i);
            if (curBar == null) {
                TR[i] = 0;
                continue;
            }
            if (i == 0 || datas.get(i - 1) == null) {
                TR[i] = 0;
            } else {
                int High = curBar.high;
                int Low = curBar.low;
                int Last_Close = datas.get(i - 1).close;
                // Example: high 110, low 100 and previous close 95 give max(10, 15, 5) = 15, so a
                // gap below the bar widens the range beyond high minus low.
                TR[i] = Math.max(Math.max(High - Low, Math.abs(Last_Close - High)), Math
                        .abs(Last_Close - Low));
            }
        }
        double[] ATR = PbAnalyseFunc.MA2(TR, period[0]);
        return new double[][]{IndexCaculator.changeLongToDouble(TR), ATR};
    }

    @Override
    public int[] getPeriodParams(int paramsCount) {
        int[] startAndCount = new int[paramsCount];
        int[] parms = getUserParmas();
        if (parms == null || parms.length < 1) {
            return startAndCount;
        }
        // Writes two entries, so callers must pass a paramsCount of at least 2.
        startAndCount[0] = 1;
        startAndCount[1] = parms[0];
        return startAndCount;
    }

    @Override
    public List<String> getTitles(double[][] data, int position, PbStockRecord stockInfo) {
        return super.getTitles(data, position, 2, stockInfo.PriceRate);
    }

    @Override
    public String[] getYCoordinates(double Max, double Min, PbStockRecord stockInfo) {
        // Axis labels use 0 decimals, while titles use 2.
        return super.getYCoordinates(Max, Min, 0, stockInfo.PriceRate);
    }
}
