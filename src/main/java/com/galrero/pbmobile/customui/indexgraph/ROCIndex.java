/*
 * Computes the rate of change of the close against the close nN bars earlier, in parts per
 * million, and an MA2 of it over nM. Parts per million equal a percentage times rateScale, which
 * the title and axis methods pass as their scale.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

public class ROCIndex extends BaseIndexImpl
{

    @Override
    String getIndexName()
    {
        return "ROC";
    }

    private static final int rateScale = 10000;//放大的倍数

    @Override
    public int[] getPeriodParams(int nValidOutputCount)
    {
        int[] arrUserParam = getUserParmas();

        int[] nPeriodArray = new int[nValidOutputCount];

        if(null == arrUserParam || arrUserParam.length < 2) {
            return nPeriodArray;
        }

        int nN = arrUserParam[0];
        int nM = arrUserParam[1];

        if(nValidOutputCount >= 2) {
            nPeriodArray[0] = nN;
            // Both periods are set only when at least two lines are requested; otherwise every
            // entry stays zero.
            nPeriodArray[1] = nM + nN - 1;
        }

        return nPeriodArray;
    }

    @Override
	public double[][] getIndexData(int displayStart, int nDataCount,ArrayList<PbKLineRecord> records, int showNum)
	{
        if(null == indexBean || null == indexBean.UserParams || indexBean.UserParams.size() < 2) {
            return new double[0][];
        }

        // Parameters are parsed here from the UserParams strings rather than through
        // getUserParmas.
        int nN = PbSTD.StringToInt(indexBean.UserParams.get(0));
        int nM = PbSTD.StringToInt(indexBean.UserParams.get(1));

        long[] close = IndexCaculator.getCloseArray(nDataCount, records);

        double[] roc = new double[nDataCount];

        for (int i = nN; i < nDataCount; i++)
        {
            // A zero earlier close leaves the entry at zero instead of dividing by it. Example:
            // closes 100 then 110 give 100000, which is 10 percent times rateScale.
            if (close[i-nN] != 0)
            {
                roc[i] = (close[i] - close[i-nN]) * 1000000.0 / close[i-nN];
            }
        }

        double[] rocMa = PbAnalyseFunc.MA2(roc, nM);

        return new double[][]{roc,rocMa};
	}

    @Override
    public List<String> getTitles(double[][] outputList, int position, PbStockRecord stockData)
    {
        int nPriceDecimalDigit = 2;
        return super.getTitles(outputList, position, nPriceDecimalDigit, rateScale);
    }

    @Override
    protected String[] getYCoordinates(double maxValue, double minValue, int nPriceDecimalDigit, int nPriceScale) {
        // The digit count and scale passed in are ignored; labels always use one decimal and
        // rateScale.
        return super.getYCoordinates(maxValue, minValue, 1, rateScale);
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue()
    {
        // No upper or lower band, only a reference level of zero.
        return new Pair<Pair<Double, Double>, Double>(null, 0.0);
    }
}
