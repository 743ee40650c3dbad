/*
 * Computes the CR energy indicator. Each bar's upward and downward reach is measured against the
 * previous bar's middle price. The two are summed over the first parameter's period and turned
 * into a ratio times 100, scaled by RATIO_SCALE. Every further parameter adds a row holding a
 * moving average of CR, shifted forward by numV / 2.5 + 1 bars, so the number of rows equals the
 * number of parameters.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * 能量指标
 */
public class CRIndex extends BaseIndexImpl {

    private static final int RATIO_SCALE = 10000;

    @Override
    String getIndexName() {
        return "CR";
    }

    @Override
    public double[][] getIndexData(int displayStart, int recordCount, ArrayList<PbKLineRecord> records, int showNum) {
        double[][] resData;
        int[] parames = getUserParmas();
        // Without parameters the result has no rows.
        if (parames == null || parames.length < 1) {
            return new double[][]{};
        }
        int num1 = parames[0];
        final long[] high = IndexCaculator.getHighArray(recordCount, records);
        final long[] low = IndexCaculator.getLowArray(recordCount, records);
        final long[] close = IndexCaculator.getCloseArray(recordCount, records);
        final long[] middle = new long[recordCount];

        for (int i = 0; i < recordCount; i++) {
            middle[i] = (high[i] + low[i] + close[i]) / 3;
        }

        long[] h = new long[recordCount];
        long[] l = new long[recordCount];

        // Starts at 1 because each bar is compared with the previous bar's middle price, so bar 0
        // stays 0. Negative distances are clamped to 0.
        for (int i = 1; i < recordCount; i++) {
            h[i] = Math.max(0, high[i] - middle[i - 1]);
            l[i] = Math.max(0, middle[i - 1] - low[i]);
        }

        long[] sumH = PbAnalyseFunc.SUM(h, recordCount, num1);
        long[] sumL = PbAnalyseFunc.SUM(l, recordCount, num1);

        final double[] cr = new double[recordCount];
        // Bars before num1 and bars whose downward sum is zero stay 0.
        for (int i = num1; i < recordCount; i++) {
            if (sumL[i] != 0) {
                // Example: sumH 300 and sumL 200 give 150 * 10000 = 1,500,000.
                cr[i] = (sumH[i] * 100.0 * RATIO_SCALE) / sumL[i];
            }
        }

        resData = new double[parames.length][];
        resData[0] = cr;
        for (int i = 1; i < parames.length; i++) {
            int numV = parames[i];
            double[] maData = PbAnalyseFunc.MA2(cr, numV);
            final double[] valueMa = new double[recordCount];
            // 均线向后平移 numV / 2.5 + 1 个周期
            int axis = (int) (numV / 2.5 + 1.0);
            for (int j = axis; j < recordCount; j++) {
                valueMa[j] = maData[j - axis];
            }
            resData[i] = valueMa;
        }
        return resData;
    }


    @Override
    public List<String> getTitles(double[][] indexData, int position, PbStockRecord stockRecord) {
        return super.getTitles(indexData, position, TWO_DECIMALS, RATIO_SCALE);
    }


    /**
     * This overrides the protected variant, so the inherited public getYCoordinates ignores the
     * stock's decimals and uses zero decimals at RATIO_SCALE.
     */
    @Override
    protected String[] getYCoordinates(double maxValue, double minValue, int numDecimal, int precision) {
        return super.getYCoordinates(maxValue, minValue, ZERO_DECIMALS, RATIO_SCALE);
    }

    @Override
    public int[] getPeriodParams(int outputCount) {
        int[] data = new int[outputCount];
        if (null != indexBean && indexBean.UserParams != null) {
            if (indexBean.UserParams.size() < 1) {
                return data;
            }
            // The CR start bar is the period itself, not the period minus one. Each average row
            // starts at data[0] + value + value / 2.5, truncated; for example, 26 and 10 give 26 +
            // 10 + 4 = 40.
            int value = PbSTD.StringToInt(indexBean.UserParams.get(0));
            data[0] = value;
            for (int i = 1; i < outputCount; i++) {
                if (i < indexBean.UserParams.size()) {
                    value = PbSTD.StringToInt(indexBean.UserParams.get(i));
                    data[i] = (int) (data[0] + value + value / 2.5);
                }
            }
        }
        return data;
    }
}
