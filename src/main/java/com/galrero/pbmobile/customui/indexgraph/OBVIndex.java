/*
 * Accumulates signed volume into a single running line. A bar that closes above the previous close
 * adds its volume, a lower close subtracts it, and an unchanged close adds nothing. Titles and
 * axis labels use PbViewTools volume formatting rather than price scaling.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

/****
 * OBV没有参数
 */
public class OBVIndex extends BaseIndexImpl
{

    @Override
    String getIndexName()
    {
        return "OBV";
    }

    @Override
    public double[][] getIndexData(int displayStart, int nDataCount,ArrayList<PbKLineRecord> records, int showNum)
    {
        long[] obv = new long[nDataCount];

        // Starts at 1 because each bar is compared with the one before, and obv[0] stays zero as
        // the opening total. Example: closes 10, 11, 11, 9 with volumes 5, 7, 3, 4 give 0, 7, 7,
        // 3.
        for (int i = 1; i < nDataCount; i++)
        {
            long volume = 0;
            if (records.get(i).close > records.get(i - 1).close)
            {
                volume = records.get(i).volume;
            }
            else if (records.get(i).close < records.get(i - 1).close)
            {
                volume = -records.get(i).volume;
            }

            obv[i] = volume + obv[i - 1];
        }

        return IndexCaculator.changeLongArrayToDoubleArray(new long[][]{obv});
    }

    @Override
    public List<String> getTitles(double[][] outputList, int position, PbStockRecord stockData)
    {
        List<String> result = new ArrayList<String>();

        // The first title is the index id. One name per output line follows, capped at the shorter
        // of the names list and the lines.
        result.add(indexBean.IndexId);
        if (null == indexBean.OutputId)
            return result;

        List<String> outputNames = indexBean.OutputId;
        int nTitleCount = Math.min(outputNames.size(), outputList.length);

        for (int i = 0; i < nTitleCount; i++)
        {
            // Lines shorter than position get no title instead of being read out of range.
            if (position >= outputList[i].length) {
                continue;
            }


            String strSingleTitle = outputNames.get(i) + ": " + PbViewTools.getStringByVolume((long)outputList[i][position], stockData.MarketID, stockData.VolUnit, 6, false, false);
            result.add(strSingleTitle);
        }

        return result;
    }

    @Override
    public String[] getYCoordinates(double maxValue, double minValue, PbStockRecord stockData)
    {
        // Only two labels, top then bottom, and both values are cast to long before formatting.
        String[] arrYV = new String[2];
        arrYV[0] = PbViewTools.getStringByVolume((long)maxValue, stockData.MarketID, stockData.VolUnit, 6, false, false);
        arrYV[1] = PbViewTools.getStringByVolume((long)minValue, stockData.MarketID, stockData.VolUnit, 6, false, false);

        return arrYV;
    }
}
