/*
 * Computes moving-window statistics over numeric series held in arrays: simple,
 * weighted-smoothing, exponential and dynamic moving averages, mean absolute deviation, standard
 * deviation, rolling sums and rolling highest and lowest values. Every method is static and stands
 * alone, with no shared state. SMA2, EMA2, MA2, DMA, HHV2 and LLV2 first skip leading zeros, so
 * the first nonzero element starts the series and earlier outputs stay 0. The SMA and AVEDEV
 * methods overwrite their input array, while the others return a new array.
 */
package com.galrero.uimanager.data.tools;

/**
 * 统计分析函数
 */
public final class PbAnalyseFunc {

    /*求数据序列values前num期的平均值
     * 参数:values--输入数据  num--输入数据个数 averageNum--平均的期数*/
    public static void SMA(long[] values, int num, int averageNum, int weight)
    {
        // A weight >= averageNum would leave nothing for the previous result, so the input
        // is left untouched.
        if (weight >= averageNum)
        {
            return;
        }
        long SMA = values[0];
        for(int i = 1; i < num; i++)
        {
            // Each step weights the new value by weight/averageNum and the previous result by the
            // rest; adding averageNum/2 rounds to nearest. With averageNum=3, weight=1, previous 10,
            // value 13: (20+13+1)/3 = 11. values[0] is left as is, and the results are written
            // back in place.
            SMA = (SMA * (averageNum - weight) + weight * values[i] + averageNum / 2) / averageNum;
            values[i] = SMA;
        }
    }

    /**
     * Double version of the SMA above without the +averageNum/2 rounding term, so results keep
     * their fractions; it returns early on the same weight check and writes indices 1 to num-1
     * back into values.
     */
    public static void SMA(double[] values, int num, int averageNum, int weight)
    {
        if (weight >= averageNum)
        {
            return;
        }
        double SMA = values[0];
        for(int i = 1; i < num; i++)
        {
            SMA = (SMA * (averageNum - weight) + weight * values[i]) / averageNum;
            values[i] = SMA;
        }
    }



    public static double[] SMA2(double[] values, int averageNum, int weight) {
        double[] p = new double[values.length];
        // Returns a new array instead of changing values; an invalid averageNum/weight pair yields
        // all zeros.
        if (averageNum <= weight || weight < 1)
            return p;

        int pos = 0;
        while (pos < values.length) {
            if (values[pos] != 0) {
                break;
            }
            pos++;
        }
        // 全为0时从第一个数开始
        if (pos == values.length) {
            pos = 0;
        }

        // Warm-up: values from pos+1 up to pos+averageNum-2 are folded into a but not written to
        // p.
        double a = values[pos];
        int k = pos + 1;
        while (k < averageNum + pos - 1 && k < values.length) {
            a = (a * (averageNum - weight) + weight * values[k]) / averageNum;
            k++;
        }
        // 输出从最后一个预热数据开始，该数据会再参与一次计算
        k--;
        // With averageNum=3 and pos=0, the warm-up folds in values[1] and leaves k=2; stepping
        // back folds values[1] in again and writes p[1], while p[0] stays 0. With averageNum=2 the
        // warm-up is empty and p[pos] comes out equal to values[pos].
        while (k < values.length) {
            a = (weight * values[k] + a * (averageNum - weight)) / averageNum;
            p[k] = a;
            k++;
        }
        return p;
    }

    public static double[] EMA2(double[] C, int N) {
        // Exponential moving average with factor 2/(N+1), seeded with the first nonzero element;
        // the seed's own slot stays 0 and results begin one index later.
        double[] p = new double[C.length];

        if (N < 1)
            return p;

        int pos = 0;
        while (pos < C.length) {
            if (C[pos] != 0) {
                break;
            }
            pos++;
        }
        // 全为0时从第一个数开始
        if (pos == C.length) {
            pos = 0;
        }
        double a = C[pos];
        for (int i = pos + 1; i < C.length; i++) {
            // With N=3 the factor is 0.5, so a previous 10 and C[i]=14 give 12.
            a = a + (C[i] - a) * 2.0 / (N + 1);
            p[i] = a;
        }
        return p;
    }

