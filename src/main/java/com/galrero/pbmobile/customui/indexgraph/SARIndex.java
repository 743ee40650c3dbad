/*
 * Traces a stop-and-reverse line with a four-state machine. States 2 and 3 take the first step
 * after a start or reversal using afMin. States 0 and 1 follow a rise or a fall, moving the stop
 * toward the extreme of the last N bars by af_jiasu, which grows by afMin at each new extreme up
 * to afMax. A low under the stop in a rise, or a high over it in a fall, reverses the trend.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;

import java.util.ArrayList;

public class SARIndex extends BaseIndexImpl
{

    @Override
    String getIndexName()
    {
        return "SAR";
    }

    /**
     * 首先设定逆势止损的N值，AF加速值，最高AF的最大值
     */
    @Override
    public double[][] getIndexData(int displayStart, int nDataCount,ArrayList<PbKLineRecord> records, int showNum)
    {
        // Exactly three parameters are required: N, then the minimum and the maximum factor, both
        // in percent.
        int[] peroids = getUserParmas();

        if (null == peroids || peroids.length != 3)
            return new double[][]{};

        double[] sar1 = new double[nDataCount];

        int nN = peroids[0];
        double afMin, afMax, af_jiasu;
        // N must lie between 1 and nDataCount so that the first computed bar, N minus one, exists.
        if (nN < 1 || nN - 1 >= nDataCount)
            return new double[][]{};

        if (peroids[1] > peroids[2])
            return new double[][]{};

        // AF参数以百分比给出
        afMin = peroids[1] / 100.0;
        afMax = peroids[2] / 100.0;

        // 状态：0上升跟踪，1下降跟踪，2转为上升的初始化，3转为下降的初始化
        double dSar;
        int nStatus;

        // 初始化，根据第N个时间点的数据特点决定后续跟踪的走势
        if (records.get(nN - 1).close > records.get(0).close)
        {
            // A close at bar N minus one above the first close starts a rise, with the stop at the
            // lowest low of the first N bars; otherwise a fall starts at the highest high.
            dSar = records.get(0).low;
            for (int ii = 0; ii < nN; ii++)
            {
                if (dSar > records.get(ii).low)
                    dSar = records.get(ii).low;
            }
            nStatus = 2;//sar向上
        }
        else
        {
            dSar = records.get(0).high;
            for (int ii = 0; ii < nN; ii++)
            {
                if (dSar < records.get(ii).high)
                    dSar = records.get(ii).high;
            }
            nStatus = 3;//sar向下
        }

        af_jiasu = 0;

        double dExtreme;
        //以N天为第一计算点，因此从n-1开始计算，前面的是无效点
        for (int nIndex = nN - 1; nIndex < nDataCount; nIndex++)
        {
            // Entries before index N minus one stay zero. Each case records the current stop for
            // the bar before computing the next one.
            switch (nStatus)
            {
                case 0:
                {
                    sar1[nIndex] = dSar;

                    // N天中的最高价
                    dExtreme = records.get(nIndex - nN + 1).high;

                    for (int nIndem = nIndex - nN + 2; nIndem < nIndex; nIndem++)
                    {
                        if (dExtreme < records.get(nIndem).high)
                            dExtreme = records.get(nIndem).high;
                    }

                    if (dExtreme < records.get(nIndex).high)
                    {
                        dExtreme = records.get(nIndex).high;
                        af_jiasu += afMin;
                        if (af_jiasu > afMax)
                            af_jiasu = afMax;
                    }

                    // On a reversal the new stop is the extreme just found, and the next bar goes
                    // through state 3, which resets af_jiasu to afMin.
                    if (records.get(nIndex).low < dSar)
                    {
                        nStatus = 3;//跌破sar，转为下降
                        dSar = dExtreme;
                        break;
                    }

                    // Example: stop 10, extreme 12 and factor 0.04 give 0.04 * 12 + 0.96 * 10 =
                    // 10.08. The stop is then capped at the current and previous lows.
                    dSar = af_jiasu * dExtreme + (1 - af_jiasu) * dSar;

                    if (records.get(nIndex).low < dSar)
                        dSar = records.get(nIndex).low;

                    // The nIndex > 0 check matters when N is 1 and the loop starts at bar 0.
                    if (nIndex > 0 && records.get(nIndex - 1).low < dSar)
                        dSar = records.get(nIndex - 1).low;

                    break;
                }

                // 下降形态
                case 1:
                {
                    sar1[nIndex] = dSar;

                    // N天中的最低价
                    dExtreme = records.get(nIndex - nN + 1).low;

                    for (int nIndem = nIndex - nN + 2; nIndem < nIndex; nIndem++)
                    {
                        if (dExtreme > records.get(nIndem).low)
                            dExtreme = records.get(nIndem).low;
                    }

                    if (dExtreme > records.get(nIndex).low)
                    {
                        dExtreme = records.get(nIndex).low;
                        af_jiasu += afMin;
                        if (af_jiasu > afMax)
                            af_jiasu = afMax;
                    }

                    // Mirror of the rise case: a high above the stop turns the trend up, with the
                    // stop at the lowest low found.
                    if (records.get(nIndex).high > dSar)
                    {
                        nStatus = 2;//突破sar，转为上升
                        dSar = dExtreme;
                        break;
                    }

                    dSar = dExtreme * af_jiasu + (1 - af_jiasu) * dSar;

                    if (records.get(nIndex).high > dSar)
                    {
                        dSar = records.get(nIndex).high;
                    }

                    if (nIndex > 0 && records.get(nIndex - 1).high > dSar)
                    {
                        dSar = records.get(nIndex - 1).high;
                    }

                    break;
                }
                case 2:
                {
                    sar1[nIndex] = dSar;

                    // The first step after a start or reversal uses afMin with the current high
                    // instead of the window extreme, then hands over to state 0 with af_jiasu at
                    // afMin.
                    dSar = records.get(nIndex).high * afMin + (1 - afMin) * dSar;

                    if (records.get(nIndex).low < dSar)
                    {
                        dSar = records.get(nIndex).low;
                    }
                    if (nIndex > 0 && records.get(nIndex - 1).low < dSar)
                        dSar = records.get(nIndex - 1).low;

                    nStatus = 0;
                    af_jiasu = afMin;

                    break;
                }
                case 3:
                {
                    sar1[nIndex] = dSar;

                    // Same as state 2 for a fall, using the current low and handing over to state
                    // 1.
                    dSar = records.get(nIndex).low * afMin + (1 - afMin) * dSar;

                    if (records.get(nIndex).high > dSar)
                    {
                        dSar = records.get(nIndex).high;
                    }

                    if (nIndex > 0)
                    {
                        if (records.get(nIndex - 1).high > dSar)
                            dSar = records.get(nIndex - 1).high;
                    }

                    nStatus = 1;
                    af_jiasu = afMin;

                    break;
                }
            }

        }

        return new double[][]{sar1};

    }

}
