/*
 * ViewPager whose setNarrowFactor installs a page transformer that shrinks pages by their distance
 * from the centre.
 */
package cn.priderex.authsdk.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that shows the pages beside the current one narrowed.
 */
public class GalleryViewPager extends ViewPager {

    public interface PageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scale of the pages beside the current one (1.0: all pages at full size). */
    public void setNarrowFactor(final float factor) {
        // false keeps the normal drawing order; a later call replaces the transformer set before.
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Distance is capped at one page: with factor 0.8, the current page (0) is 1.0, a
                // page half-way (0.5) is 0.9, and pages at 1 or beyond are 0.8.
                float scale = 1 - (1 - factor) * Math.min(1, Math.abs(position));
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }
}