    /*计算数组nData的N日指数移动平均数*/
    public static double[] EMA2(long[] nData, int periodBars)
    {
        // Same recurrence as the double version; when every element is zero, sNow keeps its
        // initial 0, so nData[0] is the seed.
        double[] pIndValues = new double[nData.length];

        if (periodBars < 1)
        {
            return pIndValues;
        }

        int i;
        int sNow = 0;
        double dNow;

        for (i = 0; i < nData.length; i ++)
        {
            if (nData[i] != 0)
            {
                sNow = i;
                break;
            }
        }
        dNow = (double)(nData[sNow]);
        for (i = sNow + 1; i < nData.length; i ++)
        {
            dNow = dNow + ((double)nData[i] - dNow) * 2.0 / (periodBars + 1);
            pIndValues[i] = dNow;
        }

        return pIndValues;
    }

    public static double[] MA2(double[] a, int N) {
        // Simple N-point moving average using a running sum from the first nonzero element; if all
        // elements are zero, pos reaches a.length, both loops are skipped and p stays all zero.
        double[] p = new double[a.length];
        if (N < 1)
            return p;

        int pos = 0;
        while (pos < a.length) {
            if (a[pos] != 0) {
                break;
            }
            pos++;
        }
        double sum = 0; // 数据分析类最近几个数的和
        int i;
        // Preloads the first N-1 values of the window so the next loop only adds the newest value
        // and drops the oldest.
        for (i = pos; i < pos + N - 1 && i < a.length; i++) {
            sum += a[i];
        }
        // Outputs begin at pos+N-1, the first full window. With N=3 and 2,4,6,8 from pos 0: 6 is
        // preloaded, p[2]=12/3=4, 2 is dropped, then p[3]=18/3=6.
        for (i = pos + N - 1; i < a.length; i++) {
            sum += a[i];
            p[i] = sum / N; // 向量，向量中第i个数代表原来N点平均趋势线第i个数
            sum -= a[i - N + 1];
        }
        return p;
    }

    public static double[] MA2(long[] nData, int periodBars)
    {
        double[] pIndValues = new double[nData.length];

        // When all elements are zero, sNow stays 0 and averages of zeros are written.
        int sNow = 0;
        for (int i = 0; i < nData.length; i ++)
        {
            if (nData[i] != 0)
            {
                sNow = i;
                break;
            }

        }

        double dSum = 0;
        int j;
        for (j = sNow; j < sNow + periodBars - 1 && j < nData.length; j ++)
        {
            dSum += (double) nData[j];
        }
        for (j = sNow + periodBars - 1; j < nData.length; j ++)
        {
            dSum = dSum + (double)nData[j];
            pIndValues[j] = dSum/periodBars;
            dSum = dSum - (double)nData[j-periodBars+1];
        }
        return pIndValues;
    }

    public static double[] MA3(long[] nData, int  periodBars)
    {
        double[] pIndValues = new double[nData.length];

        // Same running-sum average as MA2 but always starting at index 0, so leading zeros count
        // in the windows and outputs begin at periodBars-1.
        double dSum = 0;
        int j;
        for (j = 0; j < 0 + periodBars - 1 && j < nData.length; j ++)
        {
            dSum += (double) nData[j];
        }
        for (j = 0 + periodBars - 1; j < nData.length; j ++)
        {
            dSum = dSum + (double)nData[j];
            pIndValues[j] = dSum/periodBars;
            dSum = dSum - (double)nData[j-periodBars+1];
        }
        return pIndValues;
    }

