/*
 * Computes directional movement lines from K-line high, low and close over the first displayCount
 * records, returning four rows: positive and negative directional values, an M-period MA2 of the
 * raw ADX series, and ADXR. User params N and M set the windows. Everything stays in plain
 * percentages until the last loop multiplies each row by scale, and the title, axis and range
 * overrides pass that same scale. getPeriodParams reports leading-bar counts that match the start
 * indices used here.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

public class DMIIndex extends BaseIndexImpl {

    /**
     * Fixed-point factor of 10000 shared by every output row and by the title, axis and range
     * overrides.
     */
    int scale = 10000;

    @Override
    public double[][] getIndexData(int displayStart, int displayCount, ArrayList<PbKLineRecord> klineValRecords, int showNum) {
        int[] params = getUserParmas();
        if ((params == null) || (params.length < 2)) {
            return new double[0][];
        }
        int N = params[0], M = params[1];

        double[] TR = new double[displayCount];
        int[] HD = new int[displayCount];
        int[] LD = new int[displayCount];
        double[] DMPlus = new double[displayCount];
        double[] DMMinus = new double[displayCount];
        double[] DIP = new double[displayCount];
        double[] DIM = new double[displayCount];
        double[] ADX = new double[displayCount];
        double[] ADXR = new double[displayCount];

        // Starts at 1 because each bar needs the previous close. Index 0, any null record and the
        // record after it keep a TR of 0.
        for (int i = 1; i < displayCount; i++) {
            if (klineValRecords.get(i) == null || klineValRecords.get(i - 1) == null) {
                continue;
            }
            int nHigh = klineValRecords.get(i).high;
            int nLow = klineValRecords.get(i).low;
            int nPreClose = klineValRecords.get(i - 1).close;
            // The largest of the bar's own span and its gaps from the previous close, e.g. high
            // 120, low 100, previous close 130 gives max(20, 10, 30) = 30.
            TR[i] = Math.max(Math.max(nHigh - nLow, Math.abs(nHigh - nPreClose)), Math.abs(nLow - nPreClose));
        }
        double[] TRSum = PbAnalyseFunc.SUM(TR, displayCount, N);

        for (int i = 1; i < displayCount; i++) {
            if (klineValRecords.get(i) == null || klineValRecords.get(i - 1) == null) {
                continue;
            }
            HD[i] = klineValRecords.get(i).high - klineValRecords.get(i - 1).high;
            LD[i] = klineValRecords.get(i - 1).low - klineValRecords.get(i).low;
        }

        for (int i = 0; i < displayCount; i++) {
            // Only the larger move counts, and only when positive: HD 5 with LD -2 gives DMPlus 5
            // and DMMinus 0, and equal moves give 0 to both.
            DMPlus[i] = (HD[i] > LD[i] && HD[i] > 0) ? HD[i] : 0;
        }
        double[] DMPlusSum = PbAnalyseFunc.SUM(DMPlus, displayCount, N);

        for (int i = 0; i < displayCount; i++) {
            DMMinus[i] = (LD[i] > HD[i] && LD[i] > 0) ? LD[i] : 0;
        }
        double[] DMMinusSum = PbAnalyseFunc.SUM(DMMinus, displayCount, N);

        for (int i = 0; i < displayCount; i++) {
            // A zero TR sum, as on flat or null stretches, yields 0 instead of dividing by zero.
            DIP[i] = (TRSum[i] == 0) ? 0 : 100 * DMPlusSum[i] / TRSum[i];
        }

        for (int i = 0; i < displayCount; i++) {
            DIM[i] = (TRSum[i] == 0) ? 0 : 100 * DMMinusSum[i] / TRSum[i];
        }

        // Starts at N so bars without a full window keep ADX 0, e.g. DIP 30 and DIM 10 give 20 /
        // 40 * 100 = 50.
        for (int i = N; i < displayCount; i++) {
            ADX[i] = (DIP[i] + DIM[i] == 0) ? 0 : Math.abs(DIM[i] - DIP[i]) / (DIM[i] + DIP[i]) * 100;
        }
        double[] MA2ADX = PbAnalyseFunc.MA2(ADX, M);

        // Starting at N + 2M - 1 keeps i - M at or past the first bar ADX fills; this is the ADXR
        // period getPeriodParams reports.
        for (int i = N + 2 * M - 1; i < displayCount; i++) {
            ADXR[i] = (MA2ADX[i] + MA2ADX[i - M]) / 2;
        }

        for (int i = 0; i < displayCount; i++) {
            DIP[i] = scale * DIP[i];
            DIM[i] = scale * DIM[i];
            MA2ADX[i] = scale * MA2ADX[i];
            ADXR[i] = scale * ADXR[i];
        }

        // Row order must match the period order filled in getPeriodParams.
        return new double[][]{DIP, DIM, MA2ADX, ADXR};

    }

    @Override
    public int[] getPeriodParams(int outputRowCount) {
        /**
         * PDI，MDI：N日
         * ADX：N+M-1日
         * ADXR：N+2M-1日
         */
        int[] params = getUserParmas();
        int[] period_params = new int[outputRowCount];
        if (params == null) {
            return period_params;
        } else if (params.length < 2) {
            return period_params;
        }
        int N = params[0], M = params[1];
        period_params[0] = N;
        period_params[1] = N;
        // Later periods are written only when that many rows are requested, e.g. N 14 and M 6 give
        // 14, 14, 19, 25.
        if (outputRowCount >= 3) {
            period_params[2] = N + M - 1;
        }
        if (outputRowCount >= 4) {
            period_params[3] = N + 2 * M - 1;
        }
        return period_params;
    }

    @Override
    public List<String> getTitles(double[][] doubles, int currentShowIndex, PbStockRecord stockInfo) {
        return super.getTitles(doubles, currentShowIndex, 2, scale);
    }

    @Override
    public String[] getYCoordinates(double maxValue, double minValue, PbStockRecord stockInfo) {
        return super.getYCoordinates(maxValue, minValue, 0, scale);
    }

    @Override
    String getIndexName() {
        return "DMI";
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue() {
        // The second element is 100 expressed in the same scaled units as the rows, i.e.
        // 1,000,000.
        return new Pair<>(null, 100d * scale);
    }
}
