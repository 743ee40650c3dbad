/*
 * Tests the 3V strategy tool around the PbThreeVManager singleton. The startup resource upgrade
 * installs Pb3vpolicy.xml. Parsing and analysePanshiAndBodong turn it into views, volatility
 * choices and time-value choices, and the rules for a view, volatility and time triple come from
 * get3VRulesWithCeLve. filter3vResult then places those rules' legs on the quote module's option
 * chain. The gain/loss chart and Black-Scholes pricing are checked with worked numbers. The public
 * static helpers etf50, installPolicy and quote are reused by the other 3V tests, and the chain
 * only exists after etf50 has started the quote module.
 */
package com.galrero.pbmobile.trade.threev;

import static com.galrero.pbmobile.startup.PbStartupActivityTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.trade.threev.data.PbThreeVManager;
import com.galrero.pbmobile.trade.threev.data.ThreeVCeLveData;
import com.galrero.pbmobile.trade.threev.data.ThreeVResult;
import com.galrero.pbmobile.trade.threev.data.ThreeVRule;
import com.galrero.pbmobile.trade.threev.data.ThreeVRules;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbFinanceModel;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the 3V strategy tool on the quote stand-in's option chain on 510050: calls and
 * puts at 2.70, 2.75 and 2.80 for two expiries, the nearer 12 days off.
 */
@RunWith(RobolectricTestRunner.class)
public class PbThreeVRulesTest {

    /** the underlying, with the quote module running */
    public static PbCodeInfo etf50() {
        // Starting the quote module fills the option data, and the first underlying that has
        // trades is taken.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, new PbModuleObject());
        return PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiListWithDeal().get(0);
    }

