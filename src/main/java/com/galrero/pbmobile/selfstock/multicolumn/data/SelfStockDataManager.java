/*
 * Builds the display rows for the user's self-selected contracts from local quote data, subscribes
 * those contracts to quote pushes, and tracks one trend-line request per row. getSelfStock must
 * run first: it replaces selfList and selfStockNametTable, and requestHQPush and requestTrendLine
 * do nothing without them. requestTrendLine stores the request ids and empty trend slots in the
 * same order as the rows. onTrendDataReturn uses a reply's request number to find its slot.
 * getSelfStock, requestTrendLine and onTrendDataReturn are synchronized on the manager, so a
 * rebuild, a new request batch and a reply parse never interleave.
 */
package com.galrero.pbmobile.selfstock.multicolumn.data;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.selfstock.multicolumn.Utils;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONObject;

/**
 * Holds the self-selected stock snapshot. requestIds and trendDataList run parallel to trendList,
 * the selfList the trends were last requested for: position i in each refers to the same contract.
 */
public class SelfStockDataManager {

    /**
     * Replaced by a new list on each non-empty getSelfStock. The activity indexes it by adapter
     * position, and refreshHQ updates its rows in place.
     */
    public List<BasicInfoBean> selfList;
    /**
     * Name items of the rows that passed the category filter. They are used for the push
     * subscription and copied into the global current-stock array on a tap.
     */
    public List<PbNameTableItem> selfStockNametTable;
    private List<PbCodeInfo> codeList;
    private List<TrendDataBean> trendDataList;//下载分时数据的缓存
    private List<PbCodeInfo> stockCodeList;
    private List<Integer> requestIds;//请求分时线时返回的请求号
    private List<BasicInfoBean> trendList;//请求分时线时的自选列表
    private PbHQService hqService;

    /**
     * 筛选类型
     */
    private int categoryType = 100;

    public SelfStockDataManager() {
        hqService = (PbHQService) PbH5Utils.queryModule("PbModuleHQ");
    }

