/*
 * Plain holder of a market and its groups. PbHQDataManager.PbMarketInfo finds a market by MarketID
 * and then a group by Offset.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * A market of the quote system and its contract groups.
 */
public class PbMarketBasicInfo {
    public short MarketID;
    public String Code;
    public ArrayList<PbMarketGroupInfo> Groups = new ArrayList<>();

    /**
     * A group of contracts with the same trading sessions: TradeFields sessions from Start[i] to
     * End[i] (hhmm).
     */
    public static class PbMarketGroupInfo {
        public short Offset;
        public short Flag;
        public int TradeFields;
        /**
         * Four slots are always allocated; only the first TradeFields of them hold sessions.
         */
        public short[] Start = new short[4];
        public short[] End = new short[4];
    }
}
