/*
 * Builds a momentum line, the close minus the close nN bars earlier times priceScale, and one MA2
 * line of that momentum for each further user parameter. getPeriodParams reports the bar where
 * each line starts. The title and axis methods pass the stock's PriceRate times the same
 * priceScale, so the labels match the enlarged values.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

public class MTMIndex extends BaseIndexImpl
{
    /**
     * Factor applied to every momentum value; getTitles and getYCoordinates multiply PriceRate by
     * it as well.
     */
    int priceScale = 10;

    @Override
    String getIndexName()
    {
        return "MTM";
    }

    @Override
    public int[] getPeriodParams(int nValidOutputCount)
    {
        int[] arrUserParam = getUserParmas();

        int[] nPeriodArray = new int[nValidOutputCount];
        if (null != arrUserParam)
        {
            if(arrUserParam.length < 1) {
                return nPeriodArray;
            }

            int firstLineMinCount = arrUserParam[0];
            nPeriodArray[0] = firstLineMinCount;

            if (nValidOutputCount >= 2)
            {
                int secondLineMinCount = arrUserParam[1];
                // The averaged line needs nN momentum bars plus M minus one more, so with N 12 and
                // M 6 it starts at bar 17.
                nPeriodArray[1] = secondLineMinCount + firstLineMinCount - 1;
            }
        }
        return nPeriodArray;
    }

    @Override
    public double[][] getIndexData(int displayStart, int nDataCount, ArrayList<PbKLineRecord> records, int showNum)
    {
        int[] arrUserParam = getUserParmas();
        double[][] result = null;

        if(null == arrUserParam || arrUserParam.length < 1) {
            return new double[0][];
        }

        int nN = arrUserParam[0];

        // One output line per user parameter: the momentum itself, then one average for each extra
        // parameter.
        result = new double[arrUserParam.length][];
        long[] mtmArray = new long[nDataCount];

        for (int i = 0; i < nDataCount; i++)
        {
            // The first nN entries stay zero because there is no earlier close to compare with.
            if (i >= nN)
            {
                int mtm = records.get(i).close - records.get(i - nN).close;
                mtmArray[i] = mtm * priceScale;
            }
        }

        result[0] = IndexCaculator.changeLongToDouble(mtmArray);

        for(int i = 1; i < result.length; i++) {
            int nM = arrUserParam[i];

            result[i] = PbAnalyseFunc.MA2(mtmArray, nM);
        }

        return result;
    }

    @Override
    public List<String> getTitles(double[][] outputList, int position, PbStockRecord stockData)
    {
        int nPriceDecimalDigit = 2;
        return super.getTitles(outputList, position, nPriceDecimalDigit, stockData.PriceRate * priceScale);
    }

    @Override
    public String[] getYCoordinates(double maxValue, double minValue, PbStockRecord stockData)
    {
        int nPriceDecimalDigit = 0;
        return super.getYCoordinates(maxValue, minValue, nPriceDecimalDigit, stockData.PriceRate * priceScale);
    }

}