    /**
     * Reads the source list once and, for each contract, looks up its name item and its quote
     * record. Each result becomes a BasicInfoBean with two name lines, change, change percent,
     * price and price color.
     */
    public synchronized List<BasicInfoBean> getSelfStock() {
        List<BasicInfoBean> result = null;
        List<PbCodeInfo> selfTable = PbSelfStockManager.getInstance().getSelfStockList();
        // For a null or empty source list the method returns null and leaves the previous selfList
        // and name table unchanged.
        if (!Utils.isEmpty(selfTable)) {
            // Loops over a copy, so changes to the manager's list during the loop do not affect
            // it.
            List<PbCodeInfo> copyCodeInfo = new ArrayList<>(selfTable.size());
            copyCodeInfo.addAll(selfTable);

            PbCodeInfo codeInfo;
            int size = selfTable.size();
            selfStockNametTable = new ArrayList<>(size);
            selfList = new ArrayList<>(size);

            for (int i = 0, count = copyCodeInfo.size(); i < count; i++) {
                codeInfo = copyCodeInfo.get(i);
                if (codeInfo == null) {
                    continue;
                }
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
                // Null entries and markets without a name table are skipped. Positions in selfList
                // can then differ from positions in the source list.
                if (null == nameTable) {
                    continue;
                }

                PbNameTableItem item = new PbNameTableItem();
                nameTable.getItemData(item, codeInfo.MarketID, codeInfo.ContractID);

                boolean filter = true;
                // The default categoryType of 100 matches no case, so filter stays true and every
                // row enters the name table.
                switch (categoryType) {
                    case 101:
                        filter = PbDataTools.isStockZQ(item.MarketID, item.GroupFlag);
                        break;
                    case 103:
                        filter = PbDataTools.isStockQiQuan(item.MarketID);
                        break;
                    case 102:
                        filter = PbDataTools.isStockQH(item.MarketID, item.GroupFlag) || PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag);
                        break;
                    case 105:
                        filter = PbDataTools.isStockGJSXH(item.MarketID, item.GroupFlag);
                        break;
                    case 106:
                        filter = PbDataTools.isStockWH(item.MarketID, item.GroupFlag);
                        break;
                    case 104:
                        filter = PbDataTools.isStockXH(item.MarketID, item.GroupFlag);
                        break;
                    default:
                        break;
                }

                // The filter applies only to the name table. Every row still goes into selfList,
                // so any other category makes the two lists differ in length.
                if (filter) {
                    selfStockNametTable.add(item);
                }

                BasicInfoBean basicInfo;
                basicInfo = new BasicInfoBean();

                PbStockRecord data = new PbStockRecord();
                PbStockRecord objectQatStockRecord = new PbStockRecord();
                PbStockBaseInfoRecord stockBaseInfoRecord = new PbStockBaseInfoRecord();

                // Stock options and futures options read their own data and their underlying's
                // record. Other contracts read their own data and base info instead.
                if (PbDataTools.isStockQiQuan(item.MarketID)) {
                    PbHQDataManager.getInstance().getHQData_QQ().getData(
                            data, item.MarketID, item.ContractID, false);

                    if (data.OptionRecord != null) {
                        PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(
                                objectQatStockRecord, data.OptionRecord.StockMarket,
                                data.OptionRecord.StockCode);
                    }

                } else if (PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)) {
                    PbHQDataManager.getInstance().getHQData_QHQQ().getData(
                            data, item.MarketID, item.ContractID, false);

                    if (data.OptionRecord != null) {
                        PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(
                                objectQatStockRecord, data.OptionRecord.StockMarket,
                                data.OptionRecord.StockCode);
                    } else {
                        // A futures option without OptionRecord gets a null objectInfo. A stock
                        // option without it keeps the blank record created above.
                        objectQatStockRecord = null;
                    }
                } else {
                    PbHQDataManager.getInstance().getHQData_Other().getData(data,
                            item.MarketID, item.ContractID, false);

                    PbHQDataManager.getInstance().getHQData_Other().getStockBaseInfo(
                            stockBaseInfoRecord, item.MarketID, item.ContractID);
                }

                basicInfo.contractInfo = data;
                basicInfo.objectInfo = objectQatStockRecord;

                String strLine1;
                String strLine2;
                if (PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag) || PbDataTools.isStockQiQuan(item.MarketID)) {
                    strLine1 = item.ContractName;
                    strLine2 = PbViewTools.getStringByFieldID(data, 10);

                    ArrayList<String> strings = new ArrayList<>();
                    boolean bRet = PbDataTools.separateStringByGouGuorCP(strLine1, strings);

                    // When the split succeeds, its first two parts replace the name and the
                    // field-10 text as the two lines.
                    if (bRet) {
                        strLine1 = strings.get(0);
                        strLine2 = strings.get(1);
                    }
                } else {
                    strLine1 = item.ContractName;
                    strLine2 = PbViewTools.getStringByFieldID(data, 10);
                }

