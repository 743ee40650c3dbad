/*
 * Tracks trade sessions. Login and logout requests go to the trade module, which is looked up by
 * name. Its answers and pushes arrive on a main-looper handler registered when the instance is
 * built. A successful login answer records a PbUser, a PbTradeData and the cid in PbGlobalData,
 * makes that cid current, and only then forwards the message to the page handler. Password, order,
 * cancel, query and exercise requests all run on the current cid; only Request_WT lets the caller
 * name another cid.
 */
package com.galrero.uimanager.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The trade (JY) sessions: the users logged in through the trade module, one connection (cid)
 * each with its trade data, and the current one. Logins and logouts are answered to the data
 * manager, as are the module's pushes; every such message then goes on to the page handler set
 * with setHandler.
 *
 * Requests go as WTRequest(owner, receiver, cid, function, params) with params a JSON object
 * keyed by field numbers (FIELD_); answers carry jData {"1": status, "2": message, "data": rows}.
 */
public class PbJYDataManager {
    /**
     * Sent as WTRequest's function argument. The number is read back from KEY_FUNCTION_NO to
     * recognise login answers.
     */
    public static final int FUNC_LOGIN = 6011;
    public static final int FUNC_CHANGE_PWD = 6012;
    public static final int FUNC_LOGOUT = 6013;

    /**
     * Field numbers serve as JSON keys in the request params. PbUser reads the login answer's row
     * with these same keys.
     */
    public static final String FIELD_LOGIN_TYPE = "601";
    public static final String FIELD_ACCOUNT = "602";
    public static final String FIELD_PASSWORD = "603";
    public static final String FIELD_PASSWORD_TYPE = "604";
    public static final String FIELD_NEW_PASSWORD = "605";
    public static final String FIELD_NODE_INFO = "610";
    public static final String FIELD_NODE_INFO_TYPE = "611";
    public static final String FIELD_NODE_SYSTEM_TYPE = "612";
    public static final String FIELD_NODE_NAV_TITLE = "613";
    public static final String FIELD_NODE_NAV_COLOR = "614";

    /** receiver id of the data manager's own requests and of the module's pushes */
    private static final int JY_RECEIVER = PbPlatMainController.MODULE_TRADE;

    /**
     * The first getInstance call runs the constructor, which registers mJYHandler with the
     * platform controller.
     */
    private static PbJYDataManager sInstance;

    /** set on login, cleared on logout: the trade pages reload their data when set */
    public boolean mIsNeedLoginRefresh = false;

    /** logged-in users, in login order */
    private final ArrayList<PbUser> mUsers = new ArrayList<>();
    /**
     * Per-session trade data, keyed by cid like the users.
     */
    private final SparseArray<PbTradeData> mTradeData = new SparseArray<>();
    /**
     * -1 means no current session. logoutAccount does not reset this field, so after the current
     * session logs out, getCurrentUser and getCurrentTradeData return null until another cid is
     * set.
     */
    private int mCurrentCid = -1;
    /**
     * Messages are copied with Message.obtain before being forwarded here, because Android
     * recycles the original once handleMessage returns.
     */
    private Handler mHandler;

