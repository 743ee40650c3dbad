/*
 * Computes the commodity channel index as a single row. Each bar's typical price is the mean of
 * high, low and close. The CCI is the distance of the typical price from its moving average,
 * divided by 0.015 times the average deviation and multiplied by RATIO_SCALE. Titles and axis
 * labels divide by RATIO_SCALE again, with two and zero decimals respectively.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * 顺势指标
 */
public class CCIIndex extends BaseIndexImpl {

    private static final int RATIO_SCALE = 10000;

    @Override
    String getIndexName() {
        return "CCI";
    }

    @Override
    public double[][] getIndexData(int displayStart, int recordCount, ArrayList<PbKLineRecord> records, int showNum) {
        long[] typical = new long[recordCount];
        for (int i = 0; i < recordCount; i++) {
            PbKLineRecord kl = records.get(i);
            // Integer division, so the typical price is truncated.
            typical[i] = (kl.high + kl.low + kl.close) / 3;
        }

        double[] cci = new double[recordCount];
        long[] maBuf = new long[recordCount];

        final double MAGIC_CONSTANT = 0.015;
        // Reads UserParams without checks, so a bean with at least one parameter is required.
        int num1 = PbSTD.StringToInt(indexBean.UserParams.get(0));
        // AVEDEV is given a copy and its result is read back from maBuf, so typical stays intact
        // for the numerator.
        System.arraycopy(typical, 0, maBuf, 0, recordCount);
        double[] maTyp = PbAnalyseFunc.MA2(typical, num1);
        PbAnalyseFunc.AVEDEV(maBuf, recordCount, num1);
        for (int i = 0; i < recordCount; i++) {
            // Bars with zero deviation stay 0, which avoids dividing by zero.
            if (maBuf[i] != 0) {
                // Example: typical 10500, average 10000, deviation 1000 gives 500 * 10000 / 15 =
                // 333333.3, which is 33.33 at RATIO_SCALE.
                cci[i] = (typical[i] - maTyp[i]) * RATIO_SCALE / (maBuf[i] * MAGIC_CONSTANT);
            }
        }
        return new double[][]{cci};
    }

    @Override
    public List<String> getTitles(double[][] indexData, int position, PbStockRecord stockRecord) {
        return super.getTitles(indexData, position, TWO_DECIMALS, RATIO_SCALE);
    }

    @Override
    public String[] getYCoordinates(double maxValue, double minValue, PbStockRecord stockRecord) {
        return super.getYCoordinates(maxValue, minValue, ZERO_DECIMALS, RATIO_SCALE);
    }

    @Override
    public int[] getPeriodParams(int outputCount) {
        int[] data = new int[outputCount];
        if (null != indexBean && indexBean.UserParams != null) {
            if (indexBean.UserParams.isEmpty()) {
                return data;
            }
            if (outputCount >= 1) {
                int value = PbSTD.StringToInt(indexBean.UserParams.get(0));
                // Only the first output gets a start bar, the period minus one, and it is not
                // floored at zero. The remaining outputs stay 0.
                data[0] = value - 1;
            }
        }
        return data;
    }
}
