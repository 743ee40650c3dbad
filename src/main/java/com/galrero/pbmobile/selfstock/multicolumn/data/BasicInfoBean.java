/*
 * Plain data holder for one grid cell: the quote records of the contract and its underlying, the
 * identifiers, and the preformatted texts and color the cell displays. It has no behavior.
 */
package com.galrero.pbmobile.selfstock.multicolumn.data;

import com.galrero.uimanager.data.PbStockRecord;

/**
 * One cell of the multi-column grid: the contract, its underlying (options) and the texts shown.
 */
public class BasicInfoBean {
    public PbStockRecord contractInfo;
    public PbStockRecord objectInfo;
    public String contractId;
    public String contractName;
    public short GroupFlag;
    public short marketId;
    public String contractNameLine01;
    public String contractNameLine02;
    public String incrementNum;
    public String incrementPercentage;
    public String currentPrice;
    public int currentPriceColor;
}