    /**
     * Bound to the main looper, so onTradeMessage and the session state it changes run on the main
     * thread.
     */
    private final Handler mJYHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onTradeMessage(msg);
        }
    };

    public static synchronized PbJYDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbJYDataManager();
        }
        return sInstance;
    }

    private PbJYDataManager() {
        PbPlatMainController.getInstance().registerReceiver(JY_RECEIVER, mJYHandler);
    }

    /**
     * The page handler that gets the trade answers and pushes; null stops them.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    static PbTradeRequestService module() {
        PbModuleObject obj = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, obj);
        return (PbTradeRequestService) obj.mModuleObj;
    }

    /**
     * Logs in; the answer goes to the page handler once the user is recorded.
     * @return the request number
     */
    public int login(String loginType, String account, String password, int passwordType) {
        // passwordType is sent as text, like every other field.
        JSONObject params = new JSONObject();
        params.put(FIELD_LOGIN_TYPE, loginType);
        params.put(FIELD_ACCOUNT, account);
        params.put(FIELD_PASSWORD, password);
        params.put(FIELD_PASSWORD_TYPE, String.valueOf(passwordType));
        // Owner and receiver are both JY_RECEIVER, so the answer comes to mJYHandler, which
        // records the user before forwarding. cid 0 is used because no session exists yet.
        return module().WTRequest(JY_RECEIVER, JY_RECEIVER, 0, FUNC_LOGIN, params.toJSONString());
    }

    /**
     * Changes the current user's trade password; the answer goes to receiver.
     * @return the request number
     */
    public int changePassword(int owner, int receiver, String oldPassword, String newPassword) {
        JSONObject params = new JSONObject();
        params.put(FIELD_PASSWORD, oldPassword);
        params.put(FIELD_NEW_PASSWORD, newPassword);
        // mCurrentCid is sent as is. Unlike in Request_WT, -1 here is not replaced by another cid.
        return module().WTRequest(owner, receiver, mCurrentCid, FUNC_CHANGE_PWD, params.toJSONString());
    }

    private void onTradeMessage(Message msg) {
        Bundle data = msg.getData();
        JSONObject jData = (JSONObject) data.getSerializable(PbPlatMainController.KEY_DATA);
        // Only a complete answer (MSG_ALL_RETURN) to FUNC_LOGIN whose status "1" parses to 0 or
        // more counts as a login. For example, status "-3" records nothing, but the message is
        // still forwarded below.
        if (msg.what == PbPlatMainController.MSG_ALL_RETURN && jData != null
                && data.getInt(PbPlatMainController.KEY_FUNCTION_NO) == FUNC_LOGIN
                && PbSTD.StringToInt(jData.getAsString("1")) >= 0) {
            int cid = data.getInt(PbPlatMainController.KEY_RESERV_ID);
            // The user's fields are taken from the first row of "data"; a missing or empty array
            // throws here.
            mUsers.add(new PbUser(cid, (JSONObject) ((JSONArray) jData.get("data")).get(0)));
            mTradeData.put(cid, new PbTradeData(cid));
            PbGlobalData.getInstance().addCid(cid);
            // The newest login becomes the current session.
            mCurrentCid = cid;
            mIsNeedLoginRefresh = true;
        }
        // Forwarding comes after recording, so the page already sees the new user as current.
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(msg));
        }
    }

    /**
     * Ends the session of cid: the module logs it out and the user and its trade data go.
     */
    public void logoutAccount(int cid) {
        // Local state is dropped right after sending, without waiting for the answer. That answer
        // reaches mJYHandler and is only forwarded. For an unknown cid, getUser gives null and
        // mUsers.remove(null) removes nothing.
        module().WTRequest(JY_RECEIVER, JY_RECEIVER, cid, FUNC_LOGOUT, "");
        mUsers.remove(getUser(cid));
        mTradeData.remove(cid);
        PbGlobalData.getInstance().removeCid(cid);
    }

    private PbUser getUser(int cid) {
        // Returns the first user with that cid, or null when none has it, so a current cid of -1
        // yields null.
        for (PbUser user : mUsers) {
            if (user.getCid() == cid) {
                return user;
            }
        }
        return null;
    }

    /**
     * @return the current user, or null when none is logged in or chosen
     */
    public PbUser getCurrentUser() {
        return getUser(mCurrentCid);
    }

    public int getCurrentCid() {
        return mCurrentCid;
    }

    /**
     * Makes the logged-in user of cid the current one.
     */
    public void setCurrentCid(int cid) {
        // The cid is not checked against the logged-in users. An unknown cid makes getCurrentUser
        // and getCurrentTradeData return null.
        mCurrentCid = cid;
    }

    public void clearCurrentCid() {
        mCurrentCid = -1;
    }

    public PbTradeData getCurrentTradeData() {
        return mTradeData.get(mCurrentCid);
    }

    public boolean checkCurrentUserValid() {
        return getCurrentUser() != null;
    }

    public ArrayList<PbUser> getAlreadyLoginUsers() {
        // Returns a copy, so callers cannot change the session list.
        return new ArrayList<>(mUsers);
    }

    public ArrayList<PbUser> getAlreadyLoginUserArrayFromLoginType(String loginType) {
        ArrayList<PbUser> users = new ArrayList<>();
        for (PbUser user : mUsers) {
            // getLoginType never returns null, because PbUser turns a missing field into "".
            if (user.getLoginType().equals(loginType)) {
                users.add(user);
            }
        }
        return users;
    }

    // ---- orders and their queries (the trade screen's pages) ----

    /** an order: FIELD_MARKET, FIELD_CODE, FIELD_MMLB, FIELD_KPBZ, FIELD_WTSL, FIELD_WTJG … */
    public static final int FUNC_WT = 6021;
    /** cancels the order FIELD_WTBH */
    public static final int FUNC_CANCEL_WT = 6022;
    /** the account's orders (委托), deals (成交) and positions (持仓), rows in order of time */
    public static final int FUNC_QUERY_WT = 6031;
    public static final int FUNC_QUERY_CJ = 6032;
    public static final int FUNC_QUERY_CC = 6033;
    /** a stock or margin account's available funds (可用资金): one row of FIELD_KYZJ */
    public static final int FUNC_QUERY_ZJ = 6034;

    /** trade market (the quote market's code, see PbTradeData.GetTradeMarketFromHQMarket) */
    public static final String FIELD_MARKET = "54";
    public static final String FIELD_CODE = "63";
    public static final String FIELD_NAME = "64";
    /** 买卖类别 '0' buy, '1' sell; for a position '0' long, '1' short */
    public static final String FIELD_MMLB = "112";
    /** 开平标志 '0' open, '1' close */
    public static final String FIELD_KPBZ = "117";
    public static final String FIELD_WTSL = "130";
    public static final String FIELD_WTJG = "131";
    public static final String FIELD_GDZH = "132";
    public static final String FIELD_XWH = "133";
    public static final String FIELD_BDBZ = "134";
    public static final String FIELD_SJLX = "135";
    /** 委托编号 and 委托状态 (已报, 已成, 已撤) */
    public static final String FIELD_WTBH = "150";
    public static final String FIELD_WTZT = "151";
    /** deal price, quantity and time (hh:mm:ss) */
    public static final String FIELD_CJJG = "160";
    public static final String FIELD_CJSL = "161";
    public static final String FIELD_CJSJ = "162";
    /** position quantity, quantity free to close, cost price, last price */
    public static final String FIELD_CCSL = "170";
    public static final String FIELD_KYSL = "171";
    public static final String FIELD_CBJ = "172";
    public static final String FIELD_ZXJ = "173";
    /** 浮动盈亏 of a position */
    public static final String FIELD_FDYK = "280";
    /** 可用资金 of an account */
    public static final String FIELD_KYZJ = "230";

    /**
     * Sends an order of the connection cid (-1: the current one); the answer goes to receiver.
     * @param market trade market; mmlb '0' buy / '1' sell; kpbz '0' open / '1' close; price the
     * price as text (a suffix after a space is ignored)
     * @return the request number
     */
    public int Request_WT(int cid, int owner, int receiver, String market, String code, char mmlb, char kpbz,
                          String wtsl, String price, String gdzh, String xwh, int bdFlag, char sjType) {
        JSONObject params = new JSONObject();
        params.put(FIELD_MARKET, market);
        params.put(FIELD_CODE, code);
        params.put(FIELD_MMLB, String.valueOf(mmlb));
        params.put(FIELD_KPBZ, String.valueOf(kpbz));
        params.put(FIELD_WTSL, wtsl);
        params.put(FIELD_WTJG, price);
        params.put(FIELD_GDZH, gdzh);
        params.put(FIELD_XWH, xwh);
        params.put(FIELD_BDBZ, String.valueOf(bdFlag));
        params.put(FIELD_SJLX, String.valueOf(sjType));
        // A cid of -1 means the current session. For example, cid -1 while mCurrentCid is 7 sends
        // the order on cid 7.
        return module().WTRequest(owner, receiver, cid == -1 ? mCurrentCid : cid, FUNC_WT, params.toJSONString());
    }

    /**
     * Cancels the current account's order wtbh; the answer goes to receiver.
     * @return the request number
     */
    public int cancelOrder(int owner, int receiver, String wtbh) {
        JSONObject params = new JSONObject();
        params.put(FIELD_WTBH, wtbh);
        return module().WTRequest(owner, receiver, mCurrentCid, FUNC_CANCEL_WT, params.toJSONString());
    }

    /**
     * Asks for a list of the current account: FUNC_QUERY_WT, _CJ, _CC or _ZJ; the answer goes to
     * receiver.
     * @return the request number
     */
    public int queryList(int owner, int receiver, int functionNo) {
        // The params are empty; the function number alone chooses the list.
        return module().WTRequest(owner, receiver, mCurrentCid, functionNo, "");
    }

    // ---- option exercise (PbTradeOtherActivity's pages) ----

    /** exercises FIELD_WTSL of a long option position (FIELD_MARKET, FIELD_CODE) */
    public static final int FUNC_XQ = 6041;
    /** sets a long option position's automatic exercise FIELD_ZDXQ */
    public static final int FUNC_ZDXQ = 6042;
    /** 自动行权 of a position: "1" on, "0" off */
    public static final String FIELD_ZDXQ = "180";

    /**
     * Exercises count of the current account's long option position, or with count null sets its
     * automatic exercise on or off; the answer goes to receiver.
     * @return the request number
     */
    public int exercise(int owner, int receiver, String market, String code, String count, boolean auto) {
        JSONObject params = new JSONObject();
        params.put(FIELD_MARKET, market);
        params.put(FIELD_CODE, code);
        // A non-null count sends FUNC_XQ with FIELD_WTSL set to count, and auto is ignored. A null
        // count sends FUNC_ZDXQ with FIELD_ZDXQ set to "1" or "0". For example, count null with
        // auto true sends {"54": market, "63": code, "180": "1"} as function 6042.
        params.put(count != null ? FIELD_WTSL : FIELD_ZDXQ, count != null ? count : auto ? "1" : "0");
        return module().WTRequest(owner, receiver, mCurrentCid, count != null ? FUNC_XQ : FUNC_ZDXQ, params.toJSONString());
    }
}
