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
}
