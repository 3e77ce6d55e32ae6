/*
 * Declares a single callback for reacting to a back press.
 */
package com.jaldalix.stylist.view.registration;

public interface OnBackPressedListener {
    public void onBackPressed();
}
