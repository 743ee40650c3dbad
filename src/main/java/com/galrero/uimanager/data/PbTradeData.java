package com.galrero.uimanager.data;

/**
 * The trade data of one logged-in connection (cid), kept by PbJYDataManager while the user is
 * logged in.
 */
public class PbTradeData {
    public int cid;

    public PbTradeData(int cid) {
        this.cid = cid;
    }

    /**
     * @return the trade market of a quote market: the quote system's market code (e.g. "SH",
     * "SHFE"), or "" for an unknown market
     */
    public static String GetTradeMarketFromHQMarket(int hqMarket, int groupFlag) {
        PbMarketBasicInfo info = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket((short) hqMarket);
        return info == null ? "" : info.Code;
    }
}
