/*
 * Stand-in for the trade module ("PbModuleTrade"), in the real app a native library that keeps
 * the connections to the brokers' trade servers. Its "server" is the classpath file
 * trade/accounts.json: the accounts of each login type ("0" stock, "5" margin, "6" stock option,
 * "7" gold, "8" futures, "10" spot), each with one password per password type and the trade node
 * it belongs to (system type "1" 正式 / "2" 模拟, login notice, navigation title and colour).
 * Changed passwords are kept in <files>/pbres/conf/TradeModule.json.
 *
 * Requests: WTRequest(owner, receiver, cid, functionNo, params), params a JSON object keyed by
 * field numbers: 6011 login {601 login type, 602 account, 603 password, 604 password type} opens
 * a connection and answers with its cid as reservId and one row {601, 602, 610 node notice,
 * 611 notice type, 612 system type, 613 nav title, 614 nav colour}; 6012 password change
 * {603 old, 605 new} and 6013 logout act on the connection cid. Answers (what 1000) carry jData
 * {"1": status, negative on error, "2": message, "data": rows}. One login type works in one
 * system at a time: a login into another system is refused and pushed (what 1002) to the
 * receiver as Bundle key "systemInfo" = "loginType,systemType".
 * Orders (field numbers: PbJYDataManager.FIELD_): 6021 places one {54 market, 63 code, 112 buy '0'
 * / sell '1', 117 open '0' / close '1' (stock and margin accounts: a sell closes), 130 quantity,
 * 131 price} of a contract the quote module lists, answering the order row with 150 its number;
 * 6022 cancels an open one {150}; 6031, 6032, 6033 answer the orders (151 已报 / 已成 / 已撤),
 * deals and positions. An open order fills whole against the quote module's last price (from
 * PbHQDataManager's cache) once that reaches its price (at or below a buy's, at or above a
 * sell's), checked on each order and query: a deal at the last price, and a position per contract
 * and side.
 * 6034 answers a stock or margin account's available funds {230}: its "funds" in accounts.json,
 * less what its bought deals paid and plus what its sold ones got.
 * Each account's orders, deals and positions are kept in <files>/pbres/conf/TradeOrders.json.
 * The connection's data the trade pages read directly: the account's holder account (股东账号) and
 * seat (席位号) per trade market ("holders" in accounts.json), and for a stock-option account the
 * option contracts it may trade, from the quote module's cache, with their price tick and the
 * exchange's margin of one short contract.
 * State: the open connections (cid -> Session), each answering pushes to its login's receiver.
 * H5 pages send the same requests through H5Request (reservId = cid). Further functions on a
 * connection: 6026 the settlement-statement login keys of a futures account {444 company id,
 * 490 user id, 491 key id (new on each request), 492 the key's password}; 6051 query, 6052 add,
 * 6053 delete the cloud orders kept for the connection {"kind": "condition" or "stopProfit",
 * "code", "vol", further fields of the order; "id" to delete}; 6061 the account's bank-futures
 * transfers as accounts.json lists them. Option exercise on a long option position {54, 63}:
 * 6041 exercises 130 of its free quantity, which leaves the position; 6042 sets its automatic
 * exercise {180 "1" on / "0" off}, kept on the position row.
 * Open orders are also matched every TICK_MS while a connection is open, and each fill is pushed
 * (what 1002, function 56005) to the connection's receiver as a trade notice {"2": its text}. A
 * connection that sends no request for longer than onlineMinutes ends, and 504 is sent for it.
 */
