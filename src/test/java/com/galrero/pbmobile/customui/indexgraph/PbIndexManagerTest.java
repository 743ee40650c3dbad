/*
 * Checks the chart's technical indicators against hand-worked numbers on small synthetic bar
 * series. Each check runs the same sequence through the PbIndexManager singleton: look up the
 * indicator bean by id, set its user params, create its IndexInterface implementation from the
 * bean, then ask for its lines. The lines come back as a double array indexed by line, then by
 * bar. KDJ and RSI store their values scaled by 10000, and the titles scale them back for display.
 * The beans live in the singleton, so params set by one check stay on the bean until the next
 * check sets them.
 */
package com.galrero.pbmobile.customui.indexgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galrero.pbmobile.settings.PbIndicatorParam;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PbIndexManagerTest {

    /** bars of the given closes (in price units): open the previous close, high/low close ± 200 */
    public static ArrayList<PbKLineRecord> bars(int... closes) {
        ArrayList<PbKLineRecord> list = new ArrayList<>();
        for (int i = 0; i < closes.length; i++) {
            PbKLineRecord bar = new PbKLineRecord();
            bar.date = 20250101 + i;
            bar.close = closes[i];
            // The first bar opens at its own close and each later bar at the previous close, so
            // open-based formulas see the prior bar's move. Every bar spans exactly 400 around its
            // close.
            bar.open = i == 0 ? closes[0] : closes[i - 1];
            bar.high = closes[i] + 200;
            bar.low = closes[i] - 200;
            // Volume rises by 100 a bar (1000, 1100, …), so volume-based indicators never see a
            // flat series.
            bar.volume = 1000 + 100 * i;
            list.add(bar);
        }
        return list;
    }

    /**
     * Ten closes with both rises and falls; every hand-worked value below starts from these.
     */
    static final ArrayList<PbKLineRecord> BARS = bars(10000, 10200, 10100, 10500, 10700, 10600, 11000, 10800, 11100, 11500);

    /** the indicator as the chart makes it, with params */
    static double[][] compute(String id, ArrayList<PbKLineRecord> bars, String... params) {
        // The bean is shared through the singleton, so the params set next stay on it for later
        // lookups of the same id. They must be set before createIndexImpl builds the
        // implementation from the bean.
        PbIndexBean bean = PbIndexManager.getInstance().getIndexByID(id);
        bean.setUserParams(new ArrayList<>(Arrays.asList(params)));
        IndexInterface impl = PbIndexManager.getInstance().createIndexImpl(bean);
        // Asks for every bar from index 0; the result is indexed by line, then by bar.
        return impl.getIndexData(0, bars.size(), bars, bars.size());
    }

    @Test
    public void indicatorsMatchHandComputedValues() {
        // The first five closes sum to 51500, so the 5-bar average at index 4 is 10300.
        assertEquals(10300, compute("MA", BARS, "5", "10", "0", "0", "0", "0")[0][4], 1e-9);

        double[][] expma = compute("EXPMA", BARS, "12", "50");
        // With weight 2/13: 10000 + 200 × 2/13 = 10030.769, then 10030.769 + (10100 − 10030.769) ×
        // 2/13 = 10041.420.
        assertEquals(10030.769230, expma[0][1], 1e-6);
        assertEquals(10041.420118, expma[0][2], 1e-6);

        double[][] macd = compute("MACD", BARS, "12", "26", "9");
        assertEquals(15.954416, macd[0][1], 1e-6);
        assertEquals(16.822591, macd[1][2], 1e-6);
        assertEquals(6.945398, macd[2][2], 1e-6);

        // KDJ: RSV 50 then 66.67; K = (2K + RSV + 1) / 3, D likewise, J = 3K - 2D (×10000)
        double[][] kdj = compute("KDJ", BARS, "9", "3", "3");
        // Values are stored ×10000 and truncated, so 55.5555… becomes 555555.
        assertEquals(555555, kdj[0][1], 0);
        assertEquals(518518, kdj[1][1], 0);
        assertEquals(629629, kdj[2][1], 0);

        double[][] rsi = compute("RSI", BARS, "6", "12", "24");
        // Bar 1 only rose, so the 6-bar RSI there is 100, stored as 1000000.
        assertEquals(1000000, rsi[0][1], 0);
        assertEquals(625001, rsi[0][2], 0);

        // SAR (4, 2%, 20%): rising start at the lowest low, then AF 0.02 toward the high, 0.04 on a new high
        double[][] sar = compute("SAR", BARS, "4", "2", "20");
        // The lowest low of bars 0–3 is 9800 and their highest high 10700, so bar 4 adds 0.02 ×
        // 900 = 18. Bar 4's high of 10900 is new, so bar 5 adds 0.04 × (10900 − 9818) = 43.28.
        assertEquals(9800, sar[0][3], 1e-9);
        assertEquals(9818, sar[0][4], 1e-9);
        assertEquals(9861.28, sar[0][5], 1e-9);

        // Titles read the ×10000 values at the given bar back to two places: 555555 shows as
        // 55.56, 518518 as 51.85 and 629629 as 62.96.
        List<String> titles = PbIndexManager.getInstance().createIndexImpl(PbIndexManager.getInstance().getIndexByID("KDJ"))
                .getTitles(kdj, 1, new PbStockRecord());
        assertEquals(Arrays.asList("KDJ  (9,3,3)", "K: 55.56", "D: 51.85", "J: 62.96"), titles);
    }

    @Test
    public void bollKeepsAFractionalBandWidth() {
        // Nineteen closes of 10000 and one of 10400.
        int[] closes = new int[20];
        Arrays.fill(closes, 10000);
        closes[19] = 10400;
        // mean 10020, sample deviation 89
        double[][] boll = compute("BOLL", bars(closes), "20", "2.5");
        assertEquals(10020, boll[0][19], 1e-9);
        // The squared deviations sum to 19 × 20² + 380² = 152000, and 152000 / 19 = 8000. Its
        // root, 89.44, enters without its fraction, while the 2.5 multiplier is kept whole, so the
        // bands sit 222.5 either side of the mean.
        assertEquals(10020 + 2.5 * 89, boll[1][19], 1e-9);
        assertEquals(10020 - 2.5 * 89, boll[2][19], 1e-9);
    }

    @Test
    public void dkxWeighsTheLastTwentyBarsAndSlowKdStaysAtZeroOnAFlatSeries() {
        int[] closes = new int[21];
        Arrays.fill(closes, 10000);
        closes[0] = 16000;
        // weighted prices 16000, 11000, then 10000; weights 1..20 over the last 20 bars, sum 210
        double[] dkx = compute("DKX", bars(closes), "10")[0];
        // At index 19 the window is bars 0–19, with weight 1 on bar 0 and 2 on bar 1. Integer
        // division makes 2108000 / 210 exactly 10038. One bar later bar 0 has left the window:
        // 2101000 / 210 = 10004.
        assertEquals((16000 + 2 * 11000 + 207 * 10000) / 210, dkx[19], 0);
        assertEquals((11000 + 209 * 10000) / 210, dkx[20], 0);

        // a limit-locked series: high equals low, so the raw value is 0 and so are its averages
        ArrayList<PbKLineRecord> flat = bars(10000, 10000, 10000, 10000, 10000);
        for (PbKLineRecord bar : flat) {
            bar.high = bar.low = bar.close;
        }
        assertEquals(0, compute("SLOWKD", flat, "9", "3", "3", "3")[1][4], 0);
    }

    @Test
    public void oneParamOrAMissingBarBreaksNoIndicator() {
        // PSY and DMI need both their params; one alone gives no lines
        assertEquals(0, compute("PSY", BARS, "12").length);
        assertEquals(0, compute("DMI", BARS, "14").length);
        // no true range across a missing bar
        ArrayList<PbKLineRecord> gap = bars(10000, 10200, 10100, 10500);
        gap.set(1, null);
        // Bar 2's true range needs bar 1's close, which is missing, so index 2 is 0 for ATR and
        // for DMI's first line.
        assertEquals(0, compute("ATR", gap, "2")[0][2], 0);
        assertEquals(0, compute("DMI", gap, "2", "2")[0][2], 0);
    }

    @Test
    public void everyIndicatorComputesItsLinesOnLongAndShortSeries() {
        int[] closes = new int[80];
        for (int i = 0; i < closes.length; i++) {
            // A sine wave of amplitude 800 and a period of about 38 bars, plus a drift of 7 a bar,
            // so the 80 bars hold both rises and falls.
            closes[i] = 10000 + (int) (800 * Math.sin(i / 6.0)) + 7 * i;
        }
        ArrayList<PbKLineRecord> longSeries = bars(closes);
        PbIndexManager manager = PbIndexManager.getInstance();
        List<PbIndexBean> all = new ArrayList<>(manager.getSelectedMainIndexs());
        all.addAll(manager.getUnSelectedMainIndexs());
        all.addAll(manager.getSelectedSubIndex());
        all.addAll(manager.getUnSelectedSubIndexs());
        // The four lists together hold every indicator, 37 of them.
        assertEquals(37, all.size());
        for (PbIndexBean bean : all) {
            // Each indicator runs with its own defaults, set before its implementation is built.
            bean.setUserParams(new ArrayList<>(bean.getDefaultParams()));
            IndexInterface impl = manager.createIndexImpl(bean);
            assertNotNull(bean.IndexId, impl);
            double[][] lines = impl.getIndexData(0, 80, longSeries, 80);
            assertTrue(bean.IndexId, lines.length > 0);
            assertEquals(bean.IndexId, 80, lines[lines.length - 1].length);
            // Bar 79 must have a value on the first or the last line, so with its defaults no
            // indicator ends the series without output.
            assertTrue(bean.IndexId, lines[0][79] != 0 || lines[lines.length - 1][79] != 0);
            assertTrue(bean.IndexId, impl.getPeriodParams(lines.length).length >= lines.length);
            assertFalse(bean.IndexId, impl.getTitles(lines, 79, new PbStockRecord()).isEmpty());

            // Three bars are fewer than most default periods. The call has no assertion and only
            // has to return without throwing.
            ArrayList<PbKLineRecord> shortSeries = bars(10000, 10100, 9900);
            impl.getIndexData(0, 3, shortSeries, 3);
        }
    }

    @Test
    public void paramsAreCheckedAgainstTheRangeInTheirHint() {
        // Ids are looked up regardless of case, and both spellings give the same bean.
        PbIndexBean macd = PbIndexManager.getInstance().getIndexByID("macd");
        assertSame(macd, PbIndexManager.getInstance().getIndexByID("MACD"));
        String range = macd.getNextHint().get(0);
        assertEquals("(2 -- 200)", range);
        // Only the last argument changes: 200 is the top of the range and passes, 201 and 1 fall
        // outside it, and an empty value fails.
        assertTrue(new PbIndicatorParam("MACD", "SHORT", range, "12", "200").checkUserParamValid());
        assertFalse(new PbIndicatorParam("MACD", "SHORT", range, "12", "201").checkUserParamValid());
        assertFalse(new PbIndicatorParam("MACD", "SHORT", range, "12", "1").checkUserParamValid());
        assertFalse(new PbIndicatorParam("MACD", "SHORT", range, "12", "").checkUserParamValid());
    }
}
