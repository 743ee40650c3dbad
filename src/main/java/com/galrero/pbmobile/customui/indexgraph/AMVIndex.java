/*
 * For each user period N, computes one volume-weighted average price line. Each bar's volume times
 * the midpoint of its open and close is summed over N bars and divided by the volume summed over
 * the same window. The result is multiplied by 10 to keep one extra digit, and titles and axis
 * labels divide by PriceRate times that factor.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * AMV：成本价均线，以成交量加权的平均价格
 * AMV = SUM(VOL*(OPEN+CLOSE)/2, N) / SUM(VOL, N)，每个参数N对应一条线
 **/
public class AMVIndex extends BaseIndexImpl {
    int scale = 10;

    @Override
    String getIndexName() {
        return "AMV";
    }

    @Override
    public double[][] getIndexData(int startPos, int endPos, ArrayList<PbKLineRecord> datas, int showNum) {
        double[][] data;
        int[] parms = getUserParmas();
        if (parms == null || parms.length < 1) {
            return new double[0][];
        }
        data = new double[parms.length][endPos];
        long AMO[] = new long[endPos];
        long VOL[] = new long[endPos];
        for (int i = 0; i < endPos; ++i) {
            // The division by 2 comes after the multiplication, so only the product is truncated;
            // e.g. volume 100, open 1001 and close 1002 give 100*2003/2 = 100150.
            AMO[i] += (datas.get(i).volume * (datas.get(i).open + datas.get(i).close) / 2);
            VOL[i] = datas.get(i).volume;
        }
        for (int k = 0; k < parms.length; k++) {
            int N = parms[k];
            long AMV[] = PbAnalyseFunc.SUM(AMO, endPos, N);
            long ADV[] = PbAnalyseFunc.SUM(VOL, endPos, N);
            // The first N-1 bars, and any bar whose summed volume is 0, are left at 0.
            for (int i = N - 1; i < endPos; ++i) {
                if (ADV[i] == 0) continue;
                data[k][i] = (double) AMV[i] * scale / (double) ADV[i];
            }
        }
        return data;
    }

    @Override
    public List<String> getTitles(double[][] data, int position, PbStockRecord stockInfo) {
        return super.getTitles(data, position, 2, stockInfo.PriceRate * scale);
    }

    @Override
    public String[] getYCoordinates(double Max, double Min, PbStockRecord stockInfo) {
        return super.getYCoordinates(Max, Min, 0, stockInfo.PriceRate * scale);
    }
}
