package com.jaldalix.stylist.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.DatePicker;

/**
 * A DatePicker that stops scrolling parents from taking its drags, so its spinners still scroll
 * when placed inside a scrolling layout. It never intercepts itself.
 */
public class ScrollableDateTimePicker extends DatePicker {
    public ScrollableDateTimePicker(Context context) {
        super(context);
    }
    public ScrollableDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableDateTimePicker(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Handle the touch event
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keep the parent view from intercepting the scrolling of the picker
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
        }

        // Never intercept, let the children handle the event
        return false;
    }
}
