/*
 * Slides a content view up over the views above it and back down again, inside a RelativeLayout.
 * init must run first: it finds views by the ids in a FutureConfig and wires the button to
 * switchExpanding. It also adds one-shot layout listeners that record the content's first bounds
 * and the slide distance. Each animation moves the content's top edge with direct layout() calls,
 * then on its end adds a BELOW rule so later layout passes keep the new position. The expanding
 * flag and the listener callbacks expose the animation state to callers such as ExpandingUtils.
 */
package com.galrero.pbmobile.trade.tradedetailpages.expandlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class FutureExpandingLayoutManager implements IExpandingListLayout {

    private ViewGroup expandingContent;
    private View expandButton;

    private final BaseConfig config = new FutureConfig();
    /**
     * Pixels the content's top edge travels. It stays 0 until the root view's first layout, so an
     * animation started earlier moves nothing.
     */
    private int slideDistance = 0;
    /**
     * Left, top, right and bottom of the content from its first layout. Both animations reuse
     * these as the collapsed frame.
     */
    private final int[] contentBounds = new int[4];
    /**
     * True only after an expand animation has ended. The expanding flag below is true only while
     * an animation runs.
     */
    private boolean expanded = false;
    private boolean expanding = false;
    private OnExpandingListener expandingListener;
    private View[] viewsToDisable;

    public void init(View rootView) {
        if (rootView == null) {
            return;
        }
        if (config.ViewsNeedToBeDisabled != null
                && config.ViewsNeedToBeDisabled.length > 0) {
            viewsToDisable = new View[config.ViewsNeedToBeDisabled.length];
            for (int i = 0; i < viewsToDisable.length; i++) {
                viewsToDisable[i] = rootView.findViewById(config.ViewsNeedToBeDisabled[i]);
            }
        }
        expandingContent = (ViewGroup) rootView.findViewById(config.expandingContentId);
        expandButton = rootView.findViewById(config.btnExpanding);
        expandButton.setOnClickListener(v -> switchExpanding());

        // The listener removes itself, so only the bounds from the first layout are kept.
        expandingContent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                contentBounds[0] = expandingContent.getLeft();
                contentBounds[1] = expandingContent.getTop();
                contentBounds[2] = expandingContent.getRight();
                contentBounds[3] = expandingContent.getBottom();
                expandingContent.removeOnLayoutChangeListener(this);
            }
        });
        int[] heightCounting = config.heightCounting;
        // Each counted view adds its measured height now, and its real height on its own first
        // layout.
        for (final int id : heightCounting) {
            View view = rootView.findViewById(id);
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    slideDistance += v.getHeight();
                    v.removeOnLayoutChangeListener(this);
                }
            });
            slideDistance += view.getMeasuredHeight();
        }
        // A view's layout-change listeners run after its children are laid out, so the counted
        // heights are already summed when this runs. The sum is then turned into the remaining
        // gap: for example, a root of 1000, counted views of 100 and 60, and content of 300 give
        // 1000 - 160 - 300 = 540.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                slideDistance = rootView.getHeight() - slideDistance - expandingContent.getHeight();
                rootView.removeOnLayoutChangeListener(this);
            }
        });
    }

    @Override
    public void expandContent() {
        animateExpand();
    }

    @Override
    public void collapseContent() {
        animateCollapse();
    }

    private void animateExpand() {
        if (expanded) {
            return;
        }
        final int[] bounds = contentBounds;
        final ValueAnimator animator = createAnimator();
        // The animated value goes from 0 to slideDistance while the bottom edge stays fixed. With
        // 540, the top rises by 540 and the content grows from 300 to 840 pixels tall.
        animator.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            expandingContent.layout(bounds[0], bounds[1] - value, bounds[2], bounds[3]);
            expandingContent.invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expanded = true;
                // Frames set with layout() are replaced by the next layout pass. The BELOW rule
                // decides where that pass places the content.
                layoutBelow(config.afterExpandBelow);
                expandButton.setBackground(expandingContent.getResources()
                        .getDrawable(config.btnBackgroundBeforeExpanding));
                expandButton.setEnabled(true);
                expandButton.setClickable(true);
                expanding = false;
                notifyExpanding(false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Measuring the content at its full expanded height first lets its children lay
                // out for the larger area the animation reveals.
                measureContent(slideDistance);

                expanding = true;
                expandButton.setClickable(false);
                expandButton.setEnabled(false);
                // The configured views stay disabled for the whole expanded state; only the end of
                // a collapse enables them again.
                setViewsEnabled(false);
                notifyExpanding(true);
            }
        });
        animator.start();
    }

    private void setViewsEnabled(boolean enabled) {
        if (viewsToDisable == null) {
            return;
        }
        if (viewsToDisable.length < 1) {
            return;
        }
        for (View v : viewsToDisable) {
            v.setEnabled(enabled);
            v.setClickable(enabled);
        }
    }

    private void animateCollapse() {
        if (!expanded) {
            return;
        }
        // The current, expanded top is captured, so the collapse moves the content down by
        // slideDistance from there.
        final int top = expandingContent.getTop();
        final int[] bounds = contentBounds;
        final ValueAnimator animator = createAnimator();
        animator.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            expandingContent.layout(bounds[0], top + value, bounds[2], bounds[3]);
            expandingContent.invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expanded = false;
                layoutBelow(config.beforeExpandBelow);
                expandButton.setBackground(expandingContent.getResources()
                        .getDrawable(config.btnBackgroundAfterExpanding));
                expandButton.setEnabled(true);
                expandButton.setClickable(true);
                setViewsEnabled(true);
                expanding = false;
                notifyCollapsing(false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                expanding = true;
                expandButton.setClickable(false);
                expandButton.setEnabled(false);
                notifyCollapsing(true);
            }
        });
        animator.start();
    }

    @NonNull
    private ValueAnimator createAnimator() {
        // A new animator is built for each run, so it always uses the current slideDistance.
        ValueAnimator animator = ValueAnimator.ofInt(0, slideDistance);
        animator.setDuration(config.ANIMATION_DURATION);
        animator.setInterpolator(config.ANIMATION_INTERPOLATOR);
        return animator;
    }

    private void notifyExpanding(boolean starting) {
        if (expandingListener == null) {
            return;
        }
        if (starting) {
            expandingListener.onExpandingStart();
        } else {
            expandingListener.onExpandingEnd();
        }
    }

    private void notifyCollapsing(boolean starting) {
        if (expandingListener == null) {
            return;
        }
        if (starting) {
            expandingListener.onCollapseStart();
        } else {
            expandingListener.onCollapseEnd();
        }
    }

    @Override
    public void switchExpanding() {
        if (expanded) {
            collapseContent();
        } else {
            expandContent();
        }
    }

    @Override
    public boolean isContentExpanded() {
        return expanded;
    }

    @Override
    public boolean isContentExpanding() {
        return expanding;
    }

    @Override
    public void setOnExpandingFinishedListener(OnExpandingListener listener) {
        expandingListener = listener;
    }

    /**
     * The height spec is EXACTLY the current height plus the hidden distance, e.g. 300 + 540 =
     * 840. The width spec is AT_MOST the current width.
     */
    private void measureContent(final int hiddenHeightDistance) {
        final int height = expandingContent.getHeight();
        int extraHeight = hiddenHeightDistance + height;
        final int width = expandingContent.getWidth();

        final int measuredHeight = View.MeasureSpec.makeMeasureSpec(extraHeight, View.MeasureSpec.EXACTLY);
        final int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);

        expandingContent.measure(measuredWidth, measuredHeight);
    }

    /**
     * The cast requires the content's parent to be a RelativeLayout. Adding BELOW again replaces
     * the previous anchor id for that rule.
     */
    private void layoutBelow(int id) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) expandingContent.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, id);
        expandingContent.setLayoutParams(params);
        expandingContent.requestLayout();
    }

}
