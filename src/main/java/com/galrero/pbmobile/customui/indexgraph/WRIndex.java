/*
 * Computes one Williams-style line per output id. Each uses the highest high and lowest low over
 * that line's period from the user parameters. It places the close inside that range as a value
 * from 0 down to -100*SCALE. getRangeValue supplies reference levels in the same scaled units.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

public class WRIndex extends BaseIndexImpl {
    @Override
    String getIndexName() {
        return "WR";
    }

    private long SCALE = 10000;

    @Override
    public double[][] getIndexData(int startIndex, int length, ArrayList<PbKLineRecord> allK, int showNum) {
        double[][] doubles;
        //根据输出id确定输出的数据长度
        String[] outPutIds = getOutPutIds();
        int[] userParmas = getUserParmas();
        if (userParmas != null && userParmas.length >= 1) {
            // Each output id takes the parameter at its own position, so the parameter list must
            // be at least as long as the output ids.
            int[] ints = new int[outPutIds.length];
            for (int i = 0; i < ints.length; i++) {
                ints[i] = userParmas[i];
            }

            doubles = new double[ints.length][length];
            long[] high = IndexCaculator.getHighArray(length, allK);
            long[] low = IndexCaculator.getLowArray(length, allK);
            long[] close = IndexCaculator.getCloseArray(length, allK);
            for (int i = 0; i < ints.length; i++) {
                int period = ints[i];
                double[] hhv = PbAnalyseFunc.HHV2(high, period);
                double[] llv = PbAnalyseFunc.LLV2(low, period);
                for (int j = 0; j < length; j++) {
                    double hl = hhv[j] - llv[j];
                    // A flat range (highest equals lowest) leaves the entry at 0.
                    if (hl != 0) {
                        // Example: hhv 110, llv 100 and close 104 give -100*10000*6/10 = -600000,
                        // i.e. -60. A close at the high gives 0.
                        doubles[i][j] = -100 * SCALE * (hhv[j] - close[j]) / hl;
                    }
                }
            }
        } else {
            doubles = new double[0][];
        }
        return doubles;
    }

    @Override
    public List<String> getTitles(double[][] values, int valueIndex, PbStockRecord stockRecord) {
        return super.getTitles(values, valueIndex, 2, 0);
    }

    @Override
    public String[] getYCoordinates(double maxValue, double minValue, PbStockRecord stockRecord) {
        return super.getYCoordinates(maxValue, minValue, 0, 0);
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue() {
        // The reference levels -20 and -80, plus a third value of 10, are multiplied by SCALE to
        // match the stored data.
        return new Pair<>(new Pair<>(SCALE * -20.0, SCALE * -80.0), SCALE * 10.0);
    }
}
