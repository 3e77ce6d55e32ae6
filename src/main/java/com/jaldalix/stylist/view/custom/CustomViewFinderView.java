package com.jaldalix.stylist.view.custom;

import android.content.Context;
import android.graphics.Rect;

import me.dm7.barcodescanner.core.ViewFinderView;

/**
 * Scanner overlay with a wide, short window that fits the linear barcode on the back of a
 * CosmoProf card or on a product. The window is also the area the scanner decodes.
 */
public class CustomViewFinderView extends ViewFinderView {

    /**
     * Share of the view's width taken by the window.
     */
    public static final float WIDTH_RATIO = 0.85f;
    /**
     * Window width divided by its height.
     */
    public static final float WIDTH_HEIGHT_RATIO = 2.5f;

    public Rect framingRect;

    public CustomViewFinderView(Context context) {
        super(context);
    }

    @Override
    public synchronized void updateFramingRect() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // Before the first layout there is no size to fit the window into.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        int width = (int) (viewWidth * WIDTH_RATIO);
        int height = (int) (width / WIDTH_HEIGHT_RATIO);

        // Never taller than the view itself.
        if (height > viewHeight) {
            height = viewHeight;
        }

        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;

        framingRect = new Rect(left, top, left + width, top + height);
    }

    @Override
    public Rect getFramingRect() {
        return framingRect;
    }
}
