/*
 * Produces one EMA2 line of closing prices per user parameter, in parameter order, using each
 * value as the period; with no params it returns an empty array.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;

public class EXPMAIndex extends BaseIndexImpl {
    @Override
    String getIndexName() {
        return "EXPMA";
    }

    @Override
    public double[][] getIndexData(int displayStart, int displayCount, ArrayList<PbKLineRecord> klineValRecords, int showNum) {
        double[][] doubleArrays;
        int[] params = getUserParmas();
        if ((params == null) || (params.length == 0)) {
            return new double[0][];
        }

        long[] close = IndexCaculator.getCloseArray(displayCount, klineValRecords);

        // These rows are only placeholders, as each is replaced by the array EMA2 returns.
        doubleArrays = new double[params.length][displayCount];
        for (int i = 0; i < params.length; i++) {
            doubleArrays[i] = PbAnalyseFunc.EMA2(close, params[i]);
        }

        return doubleArrays;
    }
}
