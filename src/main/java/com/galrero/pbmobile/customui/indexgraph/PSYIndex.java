/*
 * Counts how many of the last nN bars closed above the bar before, converts the count to a
 * percentage times percentScale, and adds an MA2 of it over nM. getRangeValue places the 80 and 20
 * levels in the same scale, and the title and axis methods pass percentScale as their scale.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

public class PSYIndex extends BaseIndexImpl
{

    @Override
    String getIndexName()
    {
        return "PSY";
    }

    int percentScale = 10000;

    @Override
    public int[] getPeriodParams(int nValidOutputCount)
    {
        int[] arrUserParam = getUserParmas();

        int[] nPeriodArray = new int[nValidOutputCount];
        if (null != arrUserParam)
        {
            if(arrUserParam.length < 2) {
                return nPeriodArray;
            }

            // The percentage line starts at bar 1 and its average M minus one bars later, so with
            // M 6 the second period is 6.
            nPeriodArray[0] = 1;

            if (nValidOutputCount >= 2)
            {
                int secondLineMinCount = arrUserParam[1];
                nPeriodArray[1] = secondLineMinCount + nPeriodArray[0] - 1;
            }

        }

        return nPeriodArray;
    }

    @Override
    public double[][] getIndexData(int displayStart, int nDataCount,ArrayList<PbKLineRecord> records, int showNum)
    {
        int[] arrUserParam = getUserParmas();

        if(null == arrUserParam || arrUserParam.length < 2) {
            return new double[0][];
        }

        int nN = arrUserParam[0];
        int nM = arrUserParam[1];
        double[] psy = new double[nDataCount];

        for (int i = 1; i < nDataCount; i++)
        {
            int count = 0;
            for (int j = 0; j < nN; j++)
            {
                // Near the start fewer than nN pairs exist, so the window stops at bar 0 while the
                // divisor stays nN.
                if (j  > i - 1 )
                {
                    break;
                }

                if (records.get(i - j).close > records.get(i - 1 - j).close)
                {
                    count++;
                }
            }

            // With nN 12 and 6 up-bars this gives 50 times 10000, or 500000.
            psy[i] = count * 1.0 / nN * 100 * percentScale;
        }

        double[] psyMa = PbAnalyseFunc.MA2(psy, nM);

        return new double[][]{psy,psyMa};
    }

    @Override
    public List<String> getTitles(double[][] outputList, int position, PbStockRecord stockData)
    {
        int nPriceDecimalDigit = 2;
        return super.getTitles(outputList, position, nPriceDecimalDigit, percentScale);
    }

    @Override
    public String[] getYCoordinates(double maxValue, double minValue, PbStockRecord stockData)
    {
        int nPriceDecimalDigit = 0;
        return super.getYCoordinates(maxValue, minValue, nPriceDecimalDigit, percentScale);
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue()
    {
        return new Pair<Pair<Double, Double>, Double>(new Pair<Double, Double>(80.0*percentScale, 20.0*percentScale), 0.0);
    }
}
