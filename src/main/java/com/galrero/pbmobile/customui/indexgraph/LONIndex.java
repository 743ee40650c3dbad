/*
 * Builds a volume-weighted line: each bar's D is its volume times the balance of multX against
 * divX. DMA runs at 0.1 and 0.05, SUM0 accumulates their difference into RD, and MA2 averages RD
 * over n bars. getIndexData rescales the rows by a power of ten chosen from RD's spread and stores
 * it in the scale field. getTitles and getYCoordinates read scale back, so they depend on
 * getIndexData having run on the same data.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.text.TextUtils;
import android.util.Pair;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

public class LONIndex extends BaseIndexImpl {

    /**
     * Starts at 1; each getIndexData call rewrites it to 10000 times the row multiplier, from
     * which the readers recover both.
     */
    double scale = 1;

    @Override
    public double[][] getIndexData(int displayStart, int displayCount, ArrayList<PbKLineRecord> klineValRecords, int showNum) {
        int[] params = getUserParmas();
        if ((params == null) || (params.length < 1)) {
            return new double[0][];
        }
        int n = params[0];

        long[] multX = new long[displayCount];
        long[] divX = new long[displayCount];
        double[] D = new double[displayCount];
        double[] S = new double[displayCount];

        // Starts at 1 because each bar needs the previous close, so bar 0 keeps D at 0.
        for (int i = 1; i < displayCount; i++) {
            int cClose = klineValRecords.get(i).close;
            int cClosePre = klineValRecords.get(i - 1).close;
            int cHigh = klineValRecords.get(i).high;
            int cLow = klineValRecords.get(i).low;
            if (cHigh > cClosePre) {
                multX[i] = cHigh - cClosePre + cClose - cLow;
            } else {
                multX[i] = cClose - cLow;
            }

            if (cClosePre > cLow) {
                divX[i] = cClosePre - cLow + cHigh - cClose;
            } else {
                divX[i] = cHigh - cClose;
            }

            if ((multX[i] + divX[i]) != 0) {
                // E.g. previous close 100, high 110, low 95, close 105 gives multX 20 and divX 10,
                // so D is volume * 10 / 30; the double cast keeps the fraction.
                D[i] = (double) (multX[i] - divX[i]) * klineValRecords.get(i).volume / (multX[i] + divX[i]);
            }
        }

        double[] DMA01 = PbAnalyseFunc.DMA(D, 0.1);
        double[] DMA005 = PbAnalyseFunc.DMA(D, 0.05);

        for (int i = 0; i < displayCount; i++) {
            S[i] = DMA01[i] - DMA005[i];
        }
        double[] RD = PbAnalyseFunc.SUM0(S, displayCount);
        double[] MA = PbAnalyseFunc.MA2(RD, n);

        double max = RD[0];
        double min = RD[0];
        for (int i = 0; i < displayCount; i++) {
            max = Math.max(max, RD[i]);
            min = Math.min(min, RD[i]);
        }
        // A spread of 12345 gives log10 4 and a multiplier of 10; a zero or sub-1 spread clamps to
        // 0 and gives 100000.
        scale = Math.pow(10, 5 - Math.max(0, (int) Math.log10(max - min)));
        for (int i = 0; i < displayCount; i++) {
            RD[i] = scale * RD[i];
            MA[i] = scale * MA[i];
        }
        scale = 10000d * scale;

        // RD fills both of the first two rows, and getPeriodParams gives each of them period 1.
        return new double[][]{RD, RD, MA};
    }

    @Override
    public List<String> getTitles(double[][] doubles, int currentShowIndex, PbStockRecord stockInfo) {
        ArrayList<String> titles = new ArrayList<>();
        String digist = getTitelDigist();
        titles.add(digist);
        if (indexBean == null) {

            return titles;
        }
        List<String> outPutName = indexBean.OutputId;
        if (outPutName == null) {
            return titles;
        }


        int size = outPutName.size();
        int min = Math.min(size, doubles.length);
        // Decimals follow the stored scale, capped at 3: scale 100000 gives p 3, and scal 10
        // divides values back to raw RD.
        int pRate = (int) Math.log10(scale);
        int p = Math.max(0, pRate);
        p = Math.min(3, p);
        double scal = scale / 10000d;


        for (int i = 0; i < min; i++) {
            if (currentShowIndex >= doubles[i].length) {
                continue;
            }
            String outName = outPutName.get(i);
            String title;
            if (TextUtils.isEmpty(outName)) {
                // Dereferences stockInfo and formats against VolUnit times 10000.
                title = PbSTD.DataToString((long) (doubles[i][currentShowIndex] / scal), p, stockInfo.VolUnit * 10000);
            } else {
                title = outName + ": " + PbSTD.DataToString((long) (doubles[i][currentShowIndex] / scal), p, stockInfo.VolUnit * 10000);
            }
            titles.add(title);
        }
        return titles;
    }

    @Override
    public int[] getPeriodParams(int outputRowCount) {
        /**
         * RD(MA线)：N日
         */
        int[] params = getUserParmas();
        int[] period_params = new int[outputRowCount];
        if (params == null) {
            return period_params;
        } else if (params.length < 1) {
            return period_params;
        }
        period_params[0] = 1;
        if (outputRowCount >= 2) {
            period_params[1] = 1;
        }
        if (outputRowCount >= 3) {
            // The MA row needs n + 1 bars, e.g. 11 for n 10.
            period_params[2] = params[0] + 1;
        }
        return period_params;
    }

    @Override
    public String[] getYCoordinates(double maxValue, double minValue, PbStockRecord stockInfo) {
        int pRate = (int) Math.log10(scale);
        int p = Math.max(0, pRate);
        p = Math.min(3, p);
        // Undoes the row multiplier before the shared helper applies p decimals and VolUnit times
        // 10000.
        return super.getYCoordinates(maxValue / (scale / 10000d), minValue / (scale / 10000d), p, 10000 * stockInfo.VolUnit);
    }

    @Override
    String getIndexName() {
        return "LON";
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue() {
        return new Pair<>(new Pair<>(0d, 0d), 0d);
    }

    @Override
    public boolean drawZeroLine() {
        return true;
    }
}