 /*
  * (7)DMA  求A的动态移动平均
   
   * 算法:若Y=DMA(X,A) 则 Y=A*X+(1-A)*Y',其中Y'表示上一周期Y值,A必须小于1.
   * 例如:DMA(CLOSE,VOL/CAP) 表示求以换手率作平滑因子的平均价
   */
    public static final double[] DMA(double[] a, double A) {
        int sNow = 0;
        for (int i = 0; i < a.length; i ++)
        {
            if (a[i] != 0)
            {
                sNow = i;
                break;
            }

        }

        double p[] = new double[a.length];
        // Seeds the output with the first nonzero input; earlier slots stay 0.
        p[sNow] = a[sNow];
        for (int i = sNow + 1; i < a.length; i++) {
            // With A=0.2, a previous 10 and a[i]=20 give 0.2*20+0.8*10 = 12.
            p[i] = a[i] * A + (1 - A) * p[i - 1];
        }
        return p;
    }

    /*
	 * (8)AVEDEV$ 平均绝对偏差
	 * 算法: Y=(|X1-MEAN|+|X2-MEAN|+...+|Xn-MEAN|)/n,其中MEAN=(X1+X2+X3+...+Xn)/n,Xi表示第i个变量
	 * 例如: AVEDEV(CLOSE,20) 表示求20日平均绝对偏差
	 */
    public static final void AVEDEV(int p[], int n, int num) {
        // Replaces the last element of each full window with that window's rounded mean absolute
        // deviation, working in place on p.
        if (n < 2) {
            return;
        }
        if (num < 2) {
            return;
        }
        // Windows run from the end backward, k going from n-1 down to num-1, so each window reads
        // only original values: every slot already overwritten lies above k.
        for (int k = n - 1, windowsLeft = n - num; windowsLeft >= 0; windowsLeft--, k--) {
            int i;
            long sum = 0;
            long ipj_sum = 0;
            for (i = num - 1, ipj_sum = 0; i >= 0; i--) {
                ipj_sum += p[k - i];
            }
            // Adding num/2 before the integer divide rounds to nearest. For the window 1,2,6: mean
            // (9+1)/3 = 3, deviations 2+1+3 = 6, result (6+1)/3 = 2.
            ipj_sum += num / 2;
            sum = ipj_sum / num;
            ipj_sum = 0;
            for (i = 0; i < num; i++) {
                ipj_sum += Math.abs(p[k - i] - sum);
            }
            p[k] = (int) ((ipj_sum + num / 2) / num);
        }
        // Clears the first num-1 slots, which have no full window. When n < num no window runs,
        // indices 0 to n-2 are zeroed and p[n-1] is left as it was.
        for (int i = 0; i < Math.min(n, num) - 1; i++)
            p[i] = 0;
    }

    public static final void AVEDEV(long p[], int n, int num) {
        // Same in-place rounded mean absolute deviation as the int version, with results kept as
        // long.
        if (n < 2) {
            return;
        }
        if (num < 2) {
            return;
        }
        for (int k = n - 1, windowsLeft = n - num; windowsLeft >= 0; windowsLeft--, k--) {
            int i;
            long sum = 0;
            for (i = num - 1, sum = 0; i >= 0; i--) {
                sum += p[k - i];
            }
            sum += num / 2;
            sum /= num;
            long ipj_sum = 0;
            for (i = 0; i < num; i++) {
                ipj_sum += Math.abs(p[k - i] - sum);
            }
            p[k] = (ipj_sum + num / 2) / num;
        }
        for (int i = 0; i < Math.min(n, num) - 1; i++)
            p[i] = 0;
    }

    /*
     * (9) C. STD() 求标准差
    * DJ() 数据分析统计标准差
    * 算法: MEAN=(X1+X2+X3+...+Xn)/n, Y=SQRT(((X1-MEAN)^2+(X2-MEAN)^2+...(Xn-MEAN)^2)/(n-1))
    * 例如: DJ(CLOSE,10) 表示某一股票10日的收盘价的标准差
    */
    public static final long[] STD(long a[], int n, int num) {
        // Results go into a new array of length n, so a is not changed; slots before num-1 stay 0.
        long p[] = new long[n];
        int ipj = 0;
        for (int k = n - 1, windowsLeft = n - num; windowsLeft >= 0; windowsLeft--, k--) {
            long sum = 0;
            long sum1 = 0;
            for (int i = 0; i < num; i++) {
                ipj = k - i;
                sum1 += (a[ipj] * a[ipj]);
                sum += a[ipj];
            }
            // Sample variance as (num*Σx² − (Σx)²)/num/(num−1) with long integer division, then
            // 0.5 is added before the square root and the result truncated. For 2,4,6: 3*56−144 =
            // 24, /3 = 8, /2 = 4, and sqrt(4.5) truncates to 2.
            p[k] = (long) Math.sqrt((Math.abs((sum1 * num) - sum * sum)) / num / (num - 1) + 0.5);
        }
        return p;
    }

