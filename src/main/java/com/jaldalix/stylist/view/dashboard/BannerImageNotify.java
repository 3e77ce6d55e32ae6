package com.jaldalix.stylist.view.dashboard;

/**
 * Told when a refreshed promotional banner brought a new image, so the screen showing the banners
 * can reload them from the stored values.
 */
public interface BannerImageNotify {
    void onNotify();
}
