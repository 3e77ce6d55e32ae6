/*
 * Hosts the salon product catalog: a ViewPager of catalog pages with a styled tab strip, a keyword
 * search field, a bag count badge and a toolbar fragment. The pager starts at the adapter's first
 * middle position, and its page listener wraps any position outside the middle block back into it,
 * which gives endless swiping. Landing on a middle page reloads that page's fragment when it
 * implements ProductsV2ListingUpdatable, and reports the screen to analytics. Child fragments
 * report their category through updateSubCategory, and a search action passes that category and
 * the keyword to ProductsV2ListingFragment.search. Back pops the fragment back stack only on the
 * All page.
 */
package com.jaldalix.stylist.view.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.CacheService;
import com.jaldalix.stylist.view.adapter.ProductsV2ViewPagerAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProductsV2Activity extends CustomAppCompatActivity {

    public static final String TAG = ProductsV2Activity.class.getName();

    /**
     * Badge showing the number of items in the cached bag; updateMyBagCount fills it on each
     * resume.
     */
    public TextView productsV2MyBagCountTV;

    public ToolbarFragment toolbarFragment; // tell the toolbar fragment what the current screen is

    // analytics
    public FirebaseAnalytics firebaseAnalytics;

    public ViewPager productsV2VP;
    public ProductsV2ViewPagerAdapter productsV2ViewPagerAdapter;
    /**
     * Category of the fragment now shown in the pager's container, set by the child fragments
     * through updateSubCategory and passed as is to searches started from the search field; null
     * when no category is reported.
     */
    public Integer subCategoryId;
    /**
     * Last selected position inside the middle block; onPageSelected compares a new position with
     * it to tell which way the user swiped past the edge of the block.
     */
    public int previousPagePosition;

    /**
     * Updates the "My Bag" count
     */
    private void updateMyBagCount() {
        // Counts the entries in the bag held by CacheService; a count of zero hides the badge with
        // INVISIBLE, which keeps its layout space.
        int myBagCount = CacheService.getInstance().getMyBag().size();
        if (myBagCount > 0) {
            productsV2MyBagCountTV.setText(String.valueOf(myBagCount));
            productsV2MyBagCountTV.setVisibility(View.VISIBLE);
        } else {
            productsV2MyBagCountTV.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so views inflated by this activity pass through
        // its inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_v2);

        productsV2MyBagCountTV = findViewById(R.id.productsV2MyBagCountTV);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        EditText productsV2EditText = (EditText)findViewById(R.id.productsV2SearchET);
        // The listener reads productsV2VP and productsV2ViewPagerAdapter only when an action
        // fires, which is after onCreate has assigned them below.
        productsV2EditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // Only the keyboard's search action is handled; returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String keyword = textView.getText().toString();

                    // if we are trying to search when not already on the "All" screen (the first
                    // screen in the ViewPager), navigate to it
                    if (!getString(R.string.all).equals(productsV2ViewPagerAdapter.getPageTitle(productsV2VP.getCurrentItem()))) {
                        productsV2VP.setCurrentItem(productsV2ViewPagerAdapter.getFirstPageMiddleItemPosition(), false);
                    }

                    ProductsV2ListingFragment.search(getSupportFragmentManager(), subCategoryId, keyword);

                    return true;
                }
                return false;
            }
        });

        productsV2VP = findViewById(R.id.productsV2VP);
        productsV2ViewPagerAdapter = new ProductsV2ViewPagerAdapter(getSupportFragmentManager());
        productsV2VP.setAdapter(productsV2ViewPagerAdapter);
        previousPagePosition = productsV2ViewPagerAdapter.getFirstPageMiddleItemPosition();
        productsV2VP.setCurrentItem(previousPagePosition);
        productsV2VP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                String.format("onPageSelected position=%d", position);
                // Positions from the first to the last middle item are the real pages; anything
                // outside that range is a copy reached by swiping past an end.
                if (position >= productsV2ViewPagerAdapter.getFirstPageMiddleItemPosition() && position <= productsV2ViewPagerAdapter.getLastPageMiddleItemPosition()) {

                    previousPagePosition = position;

                    // Finds the page's fragment by the "android:switcher:" tag built from the
                    // pager id and the position; a page whose fragment does not exist yet gives
                    // null and is skipped.
                    Fragment fragmentListMyListFL = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.productsV2VP + ":" + position);

                    if (fragmentListMyListFL != null && fragmentListMyListFL instanceof ProductsV2ListingUpdatable) {
                        ((ProductsV2ListingUpdatable) fragmentListMyListFL).loadListing();
                    }

                    firebaseAnalytics.setCurrentScreen(ProductsV2Activity.this, "Salon Catalog", productsV2ViewPagerAdapter.getPageTitle(position).toString());

                } else {

                    // the code below will enable an infinite scroll for the view pager

                    if (position < previousPagePosition) {
                        // Moving below the block shifts forward by one block length. For example,
                        // if the block spans 3 to 5 and productsV2Size is 3, swiping from 3 to 2
                        // gives 5, the last real page.
                        position = position + productsV2ViewPagerAdapter.productsV2Size();
                    } else if (position > previousPagePosition) {
                        position = position - productsV2ViewPagerAdapter.productsV2Size();
                    }
                    // The jump lands inside the block and fires onPageSelected again, and that
                    // call does the reload and the analytics for the real page.
                    productsV2VP.setCurrentItem(position, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        PagerTabStrip strip = findViewById(R.id.productsV2PTS);

        // text size and color
        strip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        strip.setTextColor(Color.WHITE);
        // Unselected tab titles are drawn at 40% opacity.
        strip.setNonPrimaryAlpha(0.4f);
        strip.setGravity(Gravity.CENTER_VERTICAL);
        strip.setTabIndicatorColorResource(R.color.bronze);

        // use custom font
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Semibold.ttf");
        // Only the strip's TextView children, the tab titles, get the font, the 50-pixel side
        // padding and upper case.
        for (int i = 0; i < strip.getChildCount(); ++i) {
            View nextChild = strip.getChildAt(i);
            if (nextChild instanceof android.widget.TextView) {
                android.widget.TextView textViewToConvert = (android.widget.TextView) nextChild;
                textViewToConvert.setTypeface(typeface);
                textViewToConvert.setPadding(50, 0, 50, 0);
                // put all to uppercase:
                textViewToConvert.setAllCaps(true);
            }
        }

        toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.productsV2ToolbarFragment);

        // Returns early once the introduction tutorial is marked as shown; until then, each
        // creation of this activity opens AboutLoxaBeautyActivity on top of it.
        if (CacheService.getInstance().getTutorialInfo()
                .isTutorialDisplayed("introductionToLoxaPage")) {
            return;
        }

        // show the introduction page until its tutorial has been displayed

        Intent intent = new Intent(this, AboutLoxaBeautyActivity.class);
        startActivity(intent);

    }

    @Override
    public void onResume() {

        super.onResume();

        // Refreshed on each resume, so the toolbar, the analytics screen and the bag count follow
        // changes made in other screens.
        toolbarFragment.updateToolbarIcons(TAG);

        firebaseAnalytics.setCurrentScreen(this, "Salon Catalog", productsV2ViewPagerAdapter.getPageTitle(productsV2VP.getCurrentItem()).toString());

        updateMyBagCount();

    }

    @Override
    public void onBackPressed() {

        // With nothing on the fragment back stack, Back uses the default behaviour. On the All
        // page it pops one category drilldown or listing. On any other page it closes the
        // activity, even if entries remain.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else if (getString(R.string.all).equals(productsV2ViewPagerAdapter.getPageTitle(productsV2VP.getCurrentItem()))) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }

    }

    /**
     * Click handler for a view in the layout; it does the same as the Back key.
     */
    public void goBack(View view) {
        onBackPressed();
    }

    public void checkoutMyBag(View view) {
        Intent intent = new Intent(this, BeautyScriptActivity.class);
        startActivity(intent);
    }

    public void updateSubCategory(Integer subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

}
