/*
 * Holds one contract's static data, live quote and option part as public fields. copyData copies
 * them by reflection when PbHQStore hands out a record.
 */
package com.galrero.uimanager.data;

import java.lang.reflect.Field;

/**
 * One contract: its static data (from the name table and the market info), its live quote
 * (HQRecord) and, for options, its option data (OptionRecord, else null).
 */
public class PbStockRecord {
    public short MarketID;
    public String ContractID;
    public String ContractName;
    public String ExchContractID;
    public String MarketCode;
    public String GroupCode;
    public short GroupFlag;
    public short GroupOffset;
    public short PriceDecimal;
    /** a price p is shown as p / PriceRate with PriceDecimal decimals */
    public int PriceRate = 1;
    public int VolUnit = 1;
    public float Multiplier = 1;
    /** trading sessions: TradeFields of them, from Start[i] to End[i] (hhmm) */
    public int TradeFields;
    public short[] Start = new short[4];
    public short[] End = new short[4];
    public PbHQRecord HQRecord = new PbHQRecord();
    public PbOptionRecord OptionRecord;

    /**
     * Copies every field of source into this record; the sessions, the quote and the option part
     * are copied, not shared.
     */
    public void copyData(PbStockRecord source) {
        // copyFields first copies every public field, including Start, End, HQRecord and
        // OptionRecord, as references. The lines after it then replace those fields with separate
        // copies, so they must stay in this order.
        copyFields(source, this);
        Start = source.Start.clone();
        End = source.End.clone();
        // The nested copies are shallow, so the copy and the source still share PbHQRecord's price
        // and volume arrays.
        HQRecord = source.HQRecord == null ? null : copyFields(source.HQRecord, new PbHQRecord());
        OptionRecord = source.OptionRecord == null ? null : copyFields(source.OptionRecord, new PbOptionRecord());
    }

    /**
     * Copies the public fields of from's class, including inherited ones, onto to. Both objects
     * must be of that class, as they are at every call here.
     */
    private static <T> T copyFields(Object from, T to) {
        try {
            for (Field field : from.getClass().getFields()) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            // Rethrown as an unchecked exception so that callers need no throws clause.
            throw new IllegalStateException(e);
        }
        return to;
    }
}
