/*
 * Ties one cid to the trade module. The holder-account, seat and option queries pass this cid to
 * the module through PbJYDataManager.module(). The mapping from quote market to trade market goes
 * through the cached quote market info.
 */
package com.galrero.uimanager.data;

import net.minidev.json.JSONObject;

/**
 * The trade data of one logged-in connection (cid), kept by PbJYDataManager while the user is
 * logged in.
 */
public class PbTradeData {
    public int cid;
    /** milliseconds between the parts of a split order */
    public long m_wtIntervalTime = 300;

    public PbTradeData(int cid) {
        this.cid = cid;
    }

    /**
     * @return the trade market of a quote market: the quote system's market code (e.g. "SH",
     * "SHFE"), or "" for an unknown market
     */
    public static String GetTradeMarketFromHQMarket(int hqMarket, int groupFlag) {
        // Looks the market up in the PbMarketInfo built on the first getMarketInfo call. The
        // result is that market's Code, or "" when no market has that ID.
        PbMarketBasicInfo info = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket((short) hqMarket);
        return info == null ? "" : info.Code;
    }

    /**
     * @return the option contracts the account may trade: {"data": rows of 54 trade market,
     * 63 code, 245 price tick, 280 margin of one short contract}
     */
    public JSONObject GetStepOptionDealedList() {
        // The module is looked up again on every call. The JSON is returned exactly as the module
        // gives it.
        return PbJYDataManager.module().GetStepOptionDealedList(cid);
    }

    /**
     * @return the account's holder account (股东账号) in the trade market, or ""
     */
    public String GetGDZHFromMarket(String market) {
        return PbJYDataManager.module().GetGDZHFromMarket(cid, market);
    }

    /**
     * @return the account's seat (席位号) in the trade market, or ""
     */
    public String GetXWHFromMarket(String market) {
        return PbJYDataManager.module().GetXWHFromMarket(cid, market);
    }
}
