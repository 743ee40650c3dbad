/*
 * Computes the ADTM line and its M-bar moving average from the open, high and low of each bar. For
 * each bar, DTM and DBM are derived by comparing the open with the previous open, then each is
 * summed over N bars. The difference of the sums is divided by the larger sum and stored times
 * 10000. getPeriodParams reports N and N+M-1 as the first valid bars of the two lines, and titles
 * and axis labels divide by the same scale.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

public class ADTMIndex extends BaseIndexImpl {
    /**
     * Ratios are stored multiplied by this value; for example, 0.25 becomes 2500, and the same
     * value is passed as the precision for titles and axis labels.
     */
    int scale = 10000;

    @Override
    String getIndexName() {
        return "ADTM";
    }

    @Override
    public double[][] getIndexData(int startPos, int endPos, ArrayList<PbKLineRecord> datas, int showNum) {
        int[] parms = getUserParmas();
        if (parms == null || parms.length < 2) {
            return new double[0][];
        }
        double data[] = new double[endPos];
        int DTM[] = new int[endPos];
        int DBM[] = new int[endPos];
        int N = parms[0];
        int M = parms[1];
        // Starts at 1 because each bar needs the previous open; DTM and DBM stay 0 at bar 0.
        for (int i = 1; i < endPos; i++) {
            int open = datas.get(i).open;
            int lastOpen = datas.get(i - 1).open;

            if (open <= lastOpen) {
                DTM[i] = 0;
            } else {
                DTM[i] = Math.max(datas.get(i).high - open, open - lastOpen);
            }
            if (open >= lastOpen) {
                DBM[i] = 0;
            } else {
                DBM[i] = Math.max(open - datas.get(i).low, open - lastOpen);
            }
        }

        long SUM_DTM[] = PbAnalyseFunc.SUM(DTM, endPos, N);
        long SUM_DBM[] = PbAnalyseFunc.SUM(DBM, endPos, N);

        // Bars before N stay 0. Example: SUM_DTM 300 and SUM_DBM 100 give 200/300*10000 = 6666.67;
        // with the sums reversed, -200/300*10000 = -6666.67, so results lie within -10000..10000.
        for (int i = N; i < endPos; i++) {
            if (SUM_DTM[i] > SUM_DBM[i]) {
                if (SUM_DTM[i] == 0) continue;
                data[i] = (1.0 * (SUM_DTM[i] - SUM_DBM[i]) / SUM_DTM[i] * scale);
            } else if (SUM_DTM[i] == SUM_DBM[i]) {
                data[i] = 0;
            } else {
                //SUM_DTM[i] < SUM_DBM[i]
                if (SUM_DBM[i] == 0) continue;
                data[i] = (1.0 * (SUM_DTM[i] - SUM_DBM[i]) / SUM_DBM[i] * scale);
            }
        }
        double[] MADTM = PbAnalyseFunc.MA2(data, M);
        return new double[][]{data, MADTM};
    }

    @Override
    public int[] getPeriodParams(int paramsCount) {
        int[] startAndCount = new int[paramsCount];
        int[] parms = getUserParmas();
        if (parms == null || parms.length < 2) {
            return startAndCount;
        }
        if (paramsCount >= 2) {
            startAndCount[0] = parms[0];
            // The moving average needs M values of ADTM starting at bar N, so its first full value
            // is at N+M-1; e.g. N 23 and M 8 give 30.
            startAndCount[1] = parms[0] + parms[1] - 1;
        }
        return startAndCount;
    }

    @Override
    public List<String> getTitles(double[][] data, int position, PbStockRecord stockInfo) {
        return super.getTitles(data, position, 2, scale);
    }

    @Override
    public String[] getYCoordinates(double Max, double Min, PbStockRecord stockInfo) {
        return super.getYCoordinates(Max, Min, 1, scale);
    }
}
