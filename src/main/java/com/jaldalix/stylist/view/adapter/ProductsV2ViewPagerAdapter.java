/*
 * Supplies a ViewPager's product category pages from a string array resource, repeating the titles
 * three times so paging can wrap around. Every position maps back to a title by modulo. getItem
 * turns that title into a YourProductsFragment for a named category, or a
 * ProductsV2ContainerFragment for the all title. The middle-position helpers give starting
 * positions inside the central copy.
 */
package com.jaldalix.stylist.view.adapter;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.product.ProductsV2ContainerFragment;
import com.jaldalix.stylist.view.product.YourProductsFragment;

public class ProductsV2ViewPagerAdapter extends FragmentPagerAdapter {

    public static final String TAG = "com.jaldalix.stylist.view.adapter.ProductsV2ViewPagerAdapter";

    public String[] productsV2Array;
    public int count;

    /**
     * getItem maps titles onto these constants by upper-casing them, so every title except the all
     * entry must match a constant name or valueOf throws IllegalArgumentException.
     */
    public enum ProductsV2Category {
        FREQUENT,
        PREVIOUS,
        FAVORITES,
        FEATURED
    }

    public ProductsV2ViewPagerAdapter(FragmentManager fm) {
        super(fm);
        productsV2Array = LoxaBeautyApp.getInstance().getResources().getStringArray(R.array.products_v2);
        // Titles are repeated three times to allow circular paging
        count = productsV2Array.length * 3;
    }

    @Override
    public Fragment getItem(int position) {
        String positionTitle = getPageTitle(position).toString();
        ProductsV2Category productsV2Category = null;
        if(!TextUtils.isEmpty(positionTitle) && !positionTitle.equals(LoxaBeautyApp.getInstance().getString(R.string.all))) {
            productsV2Category = ProductsV2Category.valueOf(positionTitle.toUpperCase());
        }
        return (productsV2Category != null) ? YourProductsFragment.newInstance(productsV2Category) : ProductsV2ContainerFragment.newInstance();
    }

    @Override
    public int getCount() {
        return  count;
    }

    private int getRealPosition(int position) {
        // For example, with four titles, position 9 gives index 1.
        return position % productsV2Array.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int index = getRealPosition(position);
        return productsV2Array[index];
    }

    public int productsV2Size() {
        return productsV2Array.length;
    }

    public int getFirstPageMiddleItemPosition() {
        // With four titles count is 12 and the midpoint 6 has real position 2, so this returns 4
        // and the last-page method below returns 8.
        int position = count/2;
        return position - getRealPosition(position);
    }

    public int getLastPageMiddleItemPosition() {
        int position = count/2;
        return position + getRealPosition(position);

    }

}
