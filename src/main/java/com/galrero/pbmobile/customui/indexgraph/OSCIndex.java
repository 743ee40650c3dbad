/*
 * Measures how far each close sits above or below its MA2 over the short cycle, times 100, and
 * adds an EMA2 of that difference over the long cycle. getPeriodParams gives the first bar from
 * which each of the two lines is drawn.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

public class OSCIndex extends BaseIndexImpl
{

    @Override
    String getIndexName()
    {
        return "OSC";
    }

    int priceScale = 10;

    @Override
    public int[] getPeriodParams(int nValidOutputCount)
    {
        int[] nPeriodParam = getUserParmas();
        if (null != nPeriodParam)
        {
            if(nPeriodParam.length < 1) {
                return new int[nValidOutputCount];
            }
            int[] result = new int[nValidOutputCount];
            // The difference line is valid from index short cycle minus one, and the average line
            // is placed one bar later.
            result[0] = nPeriodParam[0] - 1;
            if (nValidOutputCount >= 2)
                result[1] = result[0] + 1;
            return result;
        }

        return new int[nValidOutputCount];
    }

    @Override
    public double[][] getIndexData(int displayStart, int nDataCount,ArrayList<PbKLineRecord> records, int showNum)
    {
        int[] arrUserParam = getUserParmas();

        // Both cycles are required here, although getPeriodParams accepts a single parameter.
        if(null == arrUserParam || arrUserParam.length < 2) {
            return new double[0][];
        }

        int nShortCycle = arrUserParam[0];
        int nLongCycle = arrUserParam[1];

        double[] osc = new double[nDataCount];
        long[] closeArray = IndexCaculator.getCloseArray(nDataCount, records);

        double[] shortMaArray = PbAnalyseFunc.MA2(closeArray, nShortCycle);

        // Bars before the short cycle fills stay zero and still go into EMA2. Example: close 1000
        // against an average of 990 gives 1000.
        for (int i = nShortCycle-1; i < nDataCount; i++) {
            osc[i] = (closeArray[i] - shortMaArray[i]) *100;
        }

        double[] oscMaArray= PbAnalyseFunc.EMA2(osc,nLongCycle);

        return new double[][]{osc,oscMaArray};
    }

    @Override
    public List<String> getTitles(double[][] outputList, int position, PbStockRecord stockData)
    {
        int nPriceDecimalDigit = 2;

        // Titles keep two decimals and axis labels none, and both are scaled by PriceRate alone.
        return super.getTitles(outputList, position, nPriceDecimalDigit, stockData.PriceRate);
    }

    @Override
    public String[] getYCoordinates(double maxValue, double minValue, PbStockRecord stockData)
    {
        return super.getYCoordinates(maxValue, minValue, 0, stockData.PriceRate);
    }
}
