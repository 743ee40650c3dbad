/*
 * Averages four moving averages of close, each with its own user period, into a single BBI line.
 * It returns nothing unless exactly four periods are given. Values before the longest period is
 * complete are trimmed, and getPeriodParams reports the same starting bar.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;

/**
 * 多空指标：
 * BBI=(MA(CLOSE,N1)+MA(CLOSE,N2)+MA(CLOSE,N3)+MA(CLOSE,N4))/4;
 */
public class BBIIndex extends BaseIndexImpl {
    @Override
    String getIndexName() {
        return "BBI";
    }

    @Override
    public double[][] getIndexData(int startPos, int endPos, ArrayList<PbKLineRecord> datas, int showNum) {
        int[] parms = getUserParmas();
        if (parms == null || parms.length != 4) {
            return new double[0][];
        }
        int maxN = 0;
        long marketClose[] = IndexCaculator.getCloseArray(endPos, datas);
        double[][] MA = new double[4][endPos];
        maxN = parms[0];
        for (int i = 0; i < MA.length; i++) {
            MA[i] = PbAnalyseFunc.MA2(marketClose, parms[i]);
            // maxN ends as the longest period; e.g. periods 3, 6, 12 and 24 give 24, so the trim
            // index is 23.
            maxN = Math.max(maxN, parms[i]);
        }
        double BBI[] = PbAnalyseFunc.AVARAGE(MA, endPos);
        IndexCaculator.trimData(BBI, maxN - 1);
        return new double[][]{BBI};

    }

    @Override
    public int[] getPeriodParams(int paramsCount) {
        int[] startAndCount = new int[paramsCount];
        if (indexBean == null || indexBean.UserParams == null) {
            return startAndCount;
        }
        startAndCount[0] = PbSTD.StringToInt(indexBean.UserParams.get(0));
        // Reads the raw parameter strings and repeats the maximum search used in getIndexData, so
        // both methods agree on the start bar.
        for (int i = 0; i < indexBean.UserParams.size(); i++) {
            startAndCount[0] = Math.max(startAndCount[0], PbSTD.StringToInt(indexBean.UserParams.get(i)));
        }
        startAndCount[0] -= 1;
        return startAndCount;
    }
}
