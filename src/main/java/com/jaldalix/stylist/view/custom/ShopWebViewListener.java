/*
 * Callbacks a web view reports to its host on page start, finish and errors.
 */
package com.jaldalix.stylist.view.custom;

import android.graphics.Bitmap;

public interface ShopWebViewListener {
    void onPageStarted(String url, Bitmap favicon);
    void onPageError(int errorCode, String description, String failingUrl);
    void onPageFinished(String url);
}
