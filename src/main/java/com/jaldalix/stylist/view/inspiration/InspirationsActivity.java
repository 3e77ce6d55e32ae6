/*
 * Shows inspiration categories as swipeable pages in a ViewPager with a styled tab strip. The
 * pager adapter has pages beyond a middle range, and the page listener makes the list loop: when a
 * swipe lands outside that range, the pager jumps by one set of categories without animation.
 * Opening the screen logs analytics events, and onResume reports the current category title as the
 * screen name. The class TAG is also used by InspirationFragment to label its load timings.
 */
package com.jaldalix.stylist.view.inspiration;

import app.util.TextHelper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.TutorialUtils;
import com.jaldalix.stylist.view.adapter.InspirationsViewPagerAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Activity to display inspirations.
 */
public class InspirationsActivity extends CustomAppCompatActivity {
    public static final String TAG = InspirationsActivity.class.getName();
    public ViewPager inspirationsLVP;
    public InspirationsViewPagerAdapter inspirationsViewPagerAdapter;
    public FirebaseAnalytics firebaseAnalytics;
    public ToolbarFragment toolbarFragment;
    public int previousPagePosition;

    /**
     * This function shows the inspirations for the categories.
     *
     * @param savedInstanceState it rebuilds the activity on restore
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspirations);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
        firebaseAnalytics.logEvent("Inspiration_Opened",null);
        recordCustomUrbanEvent(EventCategory.INSPIRATION.getName(), "Inspiration opened", 1);

        inspirationsViewPagerAdapter = new InspirationsViewPagerAdapter(getSupportFragmentManager());

        inspirationsLVP = (ViewPager) findViewById(R.id.inspirationsLVP);
        inspirationsLVP.setAdapter(inspirationsViewPagerAdapter);
        // Starts at the adapter's first middle position, which also serves as the first reference
        // for swipe-direction checks.
        previousPagePosition = inspirationsViewPagerAdapter.getFirstPageMiddleItemPosition();
        inspirationsLVP.setCurrentItem(previousPagePosition);
        inspirationsLVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                String.format("onPageSelected position=%d", position);
                // Inside the middle range the page is reported as a category screen to both
                // trackers, using the adapter's title for that position.
                if (position >= inspirationsViewPagerAdapter.getFirstPageMiddleItemPosition() && position <= inspirationsViewPagerAdapter.getLastPageMiddleItemPosition()) {
                    firebaseAnalytics.setCurrentScreen(InspirationsActivity.this, "Inspiration_Category", inspirationsViewPagerAdapter.getPageTitle(position).toString());
                    LoxaBeautyApp.getInstance().trackScreenForUrbanAirship("Inspiration " + inspirationsViewPagerAdapter.getPageTitle(position).toString());
                } else {
                    // Outside the middle set of pages: jump by one set of categories to loop around.
                    int newPosition;
                    // user swiped left
                    if (position < previousPagePosition) {
                        // Example: with 4 categories and a middle range of 4 to 7, swiping left
                        // from 4 to 3 jumps to 3 + 4 = 7, and swiping right from 7 to 8 jumps to 8
                        // - 4 = 4.
                        newPosition = inspirationsViewPagerAdapter.categoriesSize() + position;
                    } else if (position > previousPagePosition) {
                        // user swiped right
                        newPosition = position - inspirationsViewPagerAdapter.categoriesSize();
                    } else {
                        newPosition = position;
                    }

                    // False skips the scroll animation, so the jump is not visible.
                    inspirationsLVP.setCurrentItem(newPosition, false);
                }
                // Keeps the selected position for the next direction check.
                previousPagePosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        PagerTabStrip inspirationsPTS = (PagerTabStrip) findViewById(R.id.inspirationsPTS);
        inspirationsPTS.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        inspirationsPTS.setTextColor(Color.WHITE);
        // Tabs other than the selected one are drawn at 40% opacity.
        inspirationsPTS.setNonPrimaryAlpha((float) 0.4);
        inspirationsPTS.setGravity(Gravity.CENTER_VERTICAL);
        inspirationsPTS.setTabIndicatorColorResource(R.color.bronze);

        Typeface latoHeavy = Typeface.createFromAsset(getAssets(), "fonts/Lato-Heavy.ttf");
        // Gives every TextView child the strip has at this point the bundled Lato Heavy font, 50
        // pixel side padding and capital letters.
        for (int i = 0; i < inspirationsPTS.getChildCount(); i++) {
            View child = inspirationsPTS.getChildAt(i);
            if (child instanceof TextView) {
                TextView textChild = (TextView) child;
                textChild.setTypeface(latoHeavy);
                textChild.setPadding(50, 0, 50, 0);
                textChild.setAllCaps(true);
            }
        }

        toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.inspirationsToolbarFragment);

        // Passes the inspiration tutorial text to TutorialUtils under the key "inspirations".
        TutorialUtils.checkAndShowTutorial(this, "inspirations", getString(R.string.tutorial_inspiration), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates the toolbar icons for this screen, then reports the current page's category
        // title as the screen name.
        toolbarFragment.updateToolbarIcons(TAG);
        firebaseAnalytics.setCurrentScreen(this, "Inspiration_Category", inspirationsViewPagerAdapter.getPageTitle(inspirationsLVP.getCurrentItem()).toString());
        LoxaBeautyApp.getInstance().trackScreenForUrbanAirship("Inspiration " + inspirationsViewPagerAdapter.getPageTitle(inspirationsLVP.getCurrentItem()).toString());
    }

    /**
     * This function handles the go back event
     *
     * @param view that has been clicked.
     */
    public void goBack(View view) {
        finish();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
}
