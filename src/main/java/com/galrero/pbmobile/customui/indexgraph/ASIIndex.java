/*
 * Computes the accumulated swing index as a single line and reads no user parameters. From bar 1
 * onward, each bar's high and low are compared with the previous close and previous low to choose
 * a range R. A swing value is then built from the price moves, scaled by R and by the larger of
 * the high and low distances, and added to the running total. Titles divide by the stock's
 * PriceRate.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;
import java.util.List;

public class ASIIndex extends BaseIndexImpl {
    @Override
    String getIndexName() {
        return "ASI";
    }

    @Override
    public double[][] getIndexData(int startPos, int endPos, ArrayList<PbKLineRecord> datas, int showNum) {
        double[] SI = new double[endPos];

        int CLOSE[] = new int[endPos];
        int A[] = new int[endPos];
        int B[] = new int[endPos];
        int C[] = new int[endPos];
        int D[] = new int[endPos];
        int R[] = new int[endPos];
        int I[] = new int[endPos];
        long SI0[] = new long[endPos];
        int K = 0;
        int TR = 0;
        for (int i = 1; i < endPos; i++) {
            CLOSE[i] = datas.get(i - 1).close;
            int High = datas.get(i).high;
            int Low = datas.get(i).low;
            A[i] = Math.abs(High - CLOSE[i]);
            B[i] = Math.abs(Low - CLOSE[i]);
            C[i] = Math.abs(High - datas.get(i - 1).low);
            D[i] = Math.abs(CLOSE[i] - datas.get(i - 1).open);
            // Strict comparisons decide the branch, so ties go to the last one. Example: A=5, B=3,
            // C=4, D=8 takes the first branch and gives R = 5+1+2 = 8, with integer halves and
            // quarters.
            if (A[i] > B[i] && A[i] > C[i]) {
                R[i] = A[i] + B[i] / 2 + D[i] / 4;
            } else if (B[i] > C[i] && B[i] > A[i]) {
                R[i] = B[i] + A[i] / 2 + D[i] / 4;
            } else {
                R[i] = C[i] + D[i] / 4;
            }
            TR = R[i];
            int TODAY = datas.get(i).close;
            int TODAYOPEN = datas.get(i).open;
            I[i] = TODAY - CLOSE[i] + (TODAY - TODAYOPEN) / 2 + (CLOSE[i] - datas.get(i - 1).open);
            K = Math.max(A[i], B[i]);
            // When R is 0, SI0 stays 0 and SI repeats the previous total.
            if (TR != 0) {
                // The 10000 factor keeps a fraction through the integer division by TR. Example:
                // I=2, TR=8, K=5 gives 2*16*10000/8*5 = 200000, which adds 20 to SI.
                SI0[i] = (I[i]) * 16 * 10000L / TR * K;
            }
            SI[i] = SI[i - 1] + SI0[i] / 10000L;
        }
        double[][] data = new double[1][endPos];
        data[0] = SI;
        return data;
    }

    @Override
    public List<String> getTitles(double[][] data, int position, PbStockRecord info) {
        return super.getTitles(data, position, 2, info.PriceRate);
    }
}
