/*
 * A screen re-subscribes its quotes inside requestHqPush.
 */
package com.galrero.pbmobile.utils;

/**
 * A screen whose quote subscriptions are made again when the network is back.
 */
public interface PbAutoRefreshHqWithNetworkInter {
    void requestHqPush();
}
