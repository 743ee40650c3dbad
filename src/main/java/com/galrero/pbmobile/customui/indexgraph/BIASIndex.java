/*
 * For each user period N, produces one line showing how far close deviates from its N-bar moving
 * average, as a percentage. Values are stored times 100 so that two decimals survive. Titles
 * divide by percentScale with 2 decimals, axis labels use 1 decimal, and getRangeValue reports
 * 100% in stored units.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * BIAS指标就是测量股价偏离移动平均线大小程度的指标。
 * BIAS= (CLOSE–N 日内 MA)/N 日 MA，每个参数N对应一条线
 */
public class BIASIndex extends BaseIndexImpl {
    int percentScale = 100;

    @Override
    String getIndexName() {
        return "BIAS";
    }

    @Override
    public double[][] getIndexData(int startPos, int endPos, ArrayList<PbKLineRecord> datas, int showNum) {
        double[][] BIAS;
        int[] parms = getUserParmas();
        if (parms == null || parms.length < 1) {
            return new double[0][];
        } else {
            BIAS = new double[parms.length][endPos];
        }


        long marketClose[] = IndexCaculator.getCloseArray(endPos, datas);
        for (int i = 0; i < BIAS.length; i++) {
            double MA[] = PbAnalyseFunc.MA2(marketClose, parms[i]);
            for (int j = 0; j < endPos; j++) {
                // A zero average, such as during warmup or on zero prices, leaves the value at 0
                // instead of dividing by zero.
                if (MA[j] == 0) {
                    continue;
                }
                // Example: close 1050 and MA 1000 give 50*100*100/1000 = 500, which displays as
                // 5.00, meaning 5%.
                BIAS[i][j] = ((marketClose[j] - MA[j]) * 100.0 * (percentScale)) / MA[j];
            }
        }
        return BIAS;
    }
    @Override
    public List<String> getTitles(double[][] data, int position, PbStockRecord stockInfo) {
        return super.getTitles(data, position, 2, percentScale);
    }

    @Override
    public String[] getYCoordinates(double Max, double Min, PbStockRecord stockInfo) {
        return super.getYCoordinates(Max, Min, 1, percentScale);
    }
    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue() {
        // 100 times percentScale, i.e. 10000, is 100% in the stored units; the first element is
        // left null.
        return new Pair<>(null, (double) percentScale * 100);
    }
}
