package com.galrero.uimanager.data;

/**
 * Base information of a stock (capital, earnings); the pages of this app read none of it yet.
 */
public class PbStockBaseInfoRecord {
}
