/*
 * Loads a nested strategy tree from an XML file in app storage and uses it to turn three user
 * selections into concrete option legs. parse3VPolicyXml fills mThreeVViewZDList once.
 * analysePanshiAndBodong then derives the shared selection lists, and
 * getCurrentTimeValueWithBiaoDi fills the time-value list that getTargetShiJianJiaZhi reads, so
 * each getter stays empty until its builder has run. get3VRulesWithCeLve picks the rule groups
 * that match the chosen IDs, getOptionStrikeDateWithTimeValue picks expiry dates, and
 * filter3vResult maps each rule to a quote record by its offset from the at-the-money strike. All
 * state lives in one lazily created singleton.
 */
package com.galrero.pbmobile.trade.threev.data;

import android.content.Context;
import android.util.Xml;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class PbThreeVManager {
    private static PbThreeVManager instance;
    private static final String TAG = "PbThreeVManager";
    /**
     * Root of the parsed tree, null until parse3VPolicyXml runs; get3VRulesWithCeLve and
     * analysePanshiAndBodong iterate it directly, so parsing must come first.
     */
    public ArrayList<ThreeVViewZD> mThreeVViewZDList;
    /**
     * The first two lists are rebuilt by analysePanshiAndBodong and the third by
     * getCurrentTimeValueWithBiaoDi; the public getters return new lists built from them.
     */
    private ArrayList<ThreeVCeLveData> panShiList = new ArrayList<>();
    private ArrayList<ThreeVCeLveData> boDongList = new ArrayList<>();
    private ArrayList<ThreeVCeLveData> shiJianJiaZhiList = new ArrayList<>();

    /**
     * Creates the shared manager on first use; synchronized so that concurrent first calls all get
     * the same object.
     */
    public static synchronized final PbThreeVManager getInstance(){
        if (instance == null){
            instance = new PbThreeVManager();
        }
        return instance;
    }

    /**
     * Parses only while mThreeVViewZDList is null or empty, so a non-empty result is kept for
     * later calls. Exceptions are printed and swallowed, which can leave a partly filled list, or
     * an empty one when the file is missing.
     */
    public void parse3VPolicyXml(Context context){
        if (mThreeVViewZDList == null || mThreeVViewZDList.size() == 0) {
            // Each parse starts from a fresh list, so the null check at START_DOCUMENT never finds
            // null here.
            mThreeVViewZDList = new ArrayList<>();
            InputStream in = null;
            try {
                // The path is the app files directory joined with the config path that the global
                // data resolves for this file name.
                String strFilepath = context.getFilesDir()
                        .getAbsolutePath() + "/" + PbGlobalData.getInstance().getPbresConfPathWithFileName("Pb3vpolicy.xml");
                File pbCf = new File(strFilepath);
                in = new FileInputStream(pbCf);
            } catch (Exception e) {
                e.printStackTrace();
            }
            XmlPullParser parser = Xml.newPullParser();

            try {
                parser.setInput(in, "UTF-8");
                int eventType = parser.getEventType();

                // Holds one open object per nesting level; a level is attached to its parent only
                // at its end tag, which builds the tree viewzd > volatility > timevalue > Rules >
                // Rule.
                ThreeVViewZD viewZD = null;
                ThreeVVolitility threeVVolitility = null;
                ThreeVTimeValue threeVTimeValue  = null;
                ThreeVRules threeVRules = null;
                ThreeVRule threeVRule = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagname;
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            if (mThreeVViewZDList == null) {
                                mThreeVViewZDList = new ArrayList<>();
                            }
                            break;

                        case XmlPullParser.START_TAG:
                            tagname = parser.getName();
                            // Tag names are compared ignoring case, so "Rule" and "rule" are
                            // handled alike.
                            if (tagname.equalsIgnoreCase("policys")) {
                                // 根节点，无需处理
                            }
                            else if (tagname.equalsIgnoreCase("viewzd")) {
                                viewZD = new ThreeVViewZD();
                                viewZD.mTitle = parser.getAttributeValue(null, "name");
                                viewZD.mID = PbSTD.StringToInt(parser.getAttributeValue(null, "id"));
                            }

                            else if (tagname.equalsIgnoreCase("volatility")) {
                                threeVVolitility = new ThreeVVolitility();
                                threeVVolitility.mTitle = parser.getAttributeValue(null, "name");
                                threeVVolitility.mID = PbSTD.StringToInt(parser.getAttributeValue(null, "id"));
                            }
                            else if (tagname.equalsIgnoreCase("timevalue")) {
                                threeVTimeValue = new ThreeVTimeValue();
                                threeVTimeValue.mTitle = parser.getAttributeValue(null, "name");
                                threeVTimeValue.mID = PbSTD.StringToInt(parser.getAttributeValue(null, "id"));
                            }

                            else if (tagname.equalsIgnoreCase("Rules")) {
                                threeVRules = new ThreeVRules();
                            }
                            else if (tagname.equalsIgnoreCase("Rule")) {
                                threeVRule = new ThreeVRule();
                                // gougu is the call/put flag that filter3vResult tests (0 call, 1
                                // put), pingzhi is the strike offset from ATM, and mmlb is the
                                // buy/sell marker copied into each result.
                                threeVRule.mOptionCP = parser.getAttributeValue(null, "gougu");
                                threeVRule.mPingZhi = PbSTD.StringToInt(parser.getAttributeValue(null, "pingzhi"));
                                threeVRule.mMMLB = parser.getAttributeValue(null, "mmlb");

                            }

                            break;

                        case XmlPullParser.END_TAG:
                            // A node is kept only when its own object and its parent's object are
                            // both open at its end tag; a child closed while its parent is null is
                            // not attached.
                            if (parser.getName().equalsIgnoreCase("viewzd")) {
                                if(viewZD != null) {
                                    if (mThreeVViewZDList == null) {
                                        mThreeVViewZDList = new ArrayList<>();
                                    }
                                    mThreeVViewZDList.add(viewZD);
                                    viewZD = null;
                                }
                            }

                            else if (parser.getName().equalsIgnoreCase("volatility")) {
                                // If either object is missing, the child is not cleared here and
                                // stays in its variable until the next start tag of the same kind
                                // replaces it.
                                if(viewZD != null && threeVVolitility != null) {
                                    if (viewZD.mVolitilityList == null) {
                                        viewZD.mVolitilityList = new ArrayList<>();
                                    }
                                    viewZD.mVolitilityList.add(threeVVolitility);
                                    threeVVolitility = null;
                                }
                            }
                            else if (parser.getName().equalsIgnoreCase("timevalue")) {
                                if(threeVVolitility != null && threeVTimeValue != null) {
                                    if (threeVVolitility.mTimeValueList == null) {
                                        threeVVolitility.mTimeValueList = new ArrayList<>();
                                    }
                                    threeVVolitility.mTimeValueList.add(threeVTimeValue);
                                    threeVTimeValue = null;
                                }
                            }

                            else if (parser.getName().equalsIgnoreCase("Rules")) {
                                if(threeVTimeValue != null && threeVRules != null) {
                                    if (threeVTimeValue.mRulesList == null) {
                                        threeVTimeValue.mRulesList = new ArrayList<>();
                                    }
                                    threeVTimeValue.mRulesList.add(threeVRules);
                                    threeVRules = null;
                                }
                            }
                            else if (parser.getName().equalsIgnoreCase("Rule")) {
                                if(threeVRules != null && threeVRule != null) {
                                    if (threeVRules.mRuleList == null) {
                                        threeVRules.mRuleList = new ArrayList<>();
                                    }
                                    threeVRules.mRuleList.add(threeVRule);
                                    threeVRule = null;
                                }
                            }

                            break;
                        default:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed on every path, also when the XML is malformed.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when any input is null or empty, otherwise a list that may be empty. For each
     * month and each rule group that has rules, it builds one ThreeVResult whose mmlbList and
     * optionList follow rule order, and keeps the group only if every rule found an option.
     */
    public ArrayList<ThreeVResult> filter3vResult(PbCodeInfo codeInfo, ArrayList<ThreeVRules> ruleList, ArrayList<String> monthList) {
        if(monthList == null || monthList.isEmpty())
            return null;
        if(ruleList == null || ruleList.isEmpty())
            return null;
        if(codeInfo == null)
            return null;

        ArrayList<ThreeVResult> allTiaoJian = new ArrayList<>();
        for(int i = 0; i < monthList.size(); i ++) {
            String timeStr = monthList.get(i);

            // Only the first six characters are kept and parsed as the month key for
            // getOptionList, so a day-level date string is cut to its year and month.
            if (timeStr.length() > 6) {
                timeStr = timeStr.substring(0, 6);
            }
            // The call and put lists are fetched lazily once per month and reused by every rule
            // group of that month.
            ArrayList<PbCodeInfo> putList = null;
            ArrayList<PbCodeInfo> callList = null;
            //  需要判断组合的时候是否ATM
            int atmIndex = -1;
            for (int m = 0; m < ruleList.size(); m++) {
                ThreeVRules rules = ruleList.get(m);
                if (rules.mRuleList != null) {
                    ThreeVResult oneTiaoJian = new ThreeVResult();
                    oneTiaoJian.optionTitle = timeStr;
                    //  至少找到一个期权时才可能加入结果
                    boolean add = false;
                    if (oneTiaoJian.mmlbList == null) {
                        oneTiaoJian.mmlbList = new ArrayList<>();
                    }
                    if (oneTiaoJian.optionList == null) {
                        oneTiaoJian.optionList = new ArrayList<>();
                    }
                    for (int n = 0; n < rules.mRuleList.size(); n++) {
                        ThreeVRule rule = rules.mRuleList.get(n);
                        // A null rule ends the group early; the group then has fewer options than
                        // rules and is dropped by the size check below.
                        if (rule == null) {
                            break;
                        }
                        // The marker is recorded before the option lookup, so it is added even for
                        // a rule that then finds no option.
                        oneTiaoJian.mmlbList.add(rule.mMMLB); //买入卖出加入
                        // A flag other than 0 or 1 matches neither branch, which leaves the group
                        // one option short so that it is not kept.
                        if(PbSTD.StringToInt(rule.mOptionCP) == 0) { //看涨
                            //  根据月份取出期权列表
                            if (callList == null) {
                                callList = PbHQDataManager.getInstance().getHQData_QQ().getOptionList(codeInfo.ContractID, codeInfo.MarketID, PbSTD.StringToInt(timeStr), (byte)0);
                            }

                            if (callList != null) {
                                //  首先找出当前期权标的的ATM档位，再根据平值偏移找出对应档位的期权
                                if (atmIndex == -1) {
                                    atmIndex = findAtmIndex(callList, codeInfo);
                                }
                                // The leg sits at an offset from ATM: with ATM at index 4 and
                                // pingzhi -2 the leg is index 2, and an index outside the list
                                // adds no option.
                                int targetIndex = rule.mPingZhi + atmIndex;
                                if(targetIndex >= 0 && targetIndex < callList.size()) {
                                    PbCodeInfo find = callList.get(targetIndex);
                                    PbStockRecord optionStock = new PbStockRecord();
                                    // Fills a fresh record with the chosen option's quote data,
                                    // giving one record for each matched rule.
                                    PbHQDataManager.getInstance().getHQData_QQ().getData(optionStock, find.MarketID, find.ContractID, false);
                                    oneTiaoJian.optionList.add(optionStock);
                                    add = true;
                                }
                            }
                        } else if (PbSTD.StringToInt(rule.mOptionCP) == 1) { //看跌
                            //  根据月份取出期权列表
                            if (putList == null) {
                                putList = PbHQDataManager.getInstance().getHQData_QQ().getOptionList(codeInfo.ContractID, codeInfo.MarketID, PbSTD.StringToInt(timeStr), (byte)1);
                            }

                            if (putList != null) {
                                //  根据平值偏移找出对应档位的期权
                                if (atmIndex == -1) {
                                    atmIndex = findAtmIndex(putList, codeInfo);
                                }
                                int targetIndex = rule.mPingZhi + atmIndex;
                                if(targetIndex >= 0 && targetIndex < putList.size()) {
                                    PbCodeInfo find = putList.get(targetIndex);
                                    PbStockRecord optionStock = new PbStockRecord();
                                    PbHQDataManager.getInstance().getHQData_QQ().getData(optionStock, find.MarketID, find.ContractID, false);
                                    oneTiaoJian.optionList.add(optionStock);
                                    add = true;
                                }
                            }
                        }

                    }
                    // add only shows that at least one option was found, so the size check
                    // enforces the full match: 3 rules with 2 options found means the group is
                    // skipped.
                    if(add == true && rules.mRuleList.size() == oneTiaoJian.optionList.size()) { //  确保每个option都添加了
                        allTiaoJian.add(oneTiaoJian);
                    }
                }
            }
        }

        return allTiaoJian;
    }
    //  根据当前选定的策略组合，返回当前的具体的拼装规则
    public ArrayList<ThreeVRules> get3VRulesWithCeLve(ThreeVCeLveData view, ThreeVCeLveData volitility, ThreeVCeLveData timeValue) {
        if (view == null || volitility == null || timeValue == null) {
            return null;
        }
        ArrayList<ThreeVRules> allSel = new ArrayList<>();
        for (int i = 0 ; i < getInstance().mThreeVViewZDList.size(); i ++) {
            ThreeVViewZD tempViewZD = getInstance().mThreeVViewZDList.get(i);
            if (tempViewZD != null && view.mID == tempViewZD.mID) {

                for (int j = 0; j < tempViewZD.mVolitilityList.size(); j++) {
                    ThreeVVolitility tempVolitility = tempViewZD.mVolitilityList.get(j);
                    if (tempVolitility!= null && tempVolitility.mID == volitility.mID) {
                        for (int k = 0; k < tempVolitility.mTimeValueList.size(); k++) {
                            ThreeVTimeValue tempTimeValue = tempVolitility.mTimeValueList.get(k);
                            if (tempTimeValue != null && timeValue.mID == tempTimeValue.mID) {
                                // A matching node with no rules is skipped, and the search goes on
                                // through the later nodes.
                                if (tempTimeValue.mRulesList != null && tempTimeValue.mRulesList.size() > 0) {
                                    allSel.addAll(tempTimeValue.mRulesList);
                                    return allSel;
                                }
                            }
                        }

                    }
                }
            }
        }
        return allSel;
    }

    //  获取选定时间价值下所对应的到期日
    public ArrayList<String> getOptionStrikeDateWithTimeValue(ThreeVCeLveData view, int timeValue, String contractID, short marketID) {
        ArrayList<String> allDateArray = new ArrayList<>();
        ArrayList<String> optionDateList = PbHQDataManager.getInstance().getHQData_QQ().getDateArrayWithDay(contractID, marketID);

        switch (timeValue) {
            case 1202:
            case 1203:

                // An empty date list falls through to the break and returns the empty list.
                if (optionDateList.size() > 0) {
                    String date = optionDateList.get(0);
                    if (date != null && !date.isEmpty()) {
                        allDateArray.add(date);
                        return allDateArray;
                    }
                    allDateArray.clear();
                    return allDateArray;
                }
                break;
            case 1201:
                if (optionDateList.size() > 0) {
                    String date = optionDateList.get(0);
                    // The current month as yyyyMM is compared as a string with the first six
                    // characters of the expiry; because both have fixed-width digits, string order
                    // matches month order.
                    String curYearMonth = new SimpleDateFormat("yyyyMM").format(new Date());
                    int ret = curYearMonth.compareTo(date.substring(0,6));

                    if (date != null && !date.isEmpty()) {
                        // If the first expiry itself classes as 1201: the same month as now gives
                        // it plus the second expiry, a later month gives it alone, and an earlier
                        // month gives none.
                        int type = getTimeValueTypeByDate(date);
                        if (type == 1201) {
                            if (ret == 0) {
                                allDateArray.add(date);
                                if (optionDateList.size() > 1) {
                                    String date1 = optionDateList.get(1);
                                    if (date1 != null && !date1.isEmpty()) {
                                        allDateArray.add(date1);
                                    }
                                }
                            } else if (ret < 0) {
                                allDateArray.add(date);
                            } else {
                                allDateArray.clear();
                            }
                            break;
                        }

                        // Otherwise the first expiry is 0 to 13 days away, so only the second
                        // expiry is offered, and only when its month comes after the current
                        // month.
                        if (optionDateList.size() > 1) {
                            String date1 = optionDateList.get(1);
                            if (date1 != null && !date1.isEmpty()) {
                                if (curYearMonth.compareTo(date1.substring(0,6)) < 0) {
                                    allDateArray.add(date1);
                                }
                            }
                        }
                    }
                }
                break;

            default:
                allDateArray.clear();
                break;
        }

        return allDateArray;
    }

    //  根据具体的日期算出当前的时间政策的真实类型
    private int getTimeValueTypeByDate(String date) {
        // 0 to 6 days maps to 1203, 7 to 13 to 1202 and over 13 to 1201; a negative count, meaning
        // the date has passed, keeps the default 1201. For example, 10 days gives 1202.
        int ret = 1201;
        // Days from today to the yyyyMMdd date, counted across month ends.
        double dur = PbViewTools.getDaysDruationFromToday(PbSTD.StringToInt(date));
        if (dur >= 0 && dur <= 6) { //  本周
            ret = 1203;
        } else if (dur > 6 && dur <= 13) { //  下周
            ret = 1202;
        } else if (dur > 13) {
            ret = 1201;
        }
        return ret;
    }

    //  找出当前atm档位
    private int findAtmIndex(ArrayList<PbCodeInfo> targetArray, PbCodeInfo targetCode ) {
        int findIndex = -1;
        if (targetArray == null) {
            return -1;
        }
        if(targetCode == null)
            return -1;
        float diff = 0;
        PbStockRecord biaodi = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(biaodi, targetCode.MarketID, targetCode.ContractID, false);
        float curPrice = PbViewTools.getPriceByFieldNo(5, biaodi);
        for (int i = 0; i < targetArray.size(); i ++) {
            PbCodeInfo code = targetArray.get(i);
            PbStockRecord stock = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData_QQ().getData(stock, code.MarketID, code.ContractID, false);
            float strikePrice = stock.OptionRecord.StrikePrice;
            float temp = Math.abs(strikePrice - curPrice);
            // i == 0 seeds diff with the first difference because diff starts at 0; strict
            // less-than keeps the earlier index on a tie.
            if (i == 0 || (temp < diff)) {
                diff = temp;
                findIndex = i;
            }
        }
        return findIndex;
    }

    /**
     * Scans boDongList linearly by ID, so each volatility ID is kept only at its first occurrence.
     */
    private boolean isVolatilityAdded(int volatility_id) {
        boolean ret = false;
        for (int i = 0; i < boDongList.size(); i++) {
            if(volatility_id == boDongList.get(i).mID) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    //  从已解析的策略中整理出盘势与波动列表
    public void analysePanshiAndBodong() {
        panShiList.clear();
        boDongList.clear();
        //  遍历盘势与波动, 去重
        for (int i = 0 ; i < getInstance().mThreeVViewZDList.size(); i ++) {
            ThreeVViewZD tempViewZD = getInstance().mThreeVViewZDList.get(i);
            if (tempViewZD != null) {

                ThreeVCeLveData viewZD = new ThreeVCeLveData();
                viewZD.mTitle = tempViewZD.mTitle;
                viewZD.mID = tempViewZD.mID;
                panShiList.add(viewZD);
                for (int j = 0; j < tempViewZD.mVolitilityList.size(); j++) {
                    ThreeVVolitility tempVolitility = tempViewZD.mVolitilityList.get(j);
                    if (tempVolitility != null) {
                        ThreeVCeLveData volatility = new ThreeVCeLveData();
                        volatility.mTitle = tempVolitility.mTitle;
                        volatility.mID = tempVolitility.mID;
                        if (!isVolatilityAdded(volatility.mID)) {
                            boDongList.add(volatility);
                        }

                    }
                }
            }
        }
    }

    //  根据当前的波动选择， 得到当前可选的盘势
    public ArrayList<ThreeVCeLveData> getTargetPanShiYuQi(ThreeVCeLveData bodong) {
        ArrayList<ThreeVCeLveData> temp = new ArrayList<>();
        if (bodong != null && bodong.mID == 1102) {
            if (panShiList != null) {
                for (int i = 0; i < panShiList.size(); i ++) {
                    if (panShiList.get(i).mID != 1005) {
                        ThreeVCeLveData temp1 = new ThreeVCeLveData();
                        temp1.mID = panShiList.get(i).mID;
                        temp1.mTitle = panShiList.get(i).mTitle;
                        temp.add(temp1);
                    }
                }
            }
        } else {
            temp.addAll(panShiList);
        }
        return temp;
    }

    //  根据当前的盘势选择， 得到当前可选的波动率
    public ArrayList<ThreeVCeLveData> getTargetBoDongYuQi(ThreeVCeLveData panShi) {
        ArrayList<ThreeVCeLveData> temp = new ArrayList<>();

        if (panShi != null && panShi.mID == 1005) {
            if (boDongList != null) {
                for (int i = 0; i < boDongList.size(); i ++) {
                    if (boDongList.get(i).mID != 1102) {
                        ThreeVCeLveData temp1 = new ThreeVCeLveData();
                        temp1.mID = boDongList.get(i).mID;
                        temp1.mTitle = boDongList.get(i).mTitle;
                        temp.add(temp1);
                    }
                }
            }
        } else {
            temp.addAll(boDongList);
        }
        return temp;
    }

    /**
     * Rebuilds shiJianJiaZhiList from the nearest expiry of the given contract and returns its
     * first entry. A contract whose name equals the fixed literal skips the date lookup, which
     * leaves the list empty and returns data as it was created.
     */
    public ThreeVCeLveData getCurrentTimeValueWithBiaoDi( PbCodeInfo targetXMLContract) {
        ThreeVCeLveData data = new ThreeVCeLveData();
        shiJianJiaZhiList.clear();
        boolean isOption = "期权标的".equals(targetXMLContract.ContractName);
        ArrayList<String> date_zd = null;
        if (!isOption) {
            date_zd =  PbHQDataManager.getInstance().getHQData_QQ().getDateArrayWithDay(targetXMLContract.ContractID, targetXMLContract.MarketID);
        }

        if (date_zd != null && date_zd.size() > 0) {
            // Uses the same day bands as getTimeValueTypeByDate (0 to 6 days gives 1203, 7 to 13
            // gives 1202, 14 or more gives 1201), but a negative count adds nothing.
            int dur = PbViewTools.getDaysDruationFromToday(PbSTD.StringToInt(date_zd.get(0)));
            if (dur >=0 && dur < 7) {
                data.mID = 1203;
                data.mTitle = "时间3";
                shiJianJiaZhiList.add(data);
            } else if (dur >= 7 && dur < 14) {
                data.mID = 1202;
                data.mTitle = "时间2";
                shiJianJiaZhiList.add(data);
            } else if (dur >= 14) {
                data.mID = 1201;
                data.mTitle = "时间1";
                shiJianJiaZhiList.add(data);
            }
        }
        // For 1202 or 1203 an extra 1201 entry goes in front, so an expiry 3 days away gives the
        // list [1201, 1203] and the method returns the 1201 entry rather than data.
        switch (data.mID) {
            case 1202:
                ThreeVCeLveData data1 = new ThreeVCeLveData();
                data1.mID = 1201;
                data1.mTitle = "时间1";
                shiJianJiaZhiList.add(0,data1);
                break;
            case 1203:
                ThreeVCeLveData data2 = new ThreeVCeLveData();
                data2.mID = 1201;
                data2.mTitle = "时间1";
                shiJianJiaZhiList.add(0,data2);
                break;
        }
        if(shiJianJiaZhiList.size() > 0) {
            return shiJianJiaZhiList.get(0);
        }
        return data;
    }

    /**
     * Copy of the list built by the last getCurrentTimeValueWithBiaoDi call, so adding to or
     * removing from it leaves the stored list unchanged; it is empty before that call.
     */
    public ArrayList<ThreeVCeLveData> getTargetShiJianJiaZhi() {
        ArrayList<ThreeVCeLveData> temp = new ArrayList<>();
        temp.addAll(shiJianJiaZhiList);
        return temp;
    }
}
