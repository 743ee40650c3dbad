/*
 * Computes one RSI line per user parameter from the bar-to-bar close changes, scaled by 10000. SMA
 * smooths the rises and the absolute moves, and each value is their ratio times 1000000. That
 * equals the percentage times 10000, the same scale getRangeValue uses for its 80, 20 and 1
 * levels.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

public class RSIIndex extends BaseIndexImpl
{

    @Override
    String getIndexName()
    {
        return "RSI";
    }

    @Override
    public int[] getPeriodParams(int nValidOutputCount)
    {
        // Periods are read straight from UserParams. A negative value becomes 0, and a requested
        // line with no parameter gets 0.
        int[] result = new int[nValidOutputCount];

        if(null == indexBean) {
            return result;
        }

        if (null == indexBean.UserParams)
        {
            return result;
        }

        for (int i = 0; i < result.length; ++i)
        {
            if (i < indexBean.UserParams.size())
            {

                int periodNum = PbSTD.StringToInt(indexBean.UserParams.get(i));

                result[i] = Math.max(periodNum, 0);
            }
            else
                result[i] = 0;
        }

        return result;
    }

    @Override
    public double[][] getIndexData(int displayStart, int nDataCount,ArrayList<PbKLineRecord> records, int showNum)
    {

        int[] arrUserParam = getUserParmas();

        if ( null == arrUserParam || arrUserParam.length < 1)
            return new double[][]{};

        double[][] result = new double[arrUserParam.length][nDataCount];

        long[] gains = new long[nDataCount];
        long[] moves = new long[nDataCount];
        // Starting oldClose at the first close makes the first change zero.
        int oldClose = records.get(0).close;

        for (int i = 0; i < nDataCount; i++)
        {
            //Rsi计算起点，所有放大一个10000位数
            int iNewClose = records.get(i).close;
            // The multiplication is done in long, so the enlarged difference does not overflow
            // int.
            long change = (iNewClose - oldClose) * 10000L;

            oldClose = iNewClose;

            // gains holds the rises only and moves the absolute moves. RSI is the ratio of their
            // smoothed values.
            gains[i] = Math.max(change, 0);
            moves[i] = Math.abs(change);

        }

        for (int i = 0; i < arrUserParam.length; i++)
        {
            // SMA overwrites its array, so each period works on fresh copies. Reusing gains and
            // moves would smooth already smoothed data for later periods.
            long[][] close =new long[2][nDataCount];

            System.arraycopy(gains,0,close[0],0,nDataCount);
            System.arraycopy(moves,0,close[1],0,nDataCount);

            int nN = arrUserParam[i];

            // SMA在原数组上平滑
            PbAnalyseFunc.SMA(close[0],  nDataCount, nN, 1);
            PbAnalyseFunc.SMA(close[1],  nDataCount, nN, 1);
            long[] sma1 = close[0];
            long[] sma2 = close[1];


            // The first value is fixed at zero. Where the smoothed moves are not positive, the
            // previous value is carried forward instead of dividing by them.
            result[i][0] = 0;

            for (int j = 1; j < nDataCount; j++)
            {
                if (sma2[j] > 0)
                {
                    // Adding half the divisor rounds to nearest: smoothed rises 3 and moves 4 give
                    // (3000000 + 2) / 4 = 750000, which is 75 percent times 10000.
                    result[i][j] = (int) ((1000000 * sma1[j] + sma2[j] / 2) / sma2[j]);
                }
                else
                {
                    result[i][j] = result[i][j - 1];
                }
            }
        }

        return result;

    }

    @Override
    public List<String> getTitles(double[][] outputList, int position, PbStockRecord stockData)
    {
        int nPriceDecimalDigit = 2;
        return super.getTitles(outputList, position, nPriceDecimalDigit, 0);
    }

    @Override
    public String[] getYCoordinates(double maxValue, double minValue, PbStockRecord stockData)
    {
        int nPriceDecimalDigit = 0;
        return super.getYCoordinates(maxValue, minValue, nPriceDecimalDigit, 0);
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue()
    {
        Pair<Double, Double> range = new Pair<Double, Double>(80.0*10000, 20.0*10000);
        return new Pair<Pair<Double, Double>, Double>(range, 1.0*10000);
    }
}
