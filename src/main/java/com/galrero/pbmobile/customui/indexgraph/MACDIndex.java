/*
 * Computes MACD rows from closing prices with three params: DIF is the gap between EMA2 lines of
 * periods params[0] and params[1], DEA is an EMA2 of DIF over params[2], and the third row is
 * twice their difference. Rows stay in raw price units, so titles and axis labels format with the
 * stock's PriceRate.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

public class MACDIndex extends BaseIndexImpl {

    @Override
    public double[][] getIndexData(int displayStart, int displayCount, ArrayList<PbKLineRecord> klineValRecords, int showNum) {
        int[] params = getUserParmas();
        if ((params == null) || (params.length < 3)) {
            return new double[0][];
        }

        double[] DIF = new double[displayCount];
        long[] close = IndexCaculator.getCloseArray(displayCount, klineValRecords);
        double[] E1 = PbAnalyseFunc.EMA2(close, params[0]);
        double[] E2 = PbAnalyseFunc.EMA2(close, params[1]);
        for (int i = 0; i < displayCount; i++) {
            // Sign follows param order: DIF is positive when the params[0] line is above the
            // params[1] line.
            DIF[i] = E1[i] - E2[i];
        }
        double[] DEA = PbAnalyseFunc.EMA2(DIF, params[2]);

        double[] MACD = new double[DIF.length];
        for (int i = 0; i < displayCount; i++) {
            // E.g. DIF 0.5 and DEA 0.3 give 0.4.
            MACD[i] = 2 * (DIF[i] - DEA[i]);
        }

        return new double[][]{DIF, DEA, MACD};

    }

    @Override
    String getIndexName() {
        return "MACD";
    }

    @Override
    public int[] getPeriodParams(int outputRowCount) {
        int[] params = getUserParmas();
        int[] period_params = new int[outputRowCount];
        if (params == null) {
            return period_params;
        } else if (params.length < 3) {
            return period_params;
        }

        // Every row gets the smallest of the three periods, e.g. 12, 26, 9 gives 9 for each.
        int min = Math.min(Math.min(params[0], params[1]), params[2]);
        period_params[0] = min;
        period_params[1] = min;
        period_params[2] = min;
        return period_params;
    }

    @Override
    public List<String> getTitles(double[][] doubles, int currentShowIndex, PbStockRecord stockInfo) {
        return super.getTitles(doubles, currentShowIndex, 2, stockInfo.PriceRate);
    }

    @Override
    public String[] getYCoordinates(double maxValue, double minValue, PbStockRecord stockInfo) {
        return super.getYCoordinates(maxValue, minValue, 0, stockInfo.PriceRate);
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue() {
        // 100 here is in raw units, unlike the scaled indexes.
        return new Pair<>(null, 100d);
    }

    @Override
    public boolean drawZeroLine() {
        return true;
    }
}
