/*
 * Keeps one process-wide quote cache made of three PbHQStore instances, split by market kind, plus
 * a PbMarketInfo built from the quote module's market list. getHQDataByMarket uses PbDataTools to
 * choose the store for a market. Name tables and the market list are fetched from the quote
 * module, which is looked up by name through PbH5Utils. Trend and K-line replies become record
 * lists by reading their "data" array row by row. Every store looks up an option's underlying in
 * the singleton's mOther store, so underlyings must be added there.
 */
package com.galrero.uimanager.data;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The quote cache, fed by the quote module: one store of contract records (static data and live
 * quote) for stock options, one for options on futures and one for all other markets. Name tables
 * and market descriptions come from the module; its trend and K-line replies are parsed here.
 */
public class PbHQDataManager {
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still build only
     * one instance.
     */
    private static PbHQDataManager sInstance;

    /**
     * The stores are final, so the objects the getters hand out stay the same for the life of the
     * instance and callers may keep them.
     */
    private final PbHQStore mQQ = new PbHQStore();
    private final PbHQStore mQHQQ = new PbHQStore();
    private final PbHQStore mOther = new PbHQStore();
    /**
     * Assigned only once, on the first getMarketInfo call, and never replaced.
     */
    private PbMarketInfo mMarketInfo;

