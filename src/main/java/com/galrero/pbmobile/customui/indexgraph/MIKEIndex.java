/*
 * Computes six price bands from each bar's typical price, the integer mean of high, low and close,
 * and from the LLV2 low and HHV2 high over the first user parameter. getIndexData returns them in
 * this order: weak, middle and strong resistance, then weak, middle and strong support.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;

public class MIKEIndex extends BaseIndexImpl
{

    @Override
    String getIndexName()
    {
        return "MIKE";
    }

    @Override
    public int[] getPeriodParams(int nValidOutputCount)
    {
        // Every entry stays zero whether or not user parameters exist, because a new int array
        // starts at zero and the loop only writes zero again.
        int[] nPeriodArray = new int[nValidOutputCount];

        if (null != indexBean && null != indexBean.UserParams)
        {
            for (int i = 0; i < nValidOutputCount; i++)
            {
                nPeriodArray[i] = 0;
            }
        }
        return nPeriodArray;
    }

    @Override
    public double[][] getIndexData(int displayStart, int nDataCount, ArrayList<PbKLineRecord> records, int showNum)
    {
        int[] arrUserParam = getUserParmas();

        // Without a first parameter there is no window length, so an empty array of lines is
        // returned.
        if(null == arrUserParam || arrUserParam.length < 1) {
            return new double[0][];
        }

        long[] high = IndexCaculator.getHighArray(nDataCount,  records);
        long[] low = IndexCaculator.getLowArray(nDataCount,records);
        long[] close = IndexCaculator.getCloseArray(nDataCount, records);

        long[] typicalArray = new long[nDataCount];
        for (int i = 0; i < nDataCount; i++) {
            // Long division truncates, so high 11, low 10 and close 10 give 10.
            typicalArray[i] = (high[i] + low[i] + close[i]) / 3;
        }

        int nDays = arrUserParam[0];

        double[] llvArray = PbAnalyseFunc.LLV2(low, nDays);
        double[] hhvArray = PbAnalyseFunc.HHV2(high, nDays);

        double[] resistanceWeak = new double[nDataCount];
        double[] resistanceMiddle = new double[nDataCount];
        double[] resistanceStrong = new double[nDataCount];
        double[] supportWeak = new double[nDataCount];
        double[] supportMiddle = new double[nDataCount];
        double[] supportStrong = new double[nDataCount];

        // Example with typical 100, HHV 110 and LLV 90: weak, middle and strong resistance are
        // 110, 120 and 130, and weak, middle and strong support are 90, 80 and 70.
        for (int i = 0; i < nDataCount; i++)
        {
            resistanceWeak[i] = typicalArray[i] - llvArray[i] + typicalArray[i];
            resistanceMiddle[i] = typicalArray[i] + (hhvArray[i]-llvArray[i]);
            resistanceStrong[i] = hhvArray[i] * 2 - llvArray[i];
            supportWeak[i] = typicalArray[i] - (hhvArray[i] - typicalArray[i]);
            supportMiddle[i] = typicalArray[i] - (hhvArray[i]-llvArray[i]);
            supportStrong[i] = llvArray[i] * 2 - hhvArray[i];
        }

        return new double[][]{resistanceWeak, resistanceMiddle, resistanceStrong,
                supportWeak, supportMiddle, supportStrong};
    }
}
