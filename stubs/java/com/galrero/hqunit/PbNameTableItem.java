/*
 * Stand-in for a row of the quote module's name table (the static data of one contract); see
 * PbHQService.
 */
package com.galrero.hqunit;

public class PbNameTableItem {
    public short MarketID;
    public String ContractID;
    public String ContractName;
    public String ExchContractID;
    public String GroupCode;
    public short GroupFlag;
    public short GroupOffset;
    public short PriceDecimal;
    public int PriceRate;
    public int VolUnit;
    public float Multiplier;
}
