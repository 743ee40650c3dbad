/*
 * Plain holder of one order, with no behaviour of its own. Its fields correspond to Request_WT's
 * parameters: market, code, mmlb, kpbz, wtsl, price, gdzh, xwh, bdFlag and sjType.
 */
package com.galrero.uimanager.data;

/**
 * One order to send: contract, quantity, price, direction and the accounts it goes through.
 */
public class PbTradeLocalRecord {
    public String contractName;
    public String mStockCode;
    /** trade market code */
    public String mMarketCode;
    /** 委托数量 */
    public String mWTSL;
    /** 委托价格 */
    public String mWTPrice;
    /** 买卖类别: '0' buy, '1' sell */
    public char mMMLB;
    /** 开平标志 */
    public char mKPBZ;
    /** 市价类型 */
    public char mSJType;
    /** 股东账号 */
    public String mGDZH;
    /** 席位号 */
    public String mXWH;
    /** 备兑标志 */
    public int mBDFlag;
}
