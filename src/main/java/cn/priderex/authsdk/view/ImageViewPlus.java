/*
 * Plain ImageView subclass with only the XML constructor, so it can be declared in layouts.
 */
package cn.priderex.authsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView of a captured card side.
 */
public class ImageViewPlus extends ImageView {

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