    /** the start's resource upgrade installs the strategy policy; the page it opens is passed over */
    public static void installPolicy() throws InterruptedException {
        PbStartupActivity start = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        // Waits until the startup activity finishes, which is when its resource upgrade has
        // written the files checked below.
        runUntil(start::isFinishing);
        shadowOf(start).getNextStartedActivity();
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "pbres/conf/Pb3vpolicy.xml").exists());
    }

    public static PbStockRecord quote(String code) {
        PbStockRecord record = new PbStockRecord();
        // Fills the record with the quote for code on market 1090, the market the 3V tests also
        // pass for option legs. An unknown code leaves the record as it was built.
        PbHQDataManager.getInstance().getHQData_QQ().getData(record, (short) 1090, code, false);
        return record;
    }

    /**
     * Only the id is set, and the assertions show the manager's lookups go by id alone.
     */
    private static ThreeVCeLveData choice(int id) {
        ThreeVCeLveData data = new ThreeVCeLveData();
        data.mID = id;
        return data;
    }

    /**
     * Each leg is written as "CP offset side", separated by spaces. mPingZhi is parsed as an
     * integer count of strike steps from the strike nearest the underlying, so "1 -1 1" is a put
     * one step below on side "1". All legs go into one ThreeVRules, and the method returns a list
     * holding only that one.
     */
    private static ArrayList<ThreeVRules> rules(String... legs) {
        ThreeVRules rules = new ThreeVRules();
        rules.mRuleList = new ArrayList<>();
        for (String leg : legs) {
            String[] f = leg.split(" ");
            ThreeVRule rule = new ThreeVRule();
            rule.mOptionCP = f[0];
            rule.mPingZhi = Integer.parseInt(f[1]);
            rule.mMMLB = f[2];
            rules.mRuleList.add(rule);
        }
        return new ArrayList<>(Arrays.asList(rules));
    }

    @Test
    public void thePolicyComesWithTheResourceUpgradeAndIsReadAsATree() throws Exception {
        installPolicy();
        PbThreeVManager manager = PbThreeVManager.getInstance();
        manager.parse3VPolicyXml(RuntimeEnvironment.getApplication());
        // Must follow the parse: the view and volatility lists queried below are built by this
        // call.
        manager.analysePanshiAndBodong();

        // null stands for no volatility chosen yet, so all five views are offered.
        ArrayList<ThreeVCeLveData> views = manager.getTargetPanShiYuQi(null);
        assertEquals(5, views.size());
        assertEquals("大涨", views.get(0).mTitle);
        assertEquals(1005, views.get(4).mID);
        // a falling volatility leaves out the range-bound view, and that view the falling volatility
        assertEquals(4, manager.getTargetPanShiYuQi(choice(1102)).size());
        assertEquals(1, manager.getTargetBoDongYuQi(views.get(4)).size());
        // Some views allow two volatility choices and others only one, so these lists depend on
        // which view is chosen.
        assertEquals(2, manager.getTargetBoDongYuQi(views.get(1)).size());

        // 小涨 with falling volatility: a bull put spread, or a put sold one strike down
        ArrayList<ThreeVRules> found = manager.get3VRulesWithCeLve(choice(1002), choice(1102), choice(1202));
        assertEquals(2, found.size());
        ThreeVRule leg = found.get(0).mRuleList.get(1);
        assertEquals("1", leg.mOptionCP);
        assertEquals(-1, leg.mPingZhi);
        assertEquals("0", leg.mMMLB);
        assertEquals(1, found.get(1).mRuleList.size());
    }

    @Test
    public void withoutThePolicyFileNoViewOrRuleIsOffered() {
        PbThreeVManager manager = PbThreeVManager.getInstance();
        // not parsed yet, as at the app's start; the resource upgrade has not run
        manager.mThreeVViewZDList = null;
        // Without the policy file, parsing and analysis leave both the view list and the rule
        // lookup empty rather than throwing.
        manager.parse3VPolicyXml(RuntimeEnvironment.getApplication());
        manager.analysePanshiAndBodong();
        assertTrue(manager.getTargetPanShiYuQi(null).isEmpty());
        assertTrue(manager.get3VRulesWithCeLve(choice(1002), choice(1102), choice(1202)).isEmpty());
    }

    @Test
    public void legsAreTakenFromTheStrikeNearestTheUnderlying() {
        PbCodeInfo etf = etf50();
        assertEquals("50ETF", etf.ContractName);
        ArrayList<String> expiries = PbHQDataManager.getInstance().getHQData_QQ().getDateArrayWithDay(etf.ContractID, etf.MarketID);
        assertEquals(2, expiries.size());
        PbStockRecord underlying = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(underlying, etf.MarketID, etf.ContractID);
        float price = PbViewTools.getPriceByFieldNo(5, underlying);
        // The strike nearest the price is taken from 2.75 and 2.80. For example, a price of 2.76
        // gives 2.75, and an exact tie gives 2.80 because the comparison is strict.
        float atm = Math.abs(price - 2.75f) < Math.abs(price - 2.8f) ? 2.75f : 2.8f;

        ArrayList<ThreeVResult> found = PbThreeVManager.getInstance()
                .filter3vResult(etf, rules("0 0 0", "1 -1 1"), new ArrayList<>(expiries.subList(0, 1)));
        assertEquals(1, found.size());
        ThreeVResult result = found.get(0);
        // The result title is the first six characters of the expiry string.
        assertEquals(expiries.get(0).substring(0, 6), result.optionTitle);
        assertEquals(atm, result.optionList.get(0).OptionRecord.StrikePrice, 1e-6);
        assertEquals(0, result.optionList.get(0).OptionRecord.OptionCP);
        // An offset of -1 is one 0.05 strike step down: from 2.75 it is 2.70.
        assertEquals(atm - 0.05f, result.optionList.get(1).OptionRecord.StrikePrice, 1e-6);
        assertEquals(Arrays.asList("0", "1"), result.mmlbList);

        // a leg off the chain drops the strategy
        assertTrue(PbThreeVManager.getInstance().filter3vResult(etf, rules("0 3 0"), expiries).isEmpty());
    }

    @Test
    public void theTimeValueChoosesTheExpiry() {
        PbCodeInfo etf = etf50();
        ArrayList<String> expiries = PbHQDataManager.getInstance().getHQData_QQ().getDateArrayWithDay(etf.ContractID, etf.MarketID);
        assertEquals(12, PbViewTools.getDaysDruationFromToday(Integer.parseInt(expiries.get(0))));
        PbThreeVManager manager = PbThreeVManager.getInstance();

        // the nearer expiry is next week: 时间1 (the default) and 时间2 are offered
        assertEquals(1201, manager.getCurrentTimeValueWithBiaoDi(etf).mID);
        ArrayList<ThreeVCeLveData> times = manager.getTargetShiJianJiaZhi();
        assertEquals(2, times.size());
        assertEquals("时间2", times.get(1).mTitle);
        // 时间1 trades the later expiry, 时间2 the nearer one
        assertEquals(expiries.subList(1, 2), manager.getOptionStrikeDateWithTimeValue(null, 1201, etf.ContractID, etf.MarketID));
        assertEquals(expiries.subList(0, 1), manager.getOptionStrikeDateWithTimeValue(null, 1202, etf.ContractID, etf.MarketID));
    }

    @Test
    public void aCallSpreadGainsAboveItsBreakEvenUpToTheStrikeGap() {
        etf50();
        PbStockRecord buy = quote("10000003");
        PbStockRecord sell = quote("10000005");
        PbStockRecord underlying = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(underlying, (short) 1000, "510050");
        // The chart buys 10000003 on side "0" and sells 10000005 on side "1", which the assertions
        // treat as the 2.75 and 2.80 calls. It is measured and laid out at 1080 by 600 before its
        // values are read.
        ThreeVGainLossView chart = new ThreeVGainLossView(RuntimeEnvironment.getApplication(), buy, sell, underlying, "0", "1");
        chart.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 1080, 600);

        // debit is the difference of the two legs' field-5 prices. For example, 0.06 and 0.03 give
        // 0.03, a break-even of 2.78, a maximum gain of (0.05 - 0.03) * 10000 = 200 and a maximum
        // loss of -300.
        float debit = PbViewTools.getPriceByFieldNo(5, buy) - PbViewTools.getPriceByFieldNo(5, sell);
        assertEquals(2.75f + debit, chart.getTargetPrice1(), 1e-3);
        // -1 marks that the spread has no second break-even.
        assertEquals(-1, chart.getTargetPrice2(), 0);
        assertEquals((0.05f - debit) * 10000, Float.parseFloat(chart.getMaxGain()), 0.5);
        assertEquals(-debit * 10000, Float.parseFloat(chart.getMaxLoss()), 0.5);
    }

    @Test
    public void blackScholesPricesAndIntrinsicValueAtExpiry() {
        // Type 0 is a call, at 100/100 with 20% volatility, 5% rate and one year. The put below
        // follows from put-call parity: 10.4506 - 100 + 100e^-0.05 = 5.5735.
        assertEquals(10.4506, PbFinanceModel.GetOptionBSPrice(0, 0, 100, 100, 0.2, 0.05, 1), 1e-4);
        assertEquals(5.5735, PbFinanceModel.GetOptionBSPrice(1, 0, 100, 100, 0.2, 0.05, 1), 1e-4);
        // At zero time, the price is the intrinsic value: the 2.75 put on 2.70 is worth 0.05.
        assertEquals(0.05, PbFinanceModel.GetOptionBSPrice(1, 0, 2.7, 2.75, 0.18, 0.03, 0), 1e-9);
        // A negative time gives 0 for an out-of-the-money call, not an error.
        assertEquals(0, PbFinanceModel.GetOptionBSPrice(0, 0, 2.7, 2.75, 0.18, 0.03, -0.01), 0);
    }
}
