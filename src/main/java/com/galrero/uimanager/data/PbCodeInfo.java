/*
 * Identifies a contract by market and code; the constructor leaves ContractName null until it is
 * set.
 */
package com.galrero.uimanager.data;

/**
 * A contract key: market and code, with the name when known.
 */
public class PbCodeInfo {
    public short MarketID;
    public String ContractID;
    public String ContractName;

    public PbCodeInfo(short marketId, String contractId) {
        MarketID = marketId;
        ContractID = contractId;
    }
}
