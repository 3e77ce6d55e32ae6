/*
 * Pages through the inspiration category names from a string array, creating one
 * InspirationFragment per page. It reports three times as many pages as categories and maps each
 * page back to a category with modulo, so every category appears three times.
 * getFirstPageMiddleItemPosition and getLastPageMiddleItemPosition give starting points inside the
 * middle copy.
 */
package com.jaldalix.stylist.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.inspiration.InspirationFragment;

public class InspirationsViewPagerAdapter extends FragmentPagerAdapter
{
    // PUBLIC STATIC PROPERTIES

    public static final String TAG = "com.jaldalix.stylist.view.adapter.InspirationsViewPagerAdapter";

    // PUBLIC PROPERTIES

    public int count;

    public String[] inspirationCategoriesArray;

    // CONSTRUCTORS

    public InspirationsViewPagerAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);

        // Read through the LoxaBeautyApp instance's resources; an empty array gives a count of 0.
        inspirationCategoriesArray = LoxaBeautyApp.getInstance().getResources().getStringArray(R.array.inspiration_article_categories);

        // The categories are repeated three times to allow scrolling in both directions
        count = inspirationCategoriesArray.length * 3;
    }

    // PRIVATE METHODS

    private int getRealPosition(int position)
    {
        // With 5 categories, page 7 maps to category 2 and page 12 to category 2 as well.
        return position % inspirationCategoriesArray.length;
    }

    // PUBLIC METHODS

    public int categoriesSize()
    {
        return inspirationCategoriesArray.length;
    }

    // OVERRIDDEN PUBLIC METHODS

    @Override
    public int getCount()
    {
        return count;
    }

    public int getFirstPageMiddleItemPosition()
    {
        // With 5 categories: count 15, middle 7, offset 2, so it returns 5, the first page of the
        // middle copy, which shows category 0.
        int middle       = count / 2;
        int realPosition = getRealPosition(middle);

        return middle - realPosition;
    }

    @Override
    public Fragment getItem(int position)
    {
        int realPosition = getRealPosition(position);

        return InspirationFragment.newInstance(inspirationCategoriesArray[realPosition]);
    }

    public int getLastPageMiddleItemPosition()
    {
        // With 5 categories: middle 7 plus offset 2 returns 9, the last page of the middle copy.
        int middle       = count / 2;
        int realPosition = getRealPosition(middle);

        return middle + realPosition;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        int realPosition = getRealPosition(position);

        return inspirationCategoriesArray[realPosition];
    }
}