    public static synchronized PbHQDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbHQDataManager();
        }
        return sInstance;
    }

    /**
     * The module is looked up again on every call, not cached. The cast throws ClassCastException
     * if the registered object is not a PbHQService.
     */
    private static PbHQService hqModule() {
        return (PbHQService) PbH5Utils.queryModule("PbModuleHQ");
    }

    /**
     * @return the module's name table of the market, or null
     */
    public PbNameTable getNameTable(short market) {
        return hqModule().getNameTable(market);
    }

    public PbHQStore getHQData_QQ() {
        return mQQ;
    }

    public PbHQStore getHQData_QHQQ() {
        return mQHQQ;
    }

    public PbHQStore getHQData_Other() {
        return mOther;
    }

    /**
     * @return the store that holds the market's contracts
     */
    public PbHQStore getHQDataByMarket(short market, short groupFlag) {
        // Stock options are tested first, so a market that both checks accept goes to mQQ. A
        // market that neither check accepts falls to mOther.
        if (PbDataTools.isStockQiQuan(market)) {
            return mQQ;
        }
        return PbDataTools.isStockQHQiQuan(market, groupFlag) ? mQHQQ : mOther;
    }

    /**
     * Synchronized, so concurrent first calls build a single PbMarketInfo.
     */
    public synchronized PbMarketInfo getMarketInfo() {
        if (mMarketInfo == null) {
            mMarketInfo = new PbMarketInfo(hqModule().getMarketList());
        }
        return mMarketInfo;
    }

    /**
     * @return the minutes of a trend reply ("data": rows of now, average)
     */
    public List<PbTrendRecord> parseHQTrendData(JSONObject json, PbStockRecord record) {
        List<PbTrendRecord> trend = new ArrayList<>();
        // rows returns an empty array when json is null or "data" is missing or not an array, so
        // the result is then an empty list, never null.
        for (Object row : rows(json)) {
            PbTrendRecord point = new PbTrendRecord();
            // Each row must be a JSON object with numeric "now" and "average". A missing key makes
            // getAsNumber give null, and intValue then throws NullPointerException.
            point.now = intOf(row, "now");
            point.average = intOf(row, "average");
            trend.add(point);
        }
        return trend;
    }

    /**
     * Replaces the bars in out with those of a K-line reply ("data": rows of date, time, open,
     * high, low, close, volume, amount, ccl).
     */
    public void parseHQKLineData(JSONObject json, ArrayList<PbKLineRecord> out) {
        // out is cleared first, so a null or empty reply leaves it empty instead of keeping the
        // old bars. An exception partway through leaves out holding the bars parsed so far.
        out.clear();
        for (Object row : rows(json)) {
            PbKLineRecord bar = new PbKLineRecord();
            bar.date = intOf(row, "date");
            bar.time = intOf(row, "time");
            bar.open = intOf(row, "open");
            bar.high = intOf(row, "high");
            bar.low = intOf(row, "low");
            bar.close = intOf(row, "close");
            // volume, amount and ccl are read as long or double rather than through intOf, so
            // large values are not cut down to int. clearPrice is not filled here and keeps its
            // default of 0.
            bar.volume = ((JSONObject) row).getAsNumber("volume").longValue();
            bar.amount = ((JSONObject) row).getAsNumber("amount").doubleValue();
            bar.ccl = ((JSONObject) row).getAsNumber("ccl").doubleValue();
            out.add(bar);
        }
    }

    private static JSONArray rows(JSONObject json) {
        // A null json is treated the same as a reply without "data".
        Object rows = json == null ? null : json.get("data");
        return rows instanceof JSONArray ? (JSONArray) rows : new JSONArray();
    }

    /**
     * Throws ClassCastException if the row is not a JSON object.
     */
    private static int intOf(Object row, String key) {
        return ((JSONObject) row).getAsNumber(key).intValue();
    }

    /**
     * The contract records of some markets, by market and code.
     */
    public static class PbHQStore {
        /**
         * Keyed by key(market, code). Every method that reads or writes the map is synchronized on
         * the store, except those that only delegate.
         */
        private final HashMap<String, PbStockRecord> mRecords = new HashMap<>();

        private static String key(short market, String code) {
            // The separator keeps keys apart. For example, market 11 with code "2" gives "11:2"
            // and market 1 with code "12" gives "1:12", while plain concatenation would make both
            // "112".
            return market + ":" + code;
        }

        /**
         * Copies the contract's record into out.
         * @return false when the store does not hold it
         */
        public synchronized boolean getData(PbStockRecord out, short market, String code, boolean flag) {
            // On a hit the stored record is copied into out, so changes the caller makes to out do
            // not reach the store.
            PbStockRecord record = mRecords.get(key(market, code));
            if (record == null) {
                return false;
            }
            out.copyData(record);
            return true;
        }

        /**
         * Copies the record of an option's underlying, which lives among the other markets.
         */
        public boolean searchBiaoDi(PbStockRecord out, short market, String code) {
            // Always goes to the singleton's mOther, whichever store this is. It holds mOther's
            // lock, not this store's.
            return getInstance().mOther.getData(out, market, code, false);
        }

        /**
         * As getData: the five-level page looks a single leg up so.
         */
        public boolean search(PbStockRecord out, short market, String code) {
            return getData(out, market, code, false);
        }

        /**
         * Copies the record of the underlying given by its own market and code (see searchBiaoDi).
         */
        public boolean getBiaoDiData(PbStockRecord out, short market, String code, boolean flag) {
            return searchBiaoDi(out, market, code);
        }

        /** the option records on the underlying */
        private ArrayList<PbStockRecord> options(String code, short market) {
            // Scans every record, so the cost grows with the store's size. Both callers are
            // synchronized, so the scan runs under this store's lock.
            ArrayList<PbStockRecord> options = new ArrayList<>();
            for (PbStockRecord record : mRecords.values()) {
                if (record.OptionRecord != null && record.OptionRecord.StockMarket == market
                        && record.OptionRecord.StockCode.equals(code)) {
                    options.add(record);
                }
            }
            return options;
        }

        /**
         * @return the calls (cp 0) or puts (cp 1) on the underlying that expire in month yyyymm,
         * by rising strike
         */
        public synchronized ArrayList<PbCodeInfo> getOptionList(String code, short market, int yyyymm, byte cp) {
            ArrayList<PbStockRecord> chain = new ArrayList<>();
            for (PbStockRecord record : options(code, market)) {
                // Matches on the expiry month only, so options that expire on different days of
                // the same month come out together.
                if (record.OptionRecord.StrikeDateNoDay == yyyymm && record.OptionRecord.OptionCP == cp) {
                    chain.add(record);
                }
            }
            // Collections.sort is stable, so contracts with equal strikes keep the scan order,
            // which follows HashMap iteration and has no fixed order.
            Collections.sort(chain, (a, b) -> Float.compare(a.OptionRecord.StrikePrice, b.OptionRecord.StrikePrice));
            ArrayList<PbCodeInfo> list = new ArrayList<>();
            for (PbStockRecord record : chain) {
                PbCodeInfo info = new PbCodeInfo(record.MarketID, record.ContractID);
                info.ContractName = record.ContractName;
                list.add(info);
            }
            return list;
        }

        /**
         * @return the expiry days (yyyymmdd) of the options on the underlying, nearest first
         */
        public synchronized ArrayList<String> getDateArrayWithDay(String code, short market) {
            // The TreeSet drops duplicate expiry days and keeps them ascending. Because yyyymmdd
            // integers sort numerically in calendar order, the nearest expiry comes first.
            TreeSet<Integer> days = new TreeSet<>();
            for (PbStockRecord record : options(code, market)) {
                days.add(record.OptionRecord.StrikeDate);
            }
            ArrayList<String> list = new ArrayList<>();
            for (int day : days) {
                list.add(String.valueOf(day));
            }
            return list;
        }

        /**
         * @return the underlyings of the options in this store, by market and code
         */
        public synchronized ArrayList<PbCodeInfo> getBiaoDiListWithDeal() {
            // Keyed by the "market:code" string, so the result is in text order. For example,
            // "10:A" comes before "2:A".
            TreeMap<String, PbCodeInfo> underlyings = new TreeMap<>();
            for (PbStockRecord record : mRecords.values()) {
                PbOptionRecord option = record.OptionRecord;
                // The containsKey test means each underlying is looked up once, not once per
                // option on it.
                if (option != null && !underlyings.containsKey(key(option.StockMarket, option.StockCode))) {
                    PbCodeInfo info = new PbCodeInfo(option.StockMarket, option.StockCode);
                    PbStockRecord underlying = new PbStockRecord();
                    // Falls back to the underlying's code as its name when mOther does not hold
                    // the underlying. When this store is mOther itself, the nested lock is
                    // reentrant.
                    info.ContractName = searchBiaoDi(underlying, option.StockMarket, option.StockCode)
                            ? underlying.ContractName : option.StockCode;
                    underlyings.put(key(option.StockMarket, option.StockCode), info);
                }
            }
            return new ArrayList<>(underlyings.values());
        }

        /**
         * The base information kept for a contract: none beyond its record.
         * @return whether the store holds the contract
         */
        public synchronized boolean getStockBaseInfo(PbStockBaseInfoRecord out, short market, String code) {
            // out is never written; only the presence of the record is reported.
            return mRecords.containsKey(key(market, code));
        }

        /**
         * Stores record; an existing record of the contract is replaced only when replace is set.
         */
        public synchronized void addRecord(PbStockRecord record, boolean replace) {
            // The key comes from the record's own MarketID and ContractID. The record is stored by
            // reference, so later changes by the caller show in the store, while getData hands out
            // copies.
            String key = key(record.MarketID, record.ContractID);
            // With replace false, the first record added for a contract stays.
            if (replace || !mRecords.containsKey(key)) {
                mRecords.put(key, record);
            }
        }
    }

    /**
     * The markets of the quote system.
     */
    public static class PbMarketInfo {
        /**
         * The list is held as given, not copied.
         */
        private final List<PbMarketBasicInfo> mMarkets;

        PbMarketInfo(List<PbMarketBasicInfo> markets) {
            mMarkets = markets;
        }

        public List<PbMarketBasicInfo> getMarkets() {
            return mMarkets;
        }

        public PbMarketBasicInfo getItemByMarket(short market) {
            // Linear scan. When MarketIDs repeat, the first match wins; the result is null when no
            // market matches.
            for (PbMarketBasicInfo item : mMarkets) {
                if (item.MarketID == market) {
                    return item;
                }
            }
            return null;
        }

        /**
         * @return the group of the market at groupOffset, or null
         */
        public PbMarketBasicInfo.PbMarketGroupInfo searchMarketGroupInfo(short market, String groupCode, short groupOffset) {
            // A group is matched by Offset alone. The result is null when the market is unknown or
            // has no group at that offset.
            PbMarketBasicInfo item = getItemByMarket(market);
            if (item != null) {
                for (PbMarketBasicInfo.PbMarketGroupInfo group : item.Groups) {
                    if (group.Offset == groupOffset) {
                        return group;
                    }
                }
            }
            return null;
        }
    }
}
