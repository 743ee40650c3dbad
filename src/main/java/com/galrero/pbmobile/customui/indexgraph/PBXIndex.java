/*
 * Produces one line per user parameter p, each the AVARAGE of EMA2 over p and MA2 over 2p and 4p
 * of the close. The period parameters and the trimming both use 4p minus one, which is the longest
 * window less one.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;

public class PBXIndex extends BaseIndexImpl
{
    @Override
    String getIndexName()
    {
        return "PBX";
    }

    @Override
    public int[] getPeriodParams(int nValidOutputCount)
    {
        int[] arrUserParam = getUserParmas();
        int[] nPeriodArray = new int[nValidOutputCount];

        if (null == arrUserParam || arrUserParam.length == 0)
            return nPeriodArray;


        for (int i = 0; i < nPeriodArray.length && i < arrUserParam.length; i++)
        {
            // For p 4 the line starts at index 15, the 16-bar window minus one.
            nPeriodArray[i] = 4 * arrUserParam[i] - 1;
        }

        return nPeriodArray;
    }

    @Override
    public double[][] getIndexData(int displayStart, int nDataCount,ArrayList<PbKLineRecord> records, int showNum)
    {
        int[] arrUserParam = getUserParmas();

        if (null == arrUserParam || arrUserParam.length == 0)
            return new double[][]{};

        long[] close = IndexCaculator.getCloseArray(nDataCount,records);

        // The three rows are replaced on every pass, so one holder serves all parameters.
        double[][] indexs = new double[3][nDataCount];

        double[][] result = new double[arrUserParam.length][];

        for (int i = 0; i < arrUserParam.length; i++)
        {
            indexs[0] = PbAnalyseFunc.EMA2(close, arrUserParam[i]);
            indexs[1] = PbAnalyseFunc.MA2(close, arrUserParam[i] * 2);
            indexs[2] = PbAnalyseFunc.MA2(close, arrUserParam[i] * 4);

            result[i] = PbAnalyseFunc.AVARAGE(indexs, nDataCount);

            // Receives the same start index that getPeriodParams reports, so the drawn range and
            // the trimmed data agree.
            IndexCaculator.trimData(result[i], arrUserParam[i] * 4 - 1);
        }

        return result;
    }
}
