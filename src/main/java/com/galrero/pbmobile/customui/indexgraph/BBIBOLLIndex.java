/*
 * Builds a Bollinger-style band around BBI, where BBI is the mean of four fixed moving averages of
 * close (3, 6, 12 and 24). The first user parameter is the window for the standard deviation, and
 * the second is its multiplier. Three lines are returned: BBI starting at bar 23, and the upper
 * and lower bands starting at bar 23+N2-1, matching what getPeriodParams reports.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;

/**
 * BBIBOLL：以BBI为中轨的布林带，由三条轨迹线组成。
 * BBI=(MA(CLOSE,3)+MA(CLOSE,6)+MA(CLOSE,12)+MA(CLOSE,24))/4
 * 上轨=BBI+M*STD(BBI,N)，下轨=BBI-M*STD(BBI,N)
 **/
public class BBIBOLLIndex extends BaseIndexImpl {
    @Override
    String getIndexName() {
        return "BBIBOLL";
    }

    @Override
    public double[][] getIndexData(int startPos, int endPos, ArrayList<PbKLineRecord> datas, int showNum) {
        int[] parms = getUserParmas();
        if (parms == null || parms.length < 2) {
            return new double[0][];
        }
        // Index 23 is the 24th bar, matching the longest of the fixed periods; BBI stays 0 before
        // it.
        int N = 23;
        int N2 = parms[0];
        int M = parms[1];
        long BBI[] = new long[endPos];
        double BBII[] = new double[endPos];
        double BBIL[] = new double[endPos];

        long marketClose[] = IndexCaculator.getCloseArray(endPos, datas);
        double MA3[] = PbAnalyseFunc.MA2(marketClose, 3);
        double MA6[] = PbAnalyseFunc.MA2(marketClose, 6);
        double MA12[] = PbAnalyseFunc.MA2(marketClose, 12);
        double MA24[] = PbAnalyseFunc.MA2(marketClose, 24);
        for (int i = N; i < endPos; i++) {
            // The cast applies to the sum before the division, so both steps truncate; e.g. a sum
            // of 4003.6 becomes 4003, and dividing by 4 gives 1000.
            BBI[i] = (long) (MA3[i] + MA6[i] + MA12[i] + MA24[i]) / 4;
        }
        long STD[] = PbAnalyseFunc.STD(BBI, endPos, N2);
        // The bands start once N2 values of BBI exist from bar 23; e.g. N2 10 gives a start of 32.
        for (int i = (N + N2 - 1); i < endPos; i++) {
            BBII[i] = BBI[i] + M * STD[i];
            BBIL[i] = BBI[i] - M * STD[i];
        }
        return new double[][]{IndexCaculator.changeLongToDouble(BBI), BBII, BBIL};
    }

    @Override
    public int[] getPeriodParams(int paramsCount) {
        int[] startAndCount = new int[paramsCount];
        if (indexBean == null || indexBean.UserParams == null) {
            return startAndCount;
        }

        startAndCount[0] = 23;
        startAndCount[1] = PbSTD.StringToInt(indexBean.UserParams.get(0)) + 23 - 1;
        if (paramsCount >= 3) {
            // The lower band shares the upper band's start.
            startAndCount[2] = startAndCount[1];
        }
        return startAndCount;
    }
}
