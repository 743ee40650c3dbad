/*
 * Plain record for one deal row of a contract's deal detail; every field is public and nothing
 * checks its values.
 */
package com.galrero.uimanager.data;

/**
 * One deal of a contract's deal detail (明细): time, price, volume, and who took it.
 */
public class PbCJListData {
    /** hhmm */
    public int time;
    /** the price as text, in the contract's decimals */
    public String price;
    public long volume;
    /** 增仓: the change of open interest */
    public long zc;
    /** 1 taken by a buyer (外盘), -1 by a seller (内盘), 0 neither */
    public int direction;
}
