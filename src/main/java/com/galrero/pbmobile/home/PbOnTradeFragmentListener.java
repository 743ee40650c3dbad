/*
 * Callbacks a trade login fragment uses to switch its host between the login and trade guide
 * screens.
 */
package com.galrero.pbmobile.home;

/**
 * Implemented by the screens that host the trade login: the login fragment calls it to move on.
 */
public interface PbOnTradeFragmentListener {
    void gotoLoginFragment();

    /**
     * Called once a login succeeds, with the login type.
     */
    void gotoTradeGuideFragment(String tradeTag);
}
