package com.jaldalix.stylist.view.product;

/**
 * Defines the interface that's to be implemented by either a Fragment or an Activity that wants to listen-in to a view pager's page selections
 */
public interface ProductsV2ListingUpdatable {

    /**
     * Method to tell the fragment or activity to do something whenever its page is displayed by the ViewPager
     */
    void loadListing();

    /**
     * ProductsV2Activity's page-change handler calls loadListing, not this method.
     */
    void refreshListingUi();
}