                // contractId is overwritten below with the raw ContractID, so this value is not
                // kept.
                basicInfo.contractId = strLine2;
                basicInfo.contractName = strLine1;
                basicInfo.GroupFlag = item.GroupFlag;
                // Splits at the first dash and keeps the dash on line two. For example, "A-B-C"
                // becomes "A" and "-B-C".
                if (!TextUtils.isEmpty(strLine1) && strLine1.contains("-")) {
                    int index = strLine1.indexOf("-");
                    int length = strLine1.length();
                    strLine2 = strLine1.substring(index, length);
                    strLine1 = strLine1.substring(0, index);
                }
                basicInfo.marketId = item.MarketID;
                basicInfo.contractId = item.ContractID;
                basicInfo.contractNameLine01 = strLine1;
                basicInfo.contractNameLine02 = strLine2;
                //涨跌
                basicInfo.incrementNum = PbViewTools.getStringByFieldIDAllMarket(data, 17, objectQatStockRecord, stockBaseInfoRecord);
                //涨跌幅度
                basicInfo.incrementPercentage = PbViewTools.getStringByFieldIDAllMarket(data, 23, objectQatStockRecord, stockBaseInfoRecord);
                //现价
                basicInfo.currentPrice = PbViewTools.getStringByFieldIDAllMarket(data, 5, objectQatStockRecord, stockBaseInfoRecord);
                //涨跌计算
                int nowPrice = 0;
                if (data.HQRecord != null) {
                    nowPrice = data.HQRecord.nLastPrice;
                }
                // The color follows the sign of last price minus base price, for example 1050 -
                // 1000 = 50. With no HQRecord, nowPrice is 0 and the difference is the negative
                // base price.
                basicInfo.currentPriceColor = PbViewTools.getColor(nowPrice - PbDataTools.getLastBasePrice(data));

