/*
 * Computes K and D lines from three params read as strings straight from indexBean.UserParams. RSV
 * places each close between the n-bar LLV2 low and HHV2 high, K smooths RSV with m1 and D smooths
 * K with m2 via SMA, all in ×10000 fixed point that the title and axis overrides format back.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

public class KDIndex extends BaseIndexImpl {
    /**
     * RSV runs from 0 to 1,000,000 when the close lies within its window's range.
     */
    private static final int scale = 10000;

    @Override
    public double[][] getIndexData(int displayStart, int displayCount, ArrayList<PbKLineRecord> klineValRecords, int showNum) {
        if ((indexBean == null) || (indexBean.UserParams == null) || (indexBean.UserParams.size() < 3)) {
            return new double[0][];
        }
        int n = PbSTD.StringToInt(indexBean.UserParams.get(0));
        int m1 = PbSTD.StringToInt(indexBean.UserParams.get(1));
        int m2 = PbSTD.StringToInt(indexBean.UserParams.get(2));

        long[] close = IndexCaculator.getCloseArray(displayCount, klineValRecords);
        long[] low = IndexCaculator.getLowArray(displayCount, klineValRecords);
        long[] high = IndexCaculator.getHighArray(displayCount, klineValRecords);

        //RSV
        double[] LLV = PbAnalyseFunc.LLV2(low, n);
        double[] HHV = PbAnalyseFunc.HHV2(high, n);
        double[] RSV = new double[displayCount];
        for (int i = 0; i < displayCount; i++) {
            if (HHV[i] - LLV[i] != 0) {
                // E.g. close 105, low 100, high 110 gives 5 * 100 * 10000 / 10 = 500000, i.e.
                // 50.00; a flat window leaves RSV at 0.
                RSV[i] = (close[i] - LLV[i]) * 100.0 * scale / (HHV[i] - LLV[i]);
            }
        }
        //K
        double[] k = new double[displayCount];
        // SMA works on a copy and its return value is not used, so RSV keeps its own values.
        System.arraycopy(RSV, 0, k, 0, displayCount);
        PbAnalyseFunc.SMA(k, displayCount, m1, 1);
        //D
        double[] d = new double[displayCount];
        System.arraycopy(k, 0, d, 0, displayCount);
        PbAnalyseFunc.SMA(d, displayCount, m2, 1);

        return new double[][]{k, d};
    }

    @Override
    public List<String> getTitles(double[][] doubles, int currentShowIndex, PbStockRecord stockInfo) {
        return super.getTitles(doubles, currentShowIndex, 2, scale);
    }

    @Override
    protected String[] getYCoordinates(double maxValue, double minValue, int decimal, int rateData) {
        // Ignores the decimal and rate passed in, formatting with 0 decimals at scale.
        return super.getYCoordinates(maxValue, minValue, 0, scale);
    }

    /**
     * 根据指标公式，获取指标计算的参与天数
     */
    @Override
    public int[] getPeriodParams(int outputRowCount) {
        /**
         * K：M1-1日
         * D：M1-1+M2-1日
         */
        int[] period_params = new int[outputRowCount];

        if ((indexBean == null) || (indexBean.UserParams == null)) {
            return period_params;
        } else if (indexBean.UserParams.size() < 3) {
            return period_params;
        }
        int m1 = PbSTD.StringToInt(indexBean.UserParams.get(1));
        int m2 = PbSTD.StringToInt(indexBean.UserParams.get(2));

        if (outputRowCount >= 2) {
            // E.g. m1 3 and m2 3 give K 2 and D 4; nothing is written for fewer than two rows.
            period_params[0] = m1 - 1;
            period_params[1] = period_params[0] + m2 - 1;
        }
        return period_params;
    }

    @Override
    String getIndexName() {
        return "KD";
    }
}