 /*
  * (10)D.AVARAGE$ 求各个数组的平均值
  */
  public static final double[] AVARAGE(double a[][], int nSize) {
    // For each column j below nSize, averages a[i][j] over every row i, so each row needs at least
    // nSize entries.
    double p[] = new double[nSize];
    int k = a.length;
    for (int j = 0; j < nSize; j++) {
        for (int i = 0; i < k; i++) {
            p[j] += a[i][j];
        }
        p[j] = p[j] / k;
    }
    return p;
}

    /*求某数据序列values从某期起到前num期的总和
	 * 参数:values--输入数据  length--输入数据个数 num--求和的期数*/
    public static final long[] SUM(int values[], int length, int num) {
        // Rolling sum over num periods: p[num-1] holds the first window, and each later slot below
        // length adds the new value and subtracts the one leaving. With num=3 and 1,2,3,4: p[2]=6,
        // p[3]=6+4-1=9. Earlier slots and those from length on stay 0.
        long p[] = new long[values.length];
        // With fewer values than num, all zeros are returned.
        if (values.length < num) {
            return p;
        }
        if (values.length < num) {
            p[0] = values[0];
            for (int i = 1; i < values.length; i++) {
                p[i] = p[i - 1] + values[i];
            }
        } else {
            int sum = 0;
            for (int i = 0; i < num; i++) {
                sum += values[i];
            }
            p[num - 1] = sum;
            for (int i = num; i < length; i++) {
                p[i] = p[i - 1] + values[i] - values[i - num];
            }
        }
        return p;
    }

    public static final long[] SUM(long values[], int length, int num) {
        long p[] = new long[values.length];
        // With fewer values than num, this version writes a running total from index 0 instead of
        // returning zeros: 5,7 with num=3 give 5,12.
        if (values.length < num) {
            p[0] = values[0];
            for (int i = 1; i < values.length; i++) {
                p[i] = p[i - 1] + values[i];
            }
        } else {
            long sum = 0;
            for (int i = 0; i < num; i++) {
                sum += values[i];
            }
            p[num - 1] = sum;
            for (int i = num; i < length; i++) {
                p[i] = p[i - 1] + values[i] - values[i - num];
            }
        }
        return p;
    }

    /*求某数据序列values从某期起到前num期的总和*/
    public static final double[] SUM(double values[], int length, int num)
    {
        // Same rules as the long version, computed in double.
        double p[] = new double[values.length];
        if (values.length < num)
        {
            p[0] = values[0];
            for (int i = 1; i < values.length; i++)
            {
                p[i] = p[i-1] + values[i];
            }
        }
        else
        {
            double sum = 0;
            for (int i = 0; i < num; i++)
            {
                sum += values[i];
            }

            p[num - 1] = sum;
            for (int i = num; i < length; i++)
            {
                p[i] = p[i-1] + values[i] - values[i-num];
            }
        }

        return p;
    }

    public static final double[] SUM0(double a[], int num)
    {
        // Running total over the first num elements only; slots from num onward stay 0. For 1,2,3
        // with num=2 the result is 1,3,0.
        double p[] = new double[a.length];
        p[0] = a[0];
        for (int i = 1; i < num; i++)
        {
            p[i] = p[i-1] + a[i];
        }
        return p;
    }



