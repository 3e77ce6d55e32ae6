package com.jaldalix.stylist.view.custom;

/**
 * A view that reacts to horizontal flings detected by HorizontalSwipeGesture.
 */
public interface HorizontallySwipeable {
    /**
     * The finger moved from right to left.
     */
    void onSwipeLeft();

    /**
     * The finger moved from left to right.
     */
    void onSwipeRight();
}
