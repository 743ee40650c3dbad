/*
 * Stand-in for the quote module ("PbModuleHQ"), in the real app a native engine connected to the
 * vendor's quote servers. Its market data lies on the classpath: hq/contracts.json (the markets
 * with their trading sessions, the contracts with their name-table fields and option terms) and
 * hq/bars.csv (day bars). The last day of the bars is "today": its minutes run from the day's open
 * to its low and high (the low first on a rising day) and on to its close, and the session stands
 * at three fifths when the module starts; while anyone subscribes, the session moves on one minute
 * every TICK_MS. Option expiries keep their distance from that last day, counted from the device's
 * today. From this it computes the quotes (with a five-level book a tick apart around the last
 * price, a level holding as many minutes' volume as its depth, and limits 10% off the previous
 * close), which it writes into PbHQDataManager's cache as the engine does, the minute trend and
 * the day, week, month and minute K-lines, and it answers through PbPlatMainController's reply
 * protocol: functionNO 1 quotes (the reply to HQSubscribe, at once followed by the subscription's
 * first push, and the pushes, what 1002, to each subscriber), 11 the trend, 12 K-lines; rows under
 * "data". Replies leave after a short latency from the module's own thread, as they would over the
 * network.
 */
package com.galrero.hqunit;

import android.os.Handler;
import android.os.Looper;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbOptionRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbHQService {
    public static final int FUNC_QUOTE = 1;
    public static final int FUNC_TREND = 11;
    public static final int FUNC_KLINE = 12;
    public static final long TICK_MS = 3000;
    private static final long LATENCY_MS = 20;
    /** K-line cycle → minutes a bar; cycles 1, 2, 3 are day, week and month */
    private static final int[][] MINUTE_CYCLES = {{6, 1}, {8, 5}, {9, 15}, {10, 30}, {11, 60}};

    private final HashMap<Short, PbNameTable> mNameTables = new HashMap<>();
    private final ArrayList<PbMarketBasicInfo> mMarkets = new ArrayList<>();
    private final LinkedHashMap<String, Contract> mContracts = new LinkedHashMap<>();
    private final HashMap<Integer, List<Contract>> mSubscriptions = new HashMap<>();
    private final AtomicInteger mRequestNO = new AtomicInteger();
    private final ExecutorService mAnswers = Executors.newSingleThreadExecutor();
    private final Handler mClock = new Handler(Looper.getMainLooper());
    private final Runnable mTickRunnable = this::tick;
    /** minutes the session has moved on since the module started */
    private int mTick;

    /** a contract: its name-table row, sessions, option terms and day bars in price units */
    private static class Contract {
        PbNameTableItem item;
        PbMarketBasicInfo market;
        PbOptionRecord option;
        final ArrayList<PbKLineRecord> days = new ArrayList<>();
        int minutes;
    }

    public PbHQService() {
        JSONObject data = (JSONObject) JSONValue.parse(new InputStreamReader(
                PbHQService.class.getResourceAsStream("/hq/contracts.json"), StandardCharsets.UTF_8));
        for (Object m : (JSONArray) data.get("markets")) {
            PbMarketBasicInfo market = new PbMarketBasicInfo();
            market.MarketID = (short) num(m, "market");
            market.Code = ((JSONObject) m).getAsString("code");
            for (Object g : (JSONArray) ((JSONObject) m).get("groups")) {
                PbMarketBasicInfo.PbMarketGroupInfo group = new PbMarketBasicInfo.PbMarketGroupInfo();
                group.Offset = (short) num(g, "offset");
                group.Flag = (short) num(g, "flag");
                for (Object session : (JSONArray) ((JSONObject) g).get("sessions")) {
                    String[] times = session.toString().split("-");
                    group.Start[group.TradeFields] = (short) PbSTD.StringToInt(times[0]);
                    group.End[group.TradeFields++] = (short) PbSTD.StringToInt(times[1]);
                }
                market.Groups.add(group);
            }
            mMarkets.add(market);
            mNameTables.put(market.MarketID, new PbNameTable());
        }
        for (Object o : (JSONArray) data.get("contracts")) {
            JSONObject json = (JSONObject) o;
            Contract c = new Contract();
            c.item = new PbNameTableItem();
            c.item.MarketID = (short) num(json, "market");
            c.item.ContractID = json.getAsString("code");
            c.item.ExchContractID = c.item.ContractID;
            c.item.ContractName = json.getAsString("name");
            c.item.GroupCode = json.getAsString("group");
            c.item.PriceDecimal = (short) num(json, "decimal");
            c.item.PriceRate = num(json, "rate");
            c.item.VolUnit = num(json, "volUnit");
            c.item.Multiplier = json.getAsNumber("multiplier").floatValue();
            for (PbMarketBasicInfo market : mMarkets) {
                if (market.MarketID == c.item.MarketID) {
                    c.market = market;
                }
            }
            PbMarketBasicInfo.PbMarketGroupInfo group = c.market.Groups.get(c.item.GroupOffset);
            c.item.GroupFlag = group.Flag;
            for (int i = 0; i < group.TradeFields; i++) {
                c.minutes += PbSTD.getMinutes(group.Start[i], group.End[i]);
            }
            JSONObject option = (JSONObject) json.get("option");
            if (option != null) {
                c.option = new PbOptionRecord();
                c.option.MarketID = c.item.MarketID;
                c.option.OptionCP = (byte) num(option, "cp");
                c.option.StrikePrice = option.getAsNumber("strike").floatValue();
                c.option.StrikeDate = num(option, "expiry");
                c.option.StrikeDateNoDay = c.option.StrikeDate / 100;
                c.option.StockMarket = (short) num(option, "underlyingMarket");
                c.option.StockCode = option.getAsString("underlyingCode");
                c.option.HisVolatility = option.getAsNumber("volatility").floatValue();
            }
            mNameTables.get(c.item.MarketID).mItems.put(c.item.ContractID, c.item);
            mContracts.put(c.item.MarketID + ":" + c.item.ContractID, c);
        }
        loadBars();
        for (Contract c : mContracts.values()) {
            if (c.option != null) {
                c.option.StrikeDate = fromToday(c.option.StrikeDate, c.days.get(c.days.size() - 1).date);
                c.option.StrikeDateNoDay = c.option.StrikeDate / 100;
            }
        }
        publishQuotes();
    }

    private static int num(Object json, String key) {
        return ((JSONObject) json).getAsNumber(key).intValue();
    }

    private void loadBars() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                PbHQService.class.getResourceAsStream("/hq/bars.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] f = line.split(",");
                Contract c = line.startsWith("#") ? null : mContracts.get(f[0] + ":" + f[1]);
                if (c == null) {
                    continue;
                }
                PbKLineRecord day = new PbKLineRecord();
                day.date = PbSTD.StringToInt(f[2]);
                day.open = price(c, f[3]);
                day.high = price(c, f[4]);
                day.low = price(c, f[5]);
                day.close = price(c, f[6]);
                day.volume = Long.parseLong(f[7]);
                day.amount = Double.parseDouble(f[8]);
                day.ccl = Double.parseDouble(f[9]);
                c.days.add(day);
            }
        } catch (IOException e) {
            throw new IllegalStateException("hq/bars.csv", e);
        }
    }

    private static int price(Contract c, String yuan) {
        return (int) Math.round(PbSTD.StringToDouble(yuan) * c.item.PriceRate);
    }

    public PbNameTable getNameTable(short market) {
        return mNameTables.get(market);
    }

    public List<PbMarketBasicInfo> getMarketList() {
        return mMarkets;
    }

    /**
     * Subscribes receiver to the quotes of the contracts in json ({"1": [{"2": market, "3": code}]}),
     * in place of its earlier subscription, and answers with their quotes.
     */
    public synchronized int HQSubscribe(int owner, int receiver, int flag, String json) {
        List<Contract> contracts = new ArrayList<>();
        Object codes = ((JSONObject) JSONValue.parse(json)).get("1");
        if (codes instanceof JSONArray) {
            for (Object code : (JSONArray) codes) {
                Contract c = mContracts.get(((JSONObject) code).get("2") + ":" + ((JSONObject) code).get("3"));
                if (c != null) {
                    contracts.add(c);
                }
            }
        }
        mSubscriptions.put(receiver, contracts);
        // Every subscription re-arms the clock one TICK_MS ahead, so frequent subscribing
        // postpones the next minute; the clock runs on the main looper, the replies on mAnswers.
        mClock.removeCallbacks(mTickRunnable);
        mClock.postDelayed(mTickRunnable, TICK_MS);
        int requestNO = answer(receiver, FUNC_QUOTE, quoteRows(contracts));
        // Queued behind the reply's latency sleep on the same single thread, so the first push
        // always arrives after the reply.
        mAnswers.execute(() -> push(receiver, contracts));
        return requestNO;
    }

    /**
     * Answers with today's minutes of the contract so far: now (price), average, volume.
     * @return the request number, -1 for an unknown contract
     */
    public synchronized int HQQueryTrend(int owner, int receiver, short market, String code, String json) {
        Contract c = mContracts.get(market + ":" + code);
        if (c == null) {
            return -1;
        }
        JSONArray rows = new JSONArray();
        long sum = 0;
        ArrayList<PbKLineRecord> minutes = minuteBars(c, c.days.size() - 1);
        for (int i = 0; i < minutes.size(); i++) {
            sum += minutes.get(i).close;
            JSONObject row = new JSONObject();
            row.put("time", minutes.get(i).time / 100);
            row.put("now", minutes.get(i).close);
            row.put("average", (int) (sum / (i + 1)));
            row.put("volume", minutes.get(i).volume);
            rows.add(row);
        }
        return answer(receiver, FUNC_TREND, rows);
    }

    /**
     * Answers with the contract's K-line of the cycle in json ({"cycle": n}): 1 day, 2 week,
     * 3 month, 6/8/9/10/11 1/5/15/30/60 minutes (the last three days).
     * @return the request number, -1 for an unknown contract
     */
    public synchronized int HQQueryHistory(int owner, int receiver, short market, String code, String json) {
        Contract c = mContracts.get(market + ":" + code);
        if (c == null) {
            return -1;
        }
        int cycle = PbSTD.StringToInt(String.valueOf(((JSONObject) JSONValue.parse(json)).get("cycle")));
        ArrayList<PbKLineRecord> bars = new ArrayList<>();
        int minutes = 0;
        for (int[] m : MINUTE_CYCLES) {
            minutes = m[0] == cycle ? m[1] : minutes;
        }
        if (minutes > 0) {
            for (int d = Math.max(0, c.days.size() - 3); d < c.days.size(); d++) {
                bars.addAll(merge(minuteBars(c, d), minutes, 0));
            }
        } else {
            bars = merge(days(c), 0, cycle);
        }
        JSONArray rows = new JSONArray();
        for (PbKLineRecord bar : bars) {
            JSONObject row = new JSONObject();
            row.put("date", bar.date);
            row.put("time", bar.time);
            row.put("open", bar.open);
            row.put("high", bar.high);
            row.put("low", bar.low);
            row.put("close", bar.close);
            row.put("volume", bar.volume);
            row.put("amount", bar.amount);
            row.put("ccl", bar.ccl);
            rows.add(row);
        }
        return answer(receiver, FUNC_KLINE, rows);
    }

    private int answer(int receiver, int functionNO, JSONArray rows) {
        int requestNO = mRequestNO.incrementAndGet();
        JSONObject jData = new JSONObject();
        jData.put("data", rows);
        mAnswers.execute(() -> {
            try {
                Thread.sleep(LATENCY_MS);
            } catch (InterruptedException e) {
                return;
            }
            PbPlatMainController.getInstance().sendModuleMessage(receiver, PbPlatMainController.MSG_ALL_RETURN,
                    PbPlatMainController.MODULE_HQ, 0, requestNO, functionNO, 0, jData);
        });
        return requestNO;
    }

    /** the session moves on a minute: new quotes, pushed to every subscriber */
    private synchronized void tick() {
        mTick++;
        publishQuotes();
        boolean open = false;
        for (Contract c : mContracts.values()) {
            // The clock stops once every contract stands at its last session minute; a later
            // subscription re-arms it, but now stays clamped, so the pushed quotes no longer
            // change.
            open |= now(c) < c.minutes - 1;
        }
        for (Map.Entry<Integer, List<Contract>> subscription : mSubscriptions.entrySet()) {
            push(subscription.getKey(), subscription.getValue());
        }
        if (open) {
            mClock.postDelayed(mTickRunnable, TICK_MS);
        }
    }

    private void push(int receiver, List<Contract> contracts) {
        JSONObject jData = new JSONObject();
        jData.put("data", quoteRows(contracts));
        PbPlatMainController.getInstance().sendModuleMessage(receiver, PbPlatMainController.MSG_PUSH,
                PbPlatMainController.MODULE_HQ, 0, 0, FUNC_QUOTE, 0, jData);
    }

    private JSONArray quoteRows(List<Contract> contracts) {
        JSONArray rows = new JSONArray();
        for (Contract c : contracts) {
            PbKLineRecord today = today(c);
            JSONObject row = new JSONObject();
            row.put("2", c.item.MarketID);
            row.put("3", c.item.ContractID);
            row.put("5", today.close);
            rows.add(row);
        }
        return rows;
    }

    /** writes each contract's record with its quote into the quote cache */
    private void publishQuotes() {
        for (Contract c : mContracts.values()) {
            PbStockRecord record = new PbStockRecord();
            record.MarketID = c.item.MarketID;
            record.ContractID = c.item.ContractID;
            record.ContractName = c.item.ContractName;
            record.ExchContractID = c.item.ExchContractID;
            record.MarketCode = c.market.Code;
            record.GroupCode = c.item.GroupCode;
            record.GroupFlag = c.item.GroupFlag;
            record.GroupOffset = c.item.GroupOffset;
            record.PriceDecimal = c.item.PriceDecimal;
            record.PriceRate = c.item.PriceRate;
            record.VolUnit = c.item.VolUnit;
            record.Multiplier = c.item.Multiplier;
            PbMarketBasicInfo.PbMarketGroupInfo group = c.market.Groups.get(c.item.GroupOffset);
            record.TradeFields = group.TradeFields;
            record.Start = group.Start.clone();
            record.End = group.End.clone();
            record.OptionRecord = c.option;
            PbKLineRecord today = today(c);
            record.HQRecord.MarketID = c.item.MarketID;
            record.HQRecord.nLastPrice = today.close;
            record.HQRecord.nHighPrice = today.high;
            record.HQRecord.nLowPrice = today.low;
            // With a single day bar there is no previous close, so today's open stands in for it.
            record.HQRecord.nLastClear = c.days.size() > 1 ? c.days.get(c.days.size() - 2).close : today.open;
            int tick = tick(c);
            // Limits are rounded to whole ticks: previous close 3501 with tick 2 gives 3851.1 / 2
            // = 1925.55, rounded to 1926, so an up limit of 3852.
            record.HQRecord.nUpLimitPrice = (int) Math.round(record.HQRecord.nLastClear * 1.1 / tick) * tick;
            record.HQRecord.nDownLimitPrice = (int) Math.round(record.HQRecord.nLastClear * 0.9 / tick) * tick;
            for (int i = 0; i < 5; i++) {
                record.HQRecord.nBuyPrice[i] = today.close - i * tick;
                record.HQRecord.nSellPrice[i] = today.close + (i + 1) * tick;
                record.HQRecord.nBuyVolume[i] = record.HQRecord.nSellVolume[i]
                        = (i + 1) * Math.max(1, c.days.get(c.days.size() - 1).volume / c.minutes);
            }
            PbHQDataManager.getInstance().getHQDataByMarket(c.item.MarketID, c.item.GroupFlag).addRecord(record, true);
        }
    }

    /** the minute of today's session the contract stands at */
    private int now(Contract c) {
        // With 240 session minutes the contract starts at minute 144 and reaches its last, 239,
        // after 95 ticks.
        return Math.min(c.minutes - 1, c.minutes * 3 / 5 + mTick);
    }

    /** the day bars, today's only up to now */
    private ArrayList<PbKLineRecord> days(Contract c) {
        ArrayList<PbKLineRecord> days = new ArrayList<>(c.days.subList(0, c.days.size() - 1));
        days.add(today(c));
        return days;
    }

    private PbKLineRecord today(Contract c) {
        return merge(minuteBars(c, c.days.size() - 1), c.minutes, 0).get(0);
    }

    /**
     * The minutes of day d: from the open to the first extreme, the second extreme and the close,
     * in even steps of whole ticks; each minute has an equal part of the day's volume. Today's
     * minutes end at now.
     */
    private ArrayList<PbKLineRecord> minuteBars(Contract c, int d) {
        PbKLineRecord day = c.days.get(d);
        boolean rising = day.close >= day.open;
        int[] anchors = {day.open, rising ? day.low : day.high, rising ? day.high : day.low, day.close};
        int tick = tick(c);
        int last = d == c.days.size() - 1 ? now(c) : c.minutes - 1;
        PbMarketBasicInfo.PbMarketGroupInfo group = c.market.Groups.get(c.item.GroupOffset);
        ArrayList<PbKLineRecord> bars = new ArrayList<>();
        int previous = day.open;
        for (int i = 0, session = 0, inSession = 0; i <= last; i++, inSession++) {
            // Moves to the next trading session once the current one's minutes are used up;
            // inSession counts the minutes within it.
            if (inSession == PbSTD.getMinutes(group.Start[session], group.End[session])) {
                session++;
                inSession = 0;
            }
            // pos runs from 0 at the first minute to 3 at the last; seg picks the leg between two
            // anchors and is capped at 2, so the last minute lands on the close. With 241 minutes,
            // minute 120 gives pos 1.5, halfway between the two extremes.
            double pos = 3.0 * i / (c.minutes - 1);
            int seg = Math.min((int) pos, 2);
            int price = tick * (int) Math.round((anchors[seg] + (anchors[seg + 1] - anchors[seg]) * (pos - seg)) / tick);
            // Bars are stamped with the end of their minute: the first minute of a session
            // starting at 900 gets 901, stored as 90100 (hhmmss).
            int minute = group.Start[session] / 100 * 60 + group.Start[session] % 100 + inSession + 1;
            PbKLineRecord bar = new PbKLineRecord();
            bar.date = day.date;
            bar.time = (minute / 60 * 100 + minute % 60) * 100;
            bar.open = previous;
            bar.close = price;
            bar.high = Math.max(previous, price);
            bar.low = Math.min(previous, price);
            bar.volume = day.volume / c.minutes;
            bar.amount = (double) price / c.item.PriceRate * bar.volume * c.item.Multiplier;
            bar.ccl = day.ccl;
            bars.add(bar);
            previous = price;
        }
        return bars;
    }

    /** the price tick of the contract: one unit of its last decimal */
    private static int tick(Contract c) {
        // PriceRate 1000 with PriceDecimal 2 gives a tick of 1000 / 100 = 10 units; it is never
        // below 1.
        return Math.max(1, c.item.PriceRate / (int) Math.pow(10, c.item.PriceDecimal));
    }

    /**
     * Joins bars: every n of them (n > 0), or those of one week (cycle 2) or month (cycle 3);
     * cycle 1 keeps them as they are.
     */
    private static ArrayList<PbKLineRecord> merge(List<PbKLineRecord> bars, int n, int cycle) {
        ArrayList<PbKLineRecord> merged = new ArrayList<>();
        PbKLineRecord current = null;
        long currentKey = -1;
        for (int i = 0; i < bars.size(); i++) {
            PbKLineRecord bar = bars.get(i);
            // The key decides which bars join: index / n for minute cycles, the week or yyyymm for
            // cycles 2 and 3, and the index itself, one bar each, otherwise.
            long key = n > 0 ? i / n : cycle == 2 ? week(bar.date) : cycle == 3 ? bar.date / 100 : i;
            if (current == null || key != currentKey) {
                current = new PbKLineRecord();
                current.open = bar.open;
                current.high = bar.high;
                current.low = bar.low;
                merged.add(current);
                currentKey = key;
            }
            current.date = bar.date;
            current.time = bar.time;
            current.close = bar.close;
            current.high = Math.max(current.high, bar.high);
            current.low = Math.min(current.low, bar.low);
            current.volume += bar.volume;
            current.amount += bar.amount;
            current.ccl = bar.ccl;
        }
        return merged;
    }

    /** the number of the week (Monday to Sunday) of a yyyymmdd date */
    private static long week(int date) {
        // Day 0 of the epoch was a Thursday, so adding 3 starts each week on a Monday: day 4, the
        // first Monday, gives week 1, and day 3, a Sunday, week 0.
        return (day(date) + 3) / 7;
    }

    /** the number of the day of a yyyymmdd date */
    private static long day(int date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(date / 10000, date / 100 % 100 - 1, date % 100);
        return calendar.getTimeInMillis() / 86400000L;
    }

    /** the day (yyyymmdd) as far from today as date is from the day from */
    private static int fromToday(int date, int from) {
        Calendar calendar = Calendar.getInstance();
        // The distance is counted in UTC days while today comes from the device's default zone and
        // clock.
        calendar.add(Calendar.DATE, (int) (day(date) - day(from)));
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DATE);
    }
}