    /**
     * Highest ( High &, Period)
     是求某个最新值在最近不同周期(Period)下的最高值。
     如果Period传入0，求从第一个非0数据起的最高值。
     */
    public static final double[] HHV2(long a[], int period)
    {
        // Starts at the first nonzero element so leading zeros never become the maximum; slots
        // before it stay 0, and a negative period returns all zeros.
        double High = 0;
        int HighBars, i;
        int sNow = 0;
        for (i = 0; i < a.length; i ++)
        {
            if (a[i] != 0)
            {
                sNow = i;
                break;
            }

        }
        double[] p = new double[a.length];
        int k;
        if (period < 0)
        {
            return p;
        }
        else if (period == 0)
        {
            High = a[sNow];
            // Period 0: running maximum from the first nonzero element to the end.
            for (i = sNow; i < a.length; i++)
            {
                High = a[i] >= High ? a[i] : High;
                p[i] = High;
            }
        }
        else
        {
            High = a[sNow];
            HighBars = sNow;
            // The first period outputs are the maximum seen so far. HighBars tracks the index of
            // the current maximum, and because the comparison uses >=, ties move it to the later
            // index.
            for (i = sNow; i < period + sNow && i < a.length; i++)
            {
                High = a[i] >= High ? a[i] : High;
                HighBars = a[i] >= High ? i : HighBars;
                p[i] = High;
            }

            for (k = period + sNow; k < a.length; k++)
            {
                // The window for k is k-period+1 to k; while the maximum's index is still inside,
                // only the new value needs comparing.
                if (HighBars > k - period)
                {
                    High = a[k] >= High ? a[k] : High;
                    HighBars = a[k] >= High ? k : HighBars;
                    p[k] = High;
                }
                else
                {
                    // Otherwise the maximum has left the window, so the window is rescanned. With
                    // period 3 and 5,1,2,4: the first outputs are 5,5,5 with HighBars 0; at k=3
                    // index 0 has left, and rescanning 1,2,4 gives 4.
                    HighBars = k - period + 1;
                    High = a[HighBars];
                    for (i = k - period + 2; i <= k; i++)
                    {
                        High = a[i] >= High ? a[i] : High;
                        HighBars = High == a[i] ? i : HighBars;
                    }
                    p[k] = High;
                }
            }
        }
        return p;
    }

    /**
     * Lowest (Low&, Period)
     是求某个最新值在最近不同周期 (Period) 下的最低值。
     如果Period传入0值，求从第一个非0数据起的最低值。
     */
    public static final double[] LLV2(long a[], int period)
    {
        // Mirror of HHV2 taking the minimum: leading zeros are skipped so they are not taken as
        // the lowest value, and a negative period returns all zeros.
        double Low = 0;
        int LowBars, i;
        int sNow = 0;
        for (i = 0; i < a.length; i ++)
        {
            if (a[i] != 0)
            {
                sNow = i;
                break;
            }

        }
        int k;
        double[] p = new double[a.length];
        if (period < 0)
        {
            return p;
        }
        else if (period == 0)
        {
            Low = a[sNow];
            for (i = sNow; i < a.length; i++)
            {
                Low = a[i] <= Low ? a[i] : Low;
                p[i] = Low;
            }
        }
        else
        {
            Low = a[sNow];
            LowBars = sNow;
            for (i = sNow; i < period + sNow && i < a.length; i++)
            {
                Low = a[i] <= Low ? a[i] : Low;
                LowBars = a[i] <= Low ? i : LowBars;
                p[i] = Low;
            }

            for (k = period + sNow; k < a.length; k++)
            {
                // As in HHV2, the current minimum is kept while its index lies in k-period+1 to k,
                // with ties moving LowBars to the later index; otherwise the window is rescanned
                // from k-period+1.
                if (LowBars > k - period)
                {
                    Low = a[k] <= Low ? a[k] : Low;
                    LowBars = a[k] <= Low ? k : LowBars;
                    p[k] = Low;
                }
                else
                {
                    LowBars = k - period + 1;
                    Low = a[LowBars];
                    for (i = k - period + 2; i <= k; i++)
                    {
                        Low = a[i] <= Low ? a[i] : Low;
                        LowBars = Low == a[i] ? i : LowBars;
                    }
                    p[k] = Low;
                }
            }
        }
        return p;
    }
}
