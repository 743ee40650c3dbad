/*
 * Computes the direction deviation index from highs and lows. Each bar's larger absolute move in
 * high or low counts as up or down, depending on whether high plus low rose or fell. These moves
 * are summed over num1 bars, and DDI is the up share minus the down share, scaled by RATIO_SCALE.
 * The three rows are raw DDI, its SMA-smoothed copy, and a moving average of that copy. The
 * display range is fixed at plus or minus RATIO_SCALE, and a zero line is drawn.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

public class DDIIndex extends BaseIndexImpl {

    private static final int RATIO_SCALE = 10000;

    @Override
    String getIndexName() {
        return "DDI";
    }

    @Override
    public double[][] getIndexData(int displayStart, int recordCount, ArrayList<PbKLineRecord> records, int showNum) {

        // Dereferences indexBean directly, so a bean must be present, and four parameters are
        // required.
        if (indexBean.UserParams == null || indexBean.UserParams.size() < 4) {
            return new double[][]{};
        }
        final long[] high = IndexCaculator.getHighArray(recordCount, records);
        final long[] low = IndexCaculator.getLowArray(recordCount, records);
        final long[] maxDm = new long[recordCount];
        for (int i = 1; i < recordCount; i++) {
            maxDm[i] = Math.max(Math.abs(high[i] - high[i - 1]), Math.abs(low[i] - low[i - 1]));
        }

        final long[] dmz = new long[recordCount];
        final long[] dmf = new long[recordCount];

        for (int i = 1; i < recordCount; i++) {
            // A bar whose high plus low is unchanged counts as neither up nor down. Bar 0 has no
            // predecessor and stays 0.
            dmz[i] = high[i] + low[i] > high[i - 1] + low[i - 1] ? maxDm[i] : 0;
            dmf[i] = high[i] + low[i] < high[i - 1] + low[i - 1] ? maxDm[i] : 0;
        }

        int num1 = PbSTD.StringToInt(indexBean.UserParams.get(0));
        int sma1 = PbSTD.StringToInt(indexBean.UserParams.get(1));
        int sma2 = PbSTD.StringToInt(indexBean.UserParams.get(2));
        int ma = PbSTD.StringToInt(indexBean.UserParams.get(3));
        long[] sumDmz = PbAnalyseFunc.SUM(dmz, recordCount, num1);
        long[] sumDmf = PbAnalyseFunc.SUM(dmf, recordCount, num1);

        final long[] pdi = new long[recordCount];
        final long[] mdi = new long[recordCount];
        final long[] ddi = new long[recordCount];
        // Bars before num1, and bars with no movement in the window, stay 0.
        for (int i = num1; i < recordCount; i++) {

            if (sumDmz[i] + sumDmf[i] == 0) {
                continue;
            }
            // Example: sumDmz 30 and sumDmf 10 give pdi 7500, mdi 2500 and ddi 5000, which is 0.5
            // at RATIO_SCALE. Long division truncates.
            pdi[i] = sumDmz[i] * RATIO_SCALE / (sumDmz[i] + sumDmf[i]);
            mdi[i] = sumDmf[i] * RATIO_SCALE / (sumDmz[i] + sumDmf[i]);
            ddi[i] = pdi[i] - mdi[i];
        }

        final long[] adDdi = new long[recordCount];
        // SMA is given a copy and its result is read from adDdi, which leaves the raw ddi row
        // unchanged.
        System.arraycopy(ddi, 0, adDdi, 0, recordCount);
        PbAnalyseFunc.SMA(adDdi, recordCount, sma1, sma2);
        double[] adMa0 = PbAnalyseFunc.MA2(adDdi, ma);
        return new double[][]{
                IndexCaculator.changeLongToDouble(ddi),
                IndexCaculator.changeLongToDouble(adDdi),
                adMa0};
    }

    @Override
    public List<String> getTitles(double[][] indexData, int position, PbStockRecord stockRecord) {
        return super.getTitles(indexData, position, THREE_DECIMALS, RATIO_SCALE);
    }

    @Override
    public String[] getYCoordinates(double maxValue, double minValue, PbStockRecord stockRecord) {
        // Axis labels use one decimal at RATIO_SCALE.
        return super.getYCoordinates(maxValue, minValue, ZERO_DECIMALS + 1, RATIO_SCALE);
    }

    @Override
    public Pair<Pair<Double,Double>,Double> getRangeValue() {
        // The bounds +10000 and -10000 are plus and minus 1 at RATIO_SCALE, with 0 as the second
        // value.
        return new Pair<>(new Pair<>(1.0 * RATIO_SCALE, -1.0 * RATIO_SCALE), 0D);
    }

    @Override
    public int[] getPeriodParams(int outputCount) {
        int[] data = new int[outputCount];
        if (null != indexBean) {
            // Writes data[0] through data[2], so outputCount must be at least 3. Example: params
            // 13, x, 1, 5 give start bars 13, 13 and 17.
            if (indexBean.UserParams.size() < 4) {
                return data;
            }
            int num1 = PbSTD.StringToInt(indexBean.UserParams.get(0));
            int sma2 = PbSTD.StringToInt(indexBean.UserParams.get(2));
            int ma = PbSTD.StringToInt(indexBean.UserParams.get(3));
            data[0] = num1;
            data[1] = data[0] + sma2 - 1;
            data[2] = ma + data[1] - 1;
        }
        return data;
    }

    @Override
    public boolean drawZeroLine() {
        // DDI swings around zero, so the zero line is drawn.
        return true;
    }
}