package com.galrero.tradeModule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Module;
import com.galrero.pbmobile.PbApplication;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbStockRecord;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.TreeSet;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbTradeRequestService implements PbH5Module {
    private static final String STATE_FILE = "pbres/conf/TradeModule.json";
    private static final String ORDERS_FILE = "pbres/conf/TradeOrders.json";
    /** how often open orders are matched and the online limit checked */
    public static final long TICK_MS = 3000;
    /** the online limit: a connection that sends no request for longer ends */
    public static int onlineMinutes = 30;

    /** one open connection */
    private static class Session {
        final JSONObject account;
        final JSONObject node;
        /** where pushes for this connection go */
        final int receiver;
        /** uptime of the connection's last request */
        long lastRequest = SystemClock.uptimeMillis();

        Session(JSONObject account, JSONObject node, int receiver) {
            this.account = account;
            this.node = node;
            this.receiver = receiver;
        }
    }

    private final HashMap<Integer, Session> mSessions = new HashMap<>();
    private int mLastCid = 0;
    private int mRequestNo = 0;
    /** cid -> the connection's cloud orders (condition and stop-profit orders) */
    private final HashMap<Integer, JSONArray> mCloudOrders = new HashMap<>();
    private int mLastCloudOrderId = 0;
    private final Handler mClock = new Handler(Looper.getMainLooper());
    private final Runnable mTickRunnable = this::tick;

    public synchronized int WTRequest(int owner, int receiver, int cid, int functionNo, String params) {
        JSONObject in = params == null || params.isEmpty() ? new JSONObject() : (JSONObject) JSONValue.parse(params);
        Session session = mSessions.get(cid);
        if (functionNo == 6011) {
            return login(receiver, in);
        }
        if (session == null) {
            return answer(receiver, cid, functionNo, -1, "连接不存在，请重新登录", null);
        }
        session.lastRequest = SystemClock.uptimeMillis();
        switch (functionNo) {
            case 6012:
                return changePassword(receiver, cid, session, in);
            case 6013:
                mSessions.remove(cid);
                return answer(receiver, cid, functionNo, 0, "已退出登录", null);
            case 6026:
                return settlementKeys(receiver, cid, session);
            case 6051:
            case 6052:
            case 6053:
                return cloudOrders(receiver, cid, functionNo, in);
            case 6041:
            case 6042:
                return exercise(receiver, cid, session, functionNo, in);
            case 6061:
                return answerRows(receiver, cid, functionNo, 0, "", (JSONArray) session.account.getOrDefault("transfers", new JSONArray()));
            case 6021:
                return order(receiver, cid, session, in);
            case 6022:
                return cancel(receiver, cid, session, in);
            case 6031:
            case 6032:
            case 6033:
            case 6034:
                return query(receiver, cid, session, functionNo);
            default:
                return answer(receiver, cid, functionNo, -1, "不支持的功能号" + functionNo, null);
        }
    }

    /**
     * Resynchronises connection cid: its orders (6031) are answered again to the connection's receiver
     * (the trade data manager, which hands them on to the page shown).
     * @return the request number, -1 for no such connection
     */
    public int WTSynFlash(int cid, int flag, String params) {
        Session session = mSessions.get(cid);
        return session == null ? -1 : WTRequest(session.receiver, session.receiver, cid, 6031, params);
    }

    @Override
    public int H5Request(int owner, int receiver, int reservId, int functionNO, String jParams) {
        return WTRequest(owner, receiver, reservId, functionNO, jParams);
    }

    private int settlementKeys(int receiver, int cid, Session session) {
        String companyId = string(session.node, "companyId");
        if (companyId.isEmpty()) {
            return answer(receiver, cid, 6026, -1, "该账户不支持查询结算单", null);
        }
        String keyId = UUID.randomUUID().toString().replace("-", "");
        JSONObject row = new JSONObject();
        row.put("444", companyId);
        row.put("490", string(session.account, "account"));
        row.put("491", keyId);
        row.put("492", sha256(string(session.account, "account") + keyId + passwords(session.account).get(0)).substring(0, 16));
        return answer(receiver, cid, 6026, 0, "", row);
    }

    private int cloudOrders(int receiver, int cid, int functionNo, JSONObject in) {
        JSONArray orders = mCloudOrders.computeIfAbsent(cid, k -> new JSONArray());
        String kind = string(in, "kind");
        if (functionNo == 6052) {
            if (string(in, "code").isEmpty() || PbSTD.StringToInt(string(in, "vol")) <= 0) {
                return answer(receiver, cid, functionNo, -1, "请输入合约代码和数量", null);
            }
            JSONObject order = new JSONObject(in);
            order.put("id", String.valueOf(++mLastCloudOrderId));
            order.put("status", "未触发");
            orders.add(order);
            return answer(receiver, cid, functionNo, 0, "条件单已提交", order);
        }
        if (functionNo == 6053) {
            for (Object o : orders) {
                if (string((JSONObject) o, "id").equals(string(in, "id"))) {
                    orders.remove(o);
                    return answer(receiver, cid, functionNo, 0, "条件单已删除", (JSONObject) o);
                }
            }
            return answer(receiver, cid, functionNo, -1, "条件单不存在", null);
        }
        JSONArray rows = new JSONArray();
        for (Object o : orders) {
            if (kind.equals(string((JSONObject) o, "kind"))) {
                rows.add(o);
            }
        }
        return answerRows(receiver, cid, functionNo, 0, "", rows);
    }

    private int exercise(int receiver, int cid, Session session, int functionNo, JSONObject in) {
        JSONObject book = book(session);
        JSONObject cc = position(book, string(in, "54"), string(in, "63"), "0");
        PbStockRecord quote = quote(string(in, "54"), string(in, "63"));
        if (cc == null || quote == null || quote.OptionRecord == null) {
            return answer(receiver, cid, functionNo, -1, "没有可行权的持仓", null);
        }
        if (functionNo == 6042) {
            cc.put("180", string(in, "180"));
        } else {
            int count = PbSTD.StringToInt(string(in, "130"));
            if (count <= 0 || count > free(book, cc)) {
                return answer(receiver, cid, functionNo, -1, "行权数量超过可用持仓", null);
            }
            int now = PbSTD.StringToInt(string(cc, "170")) - count;
            cc.put("170", String.valueOf(now));
            if (now == 0) {
                ((JSONArray) book.get("cc")).remove(cc);
            }
        }
        save(session, book);
        return answer(receiver, cid, functionNo, 0, functionNo == 6042 ? "自动行权设置成功" : "行权申报成功", cc);
    }

    private int login(int receiver, JSONObject in) {
        String loginType = string(in, "601");
        JSONObject server = server();
        JSONObject account = null;
        for (Object o : (JSONArray) server.get("accounts")) {
            JSONObject a = (JSONObject) o;
            if (loginType.equals(string(a, "loginType")) && string(in, "602").equals(string(a, "account"))) {
                account = a;
            }
        }
        if (account == null) {
            return answer(receiver, 0, 6011, -1, "账号不存在", null);
        }
        JSONArray passwords = passwords(account);
        int type = Integer.parseInt(string(in, "604"));
        if (type < 0 || type >= passwords.size() || !passwords.get(type).equals(string(in, "603"))) {
            return answer(receiver, 0, 6011, -2, "密码错误", null);
        }
        JSONObject node = (JSONObject) ((JSONObject) server.get("nodes")).get(string(account, "node"));
        String systemType = string(node, "systemType");
        for (Session s : mSessions.values()) {
            if (loginType.equals(string(s.account, "loginType")) && !systemType.equals(string(s.node, "systemType"))) {
                Bundle push = new Bundle();
                push.putString("systemInfo", loginType + "," + systemType);
                PbPlatMainController.getInstance().sendModuleMessage(receiver, PbPlatMainController.MSG_PUSH,
                        PbPlatMainController.MODULE_TRADE, 0, 0, 6011, 0, null, push);
                return answer(receiver, 0, 6011, -3, "已登录其他交易环境，请切换后登录", null);
            }
        }
        int cid = ++mLastCid;
        mSessions.put(cid, new Session(account, node, receiver));
        mClock.removeCallbacks(mTickRunnable);
        mClock.postDelayed(mTickRunnable, TICK_MS);
        String info = string(node, "loginInfo");
        if ("2".equals(string(node, "loginInfoType"))) {
            // the node's notice file, as the module fetches it at login
            files().saveFileWithPath("pbres/conf/" + info.substring(2), read("trade/" + info.substring(2)));
        }
        JSONObject row = new JSONObject();
        row.put("601", loginType);
        row.put("602", string(account, "account"));
        row.put("610", info);
        row.put("611", string(node, "loginInfoType"));
        row.put("612", systemType);
        row.put("613", string(node, "navTitle"));
        row.put("614", string(node, "navColor"));
        return answer(receiver, cid, 6011, 0, "登录成功", row);
    }

    private int changePassword(int receiver, int cid, Session session, JSONObject in) {
        JSONArray passwords = passwords(session.account);
        if (!passwords.get(0).equals(string(in, "603"))) {
            return answer(receiver, cid, 6012, -2, "原密码错误", null);
        }
        String newPassword = string(in, "605");
        if (newPassword.length() < 6) {
            return answer(receiver, cid, 6012, -1, "新密码至少6位", null);
        }
        passwords.set(0, newPassword);
        JSONObject state = state();
        state.put(key(session.account), passwords);
        files().saveFileWithPath(STATE_FILE, state.toJSONString());
        return answer(receiver, cid, 6012, 0, "密码修改成功", null);
    }

    private int order(int receiver, int cid, Session session, JSONObject in) {
        int count = PbSTD.StringToInt(string(in, "130"));
        double price = PbSTD.StringToDouble(string(in, "131").split(" ")[0]);
        PbStockRecord quote = quote(string(in, "54"), string(in, "63"));
        if (quote == null) {
            return answer(receiver, cid, 6021, -1, "合约不存在", null);
        } else if (count <= 0) {
            return answer(receiver, cid, 6021, -1, "委托数量错误", null);
        } else if (price <= 0) {
            return answer(receiver, cid, 6021, -1, "委托价格错误", null);
        }
        JSONObject book = book(session);
        boolean buy = "0".equals(string(in, "112"));
        String loginType = string(session.account, "loginType");
        boolean close = ("0".equals(loginType) || "5".equals(loginType)) ? !buy : "1".equals(string(in, "117"));
        if (close && free(book, position(book, string(in, "54"), string(in, "63"), buy ? "1" : "0")) < count) {
            return answer(receiver, cid, 6021, -1, "可用持仓不足", null);
        }
        JSONArray orders = (JSONArray) book.get("wt");
        JSONObject wt = new JSONObject();
        wt.put("54", string(in, "54"));
        wt.put("63", quote.ContractID);
        wt.put("64", quote.ContractName);
        wt.put("112", buy ? "0" : "1");
        wt.put("117", close ? "1" : "0");
        wt.put("130", String.valueOf(count));
        wt.put("131", PbSTD.DataToString(Math.round(price * quote.PriceRate), quote.PriceDecimal, quote.PriceRate));
        wt.put("150", String.valueOf(orders.size() + 1));
        wt.put("151", "已报");
        orders.add(wt);
        fill(cid, session, book);
        save(session, book);
        return answer(receiver, cid, 6021, 0, "委托已提交，委托编号" + wt.get("150"), wt);
    }

    private int cancel(int receiver, int cid, Session session, JSONObject in) {
        JSONObject book = book(session);
        for (Object o : (JSONArray) book.get("wt")) {
            JSONObject wt = (JSONObject) o;
            if (string(wt, "150").equals(string(in, "150")) && "已报".equals(string(wt, "151"))) {
                wt.put("151", "已撤");
                save(session, book);
                return answer(receiver, cid, 6022, 0, "撤单成功", wt);
            }
        }
        return answer(receiver, cid, 6022, -1, "该委托不可撤", null);
    }

    private int query(int receiver, int cid, Session session, int functionNo) {
        JSONObject book = book(session);
        fill(cid, session, book);
        save(session, book);
        if (functionNo == 6034) {
            return answer(receiver, cid, functionNo, 0, "", funds(session, book));
        }
        JSONArray rows = (JSONArray) book.get(functionNo == 6031 ? "wt" : functionNo == 6032 ? "cj" : "cc");
        if (functionNo == 6033) {
            for (Object o : rows) {
                JSONObject cc = (JSONObject) o;
                PbStockRecord quote = quote(string(cc, "54"), string(cc, "63"));
                double last = quote.HQRecord.nLastPrice / (double) quote.PriceRate;
                double cost = PbSTD.StringToDouble(string(cc, "172"));
                int side = "0".equals(string(cc, "112")) ? 1 : -1;
                cc.put("171", String.valueOf(free(book, cc)));
                cc.put("173", PbSTD.DataToString(quote.HQRecord.nLastPrice, quote.PriceDecimal, quote.PriceRate));
                cc.put("280", String.format(Locale.US, "%.2f",
                        (last - cost) * side * PbSTD.StringToInt(string(cc, "170")) * quote.Multiplier));
            }
        }
        return answerRows(receiver, cid, functionNo, 0, "", rows);
    }

    /**
     * @return the account's available funds {230}: its "funds" in accounts.json, less what its
     * buys paid and plus what its sales got at their deal prices
     */
    private static JSONObject funds(Session session, JSONObject book) {
        double funds = PbSTD.StringToDouble(string(session.account, "funds"));
        for (Object o : (JSONArray) book.get("cj")) {
            JSONObject cj = (JSONObject) o;
            double amount = PbSTD.StringToDouble(string(cj, "160")) * PbSTD.StringToInt(string(cj, "161"));
            funds += "0".equals(string(cj, "112")) ? -amount : amount;
        }
        JSONObject row = new JSONObject();
        row.put("230", String.format(Locale.US, "%.2f", funds));
        return row;
    }

    /**
     * Ends the connections that passed the online limit (504), and matches the others' open orders.
     */
    private synchronized void tick() {
        long now = SystemClock.uptimeMillis();
        for (Iterator<Map.Entry<Integer, Session>> it = mSessions.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Session> entry = it.next();
            Session session = entry.getValue();
            if (now - session.lastRequest > onlineMinutes * 60000L) {
                it.remove();
                PbPlatMainController.getInstance().sendModuleMessage(session.receiver, 504,
                        PbPlatMainController.MODULE_TRADE, entry.getKey(), 0, 0, 0, null);
                continue;
            }
            JSONObject book = book(session);
            if (fill(entry.getKey(), session, book)) {
                save(session, book);
            }
        }
        if (!mSessions.isEmpty()) {
            mClock.postDelayed(mTickRunnable, TICK_MS);
        }
    }

    /**
     * Matches the book's open orders and pushes a trade notice (56005) for each fill.
     * @return whether any order filled
     */
    private boolean fill(int cid, Session session, JSONObject book) {
        JSONArray deals = match(book);
        String loginType = string(session.account, "loginType");
        String unit = "0".equals(loginType) || "5".equals(loginType) ? "股" : "6".equals(loginType) ? "张" : "手";
        for (Object o : deals) {
            JSONObject cj = (JSONObject) o;
            JSONObject notice = new JSONObject();
            notice.put("2", "您的委托" + string(cj, "63") + ("0".equals(string(cj, "112")) ? "买入" : "卖出")
                    + string(cj, "161") + unit + "已成交，成交价" + string(cj, "160"));
            PbPlatMainController.getInstance().sendModuleMessage(session.receiver, PbPlatMainController.MSG_PUSH,
                    PbPlatMainController.MODULE_TRADE, cid, 0, 56005, 0, notice);
        }
        return !deals.isEmpty();
    }

    /**
     * Fills each open order the last price has reached, at that price, and moves its position.
     * @return the new deals
     */
    private static JSONArray match(JSONObject book) {
        JSONArray deals = new JSONArray();
        for (Object o : (JSONArray) book.get("wt")) {
            JSONObject wt = (JSONObject) o;
            PbStockRecord quote = quote(string(wt, "54"), string(wt, "63"));
            boolean buy = "0".equals(string(wt, "112"));
            double last = quote.HQRecord.nLastPrice / (double) quote.PriceRate;
            double price = PbSTD.StringToDouble(string(wt, "131"));
            if (!"已报".equals(string(wt, "151")) || (buy ? last > price : last < price)) {
                continue;
            }
            wt.put("151", "已成");
            int count = PbSTD.StringToInt(string(wt, "130"));
            JSONObject cj = new JSONObject();
            for (String key : new String[]{"54", "63", "64", "112", "117", "150"}) {
                cj.put(key, wt.get(key));
            }
            cj.put("160", PbSTD.DataToString(quote.HQRecord.nLastPrice, quote.PriceDecimal, quote.PriceRate));
            cj.put("161", String.valueOf(count));
            cj.put("162", new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()));
            ((JSONArray) book.get("cj")).add(cj);
            deals.add(cj);

            boolean close = "1".equals(string(wt, "117"));
            String side = buy != close ? "0" : "1";
            JSONObject cc = position(book, string(wt, "54"), string(wt, "63"), side);
            if (cc == null) {
                cc = new JSONObject();
                for (String key : new String[]{"54", "63", "64"}) {
                    cc.put(key, wt.get(key));
                }
                cc.put("112", side);
                cc.put("170", "0");
                cc.put("172", "0");
                ((JSONArray) book.get("cc")).add(cc);
            }
            int held = PbSTD.StringToInt(string(cc, "170"));
            int now = close ? held - count : held + count;
            if (!close) {
                double cost = (PbSTD.StringToDouble(string(cc, "172")) * held + last * count) / now;
                cc.put("172", String.format(Locale.US, "%.4f", cost));
            }
            cc.put("170", String.valueOf(now));
            if (now == 0) {
                ((JSONArray) book.get("cc")).remove(cc);
            }
        }
        return deals;
    }

    /**
     * @return the position of a contract on a side ("0" long, "1" short), or null
     */
    private static JSONObject position(JSONObject book, String market, String code, String side) {
        for (Object o : (JSONArray) book.get("cc")) {
            JSONObject cc = (JSONObject) o;
            if (market.equals(string(cc, "54")) && code.equals(string(cc, "63")) && side.equals(string(cc, "112"))) {
                return cc;
            }
        }
        return null;
    }

    /**
     * @return the part of a position that open closing orders do not hold yet
     */
    private static int free(JSONObject book, JSONObject cc) {
        if (cc == null) {
            return 0;
        }
        int free = PbSTD.StringToInt(string(cc, "170"));
        for (Object o : (JSONArray) book.get("wt")) {
            JSONObject wt = (JSONObject) o;
            if ("已报".equals(string(wt, "151")) && "1".equals(string(wt, "117"))
                    && string(cc, "63").equals(string(wt, "63")) && string(cc, "54").equals(string(wt, "54"))
                    && !string(cc, "112").equals(string(wt, "112"))) {
                free -= PbSTD.StringToInt(string(wt, "130"));
            }
        }
        return free;
    }

    /**
     * @return the quote of a contract in the quote module's cache, by trade market (the quote
     * market's code), or null when the quote module lists no such contract
     */
    private static PbStockRecord quote(String market, String code) {
        PbHQDataManager hq = PbHQDataManager.getInstance();
        for (PbMarketBasicInfo info : hq.getMarketInfo().getMarkets()) {
            PbStockRecord record = new PbStockRecord();
            if (info.Code.equals(market) && hq.getHQDataByMarket(info.MarketID, (short) 0).getData(record, info.MarketID, code, false)) {
                return record;
            }
        }
        return null;
    }

    /**
     * @return the option contracts a stock-option connection may trade: {"data": rows of 54 trade
     * market, 63 code, 245 price tick, 280 margin of one short contract}
     */
    public synchronized JSONObject GetStepOptionDealedList(int cid) {
        JSONArray rows = new JSONArray();
        Session session = mSessions.get(cid);
        PbHQDataManager.PbHQStore qq = PbHQDataManager.getInstance().getHQData_QQ();
        for (PbCodeInfo stock : session != null && "6".equals(string(session.account, "loginType"))
                ? qq.getBiaoDiListWithDeal() : new ArrayList<PbCodeInfo>()) {
            PbStockRecord underlying = new PbStockRecord();
            qq.searchBiaoDi(underlying, stock.MarketID, stock.ContractID);
            TreeSet<Integer> months = new TreeSet<>();
            for (String day : qq.getDateArrayWithDay(stock.ContractID, stock.MarketID)) {
                months.add(PbSTD.StringToInt(day) / 100);
            }
            for (int month : months) {
                for (byte cp = 0; cp < 2; cp++) {
                    for (PbCodeInfo info : qq.getOptionList(stock.ContractID, stock.MarketID, month, cp)) {
                        PbStockRecord option = new PbStockRecord();
                        qq.getData(option, info.MarketID, info.ContractID, false);
                        JSONObject row = new JSONObject();
                        row.put("54", PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(option.MarketID).Code);
                        row.put("63", option.ContractID);
                        row.put("245", PbSTD.DataToString(option.PriceRate / (int) Math.pow(10, option.PriceDecimal),
                                option.PriceDecimal, option.PriceRate));
                        row.put("280", String.format(Locale.US, "%.2f", margin(option, underlying)));
                        rows.add(row);
                    }
                }
            }
        }
        JSONObject list = new JSONObject();
        list.put("data", rows);
        return list;
    }

    /**
     * The exchange's margin of one short option contract, from the previous closes: for a call
     * (premium + max(12% of the underlying - out-of-the-money amount, 7% of the underlying)), for a
     * put min(premium + max(12% of the underlying - out-of-the-money amount, 7% of the strike),
     * strike), times the multiplier.
     */
    private static double margin(PbStockRecord option, PbStockRecord underlying) {
        double premium = option.HQRecord.nLastClear / (double) option.PriceRate;
        double price = underlying.HQRecord.nLastClear / (double) underlying.PriceRate;
        double strike = option.OptionRecord.StrikePrice;
        if (option.OptionRecord.OptionCP == 0) {
            return (premium + Math.max(0.12 * price - Math.max(strike - price, 0), 0.07 * price)) * option.Multiplier;
        }
        return Math.min(premium + Math.max(0.12 * price - Math.max(price - strike, 0), 0.07 * strike), strike)
                * option.Multiplier;
    }

    /**
     * @return the connection's holder account (股东账号) in the trade market, or ""
     */
    public synchronized String GetGDZHFromMarket(int cid, String market) {
        return holder(cid, market, "gdzh");
    }

    /**
     * @return the connection's seat (席位号) in the trade market, or ""
     */
    public synchronized String GetXWHFromMarket(int cid, String market) {
        return holder(cid, market, "xwh");
    }

    private String holder(int cid, String market, String key) {
        Session session = mSessions.get(cid);
        JSONObject holders = session == null ? null : (JSONObject) session.account.get("holders");
        return string(holders == null ? null : (JSONObject) holders.get(market), key);
    }

    /**
     * @return the account's orders ("wt"), deals ("cj") and positions ("cc")
     */
    private JSONObject book(Session session) {
        String text = files().readFileWithPath(ORDERS_FILE);
        JSONObject books = text == null ? new JSONObject() : (JSONObject) JSONValue.parse(text);
        JSONObject book = (JSONObject) books.get(key(session.account));
        if (book == null) {
            book = new JSONObject();
            for (String list : new String[]{"wt", "cj", "cc"}) {
                book.put(list, new JSONArray());
            }
        }
        return book;
    }

    private void save(Session session, JSONObject book) {
        String text = files().readFileWithPath(ORDERS_FILE);
        JSONObject books = text == null ? new JSONObject() : (JSONObject) JSONValue.parse(text);
        books.put(key(session.account), book);
        files().saveFileWithPath(ORDERS_FILE, books.toJSONString());
    }

    /**
     * @return the account's passwords (one per password type), as last changed
     */
    private JSONArray passwords(JSONObject account) {
        Object changed = state().get(key(account));
        return (JSONArray) (changed != null ? changed : account.get("passwords"));
    }

    private static String key(JSONObject account) {
        return string(account, "loginType") + ":" + string(account, "account");
    }

    private int answer(int receiver, int cid, int functionNo, int status, String message, JSONObject row) {
        JSONArray rows = new JSONArray();
        if (row != null) {
            rows.add(row);
        }
        return answerRows(receiver, cid, functionNo, status, message, rows);
    }

    private int answerRows(int receiver, int cid, int functionNo, int status, String message, JSONArray rows) {
        JSONObject jData = new JSONObject();
        jData.put("1", String.valueOf(status));
        jData.put("2", message);
        jData.put("data", rows);
        int requestNo = ++mRequestNo;
        PbPlatMainController.getInstance().sendModuleMessage(receiver, PbPlatMainController.MSG_ALL_RETURN,
                PbPlatMainController.MODULE_TRADE, cid, requestNo, functionNo, status, jData);
        return requestNo;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PbFileService files() {
        return new PbFileService(PbApplication.getContext());
    }

    private JSONObject state() {
        String text = files().readFileWithPath(STATE_FILE);
        return text == null ? new JSONObject() : (JSONObject) JSONValue.parse(text);
    }

    private static JSONObject server() {
        return (JSONObject) JSONValue.parse(read("trade/accounts.json"));
    }

    private static String read(String resource) {
        try (InputStream in = PbTradeRequestService.class.getClassLoader().getResourceAsStream(resource)) {
            StringBuilder text = new StringBuilder();
            InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            char[] buf = new char[1024];
            for (int n; (n = reader.read(buf)) > 0; ) {
                text.append(buf, 0, n);
            }
            return text.toString();
        } catch (IOException e) {
            return "";
        }
    }

    private static String string(JSONObject o, String key) {
        Object value = o == null ? null : o.get(key);
        return value == null ? "" : value.toString();
    }
}
