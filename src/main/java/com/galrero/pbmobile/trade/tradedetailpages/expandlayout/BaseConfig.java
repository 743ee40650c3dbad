/*
 * Describes which views an expanding layout moves, disables and restyles, and how its animation
 * runs. Subclasses such as FutureConfig fill in the ids in their constructor; until then every id
 * field is 0 and both arrays are null.
 */
package com.galrero.pbmobile.trade.tradedetailpages.expandlayout;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * The views and look of an expanding layout: view and drawable ids of the page's layout and the
 * animation's timing.
 */
public class BaseConfig {
    /** views disabled while the content is expanded */
    public int[] ViewsNeedToBeDisabled;
    /** the content that expands; its parent is a RelativeLayout */
    public int expandingContentId;
    /** the button that expands and collapses */
    public int btnExpanding;
    /** the views that stay visible above the expanded content */
    public int[] heightCounting;
    /** the view the content lies below when expanded, and when collapsed */
    public int afterExpandBelow;
    public int beforeExpandBelow;
    /** the button's background once expanded, and once collapsed */
    public int btnBackgroundBeforeExpanding;
    public int btnBackgroundAfterExpanding;
    /**
     * Defaults to 300 with a decelerating interpolator; a subclass may replace either.
     */
    public long ANIMATION_DURATION = 300;
    public TimeInterpolator ANIMATION_INTERPOLATOR = new DecelerateInterpolator();
}
