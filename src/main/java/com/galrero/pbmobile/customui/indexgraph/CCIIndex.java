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

    /**
     * CCI values are multiplied by this factor, and the same factor is passed as the formatter's
     * rate, so labels show the unscaled value.
     */
    private static final int RATIO_SCALE = 10000;

    @Override
    String getIndexName() {
        return "CCI";
    }

    @Override
    public double[][] getIndexData(int rate, int precision, ArrayList<PbKLineRecord> minkLineRecords, int klineType) {
        long[] typical = new long[precision];
        for (int i = 0; i < precision; i++) {
            PbKLineRecord kl = minkLineRecords.get(i);
            // Typical price (H+L+C)/3. Integer division truncates.
            typical[i] = (kl.high + kl.low + kl.close) / 3;
        }

        double[] cci = new double[precision];
        long[] maBuf = new long[precision];

        final double MAGIC_CONSTANT = 0.015;
        // Requires a config with at least one user param.
        int num1 = PbSTD.StringToInt(indexBean.UserParams.get(0));
        // maBuf is read after AVEDEV as the deviation, so it gets a copy and typical stays intact.
        System.arraycopy(typical, 0, maBuf, 0, precision);
        double[] maTyp = PbAnalyseFunc.MA2(typical, num1);
        PbAnalyseFunc.AVEDEV(maBuf, precision, num1);
        for (int i = 0; i < precision; i++) {
            // A zero deviation leaves CCI at 0 instead of dividing by zero.
            if (maBuf[i] != 0) {
                // Example: typical - MA = 30, deviation = 10 gives 30*10000/0.15 = 2,000,000,
                // shown as 200.00.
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
    public String[] getYCoordinates(double minRegionValue, double maxRegionValue, PbStockRecord stockRecord) {
        return super.getYCoordinates(minRegionValue, maxRegionValue, ZERO_DECIMALS, RATIO_SCALE);
    }

    @Override
    public int[] getPeriodParams(int param) {
        int[] data = new int[param];
        if (null != indexBean && indexBean.UserParams != null) {
            if (indexBean.UserParams.isEmpty()) {
                return data;
            }
            if (param >= 1) {
                int value = PbSTD.StringToInt(indexBean.UserParams.get(0));
                // Unlike the base class, there is no clamp: "1" gives 0 and "0" gives -1.
                data[0] = value - 1;
            }
        }
        return data;
    }
}