                selfList.add(basicInfo);
            }
            result = selfList;
        }
        return result;
    }

    /**
     * @return 行情订阅serviceId
     */
    public int requestHQPush() {
        // -1 means nothing was subscribed.
        if (selfStockNametTable == null || selfStockNametTable.size() < 1) return -1;

        PbJSONArray codeinfoArray = new PbJSONArray();
        for (int i = 0, size = selfStockNametTable.size(); i < size; i++) {
            PbNameTableItem item = selfStockNametTable.get(i);
            if (item == null) {
                continue;
            }
            PbStockRecord data = new PbStockRecord();
            // For an option whose record and underlying are both found, the underlying's entry is
            // added just before the option's own entry. Options on the same underlying add it once
            // each.
            if (PbDataTools.isStockQiQuan(item.MarketID)) {
                boolean bFind = PbHQDataManager.getInstance().getHQData_QQ().getData(data, item.MarketID, item.ContractID, false);

                if (bFind && data.OptionRecord != null) {
                    PbStockRecord objectQatStockRecord = new PbStockRecord();
                    boolean bFindBiaoDi = PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(
                            objectQatStockRecord, data.OptionRecord.StockMarket, data.OptionRecord.StockCode);

                    if (bFindBiaoDi) {
                        PbJSONObject quoteItemObject = new PbJSONObject();
                        quoteItemObject.put("2", PbSTD.IntToString(objectQatStockRecord.MarketID), false);
                        quoteItemObject.put("3", objectQatStockRecord.ContractID, false);

                        String strQuoteItem = quoteItemObject.getString();

                        codeinfoArray.add(strQuoteItem);
                    }
                }
            } else if (PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)) {
                boolean bFind = PbHQDataManager.getInstance().getHQData_QHQQ().getData(data, item.MarketID, item.ContractID, false);

                if (bFind && data.OptionRecord != null) {
                    PbStockRecord objectQatStockRecord = new PbStockRecord();
                    boolean bFindBiaoDi = PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(
                            objectQatStockRecord, data.OptionRecord.StockMarket, data.OptionRecord.StockCode);

                    if (bFindBiaoDi) {
                        PbJSONObject quoteItemObject = new PbJSONObject();
                        quoteItemObject.put("2", PbSTD.IntToString(objectQatStockRecord.MarketID), false);
                        quoteItemObject.put("3", objectQatStockRecord.ContractID, false);

                        String strQuoteItem = quoteItemObject.getString();

                        codeinfoArray.add(strQuoteItem);
                    }
                }
            }

            // Every non-null item adds its own entry. For example, two options with found
            // underlyings plus one stock give five entries.
            PbJSONObject quoteItemObject = new PbJSONObject();
            quoteItemObject.put("2", PbSTD.IntToString(item.MarketID), false);
            quoteItemObject.put("3", item.ContractID, false);

            String strQuoteItem = quoteItemObject.getString();

            codeinfoArray.add(strQuoteItem);
        }

        String strCodeinfoArray = codeinfoArray.getString();
        PbJSONObject reqObject = new PbJSONObject();
        // The whole entry array goes in as one string under key "1".
        reqObject.put("1", strCodeinfoArray, true);

        String strParam = reqObject.toJSONString();

        // Returns the service id from HQSubscribe.
        return hqService.HQSubscribe(PbUIPageDef.PBPAGE_ID_SELFSTOCK_MULTICOLUMN,
                PbUIPageDef.PBPAGE_ID_SELFSTOCK_MULTICOLUMN, 0, strParam);
    }

    /**
     * 发送分时线请求
     */
    @WorkerThread
    public synchronized void requestTrendLine() {
        // Replaces the caches on every call, so replies to earlier requests no longer match and
        // are dropped by onTrendDataReturn.
        if (selfList == null || selfList.size() < 1) {
            return;
        }

        // Fresh lists on each call keep requestIds and trendDataList index-aligned with trendList.
        requestIds = new ArrayList<>(selfList.size());
        trendDataList = new ArrayList<>(selfList.size());
        // Keeps a reference to the current list. getSelfStock assigns a new list rather than
        // changing this one, so these rows stay matched to the ids until the next request.
        trendList = selfList;

        for (BasicInfoBean item : selfList) {
            if (item == null) {
                continue;
            }

            PbJSONObject param = new PbJSONObject();
            param.put("4", "0", false);
            param.put("5", "0", false);
            final String strParam = param.toJSONString();
            //发送请求
            int serviceId = hqService.HQQueryTrend(PbUIPageDef.PBPAGE_ID_SELFSTOCK_MULTICOLUMN,
                    PbUIPageDef.PBPAGE_ID_SELFSTOCK_MULTICOLUMN,
                    item.contractInfo.MarketID, item.contractInfo.ContractID, strParam);

            //serviceId缓存到requestIds
            requestIds.add(serviceId);
            //添加到分时bean数组
            trendDataList.add(new TrendDataBean());
        }
    }

    @WorkerThread
    public synchronized TrendRequestReturn onTrendDataReturn(JSONObject statusData, int seqID) {
        // Null before any trend request and for a list that had no rows.
        if (requestIds == null || requestIds.size() < 1) {
            return null;
        }
        // Example: with requestIds [31, 32, 33], a reply numbered 32 gives index 1 and fills
        // trendDataList[1] using row 1 of trendList.
        int index = requestIds.indexOf(seqID);
        if (index == -1) {
            return null;
        }

        TrendRequestReturn returnData = new TrendRequestReturn();

        // 收到数据则解析到缓存区
        TrendDataBean tempTrendData = trendDataList.get(index);

        PbStockRecord stockRecord;
        stockRecord = trendList.get(index).contractInfo;
        if (stockRecord == null) {
            // objectInfo is used for parsing only when the row has no contractInfo.
            stockRecord = trendList.get(index).objectInfo;
        }
        tempTrendData.trend = PbHQDataManager.getInstance().parseHQTrendData(statusData, stockRecord);

        returnData.trend = trendDataList;
        returnData.index = index;
        return returnData;
    }


    @WorkerThread
    public List<BasicInfoBean> refreshHQ() {
        // Returns null with no list; otherwise it returns the same selfList instance.
        if (selfList == null || selfList.size() < 1) {
            return null;
        }
        for (BasicInfoBean info : selfList) {
            PbStockRecord data = new PbStockRecord();
            // Every row is looked up through getHQData_Other. Only contractInfo changes, and only
            // when a record is found; the text and color fields keep the values getSelfStock
            // computed.
            boolean find = PbHQDataManager.getInstance().getHQData_Other().getData(data, info.marketId, info.contractId, false);
            if (find) {
                info.contractInfo = data;
            }
        }
        return selfList;
    }

}
