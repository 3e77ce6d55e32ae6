/*
 * Shows media items full screen in a swipeable pager, starting at the item the previous screen
 * selected. The previous screen passes its input through the Bundle that getDataAndRemove returns.
 * If that Bundle is missing, the screen sends the user to the dashboard and closes.
 */
package com.jaldalix.stylist.view.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.adapter.GalleryViewPagerAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class GalleryActivity extends CustomAppCompatActivity {

    // region Constants

    public static final String TAG = GalleryActivity.class.getName();

    // endregion Constants

    // region Properties
    // region UI Elements

    public ToolbarFragment toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.galleryToolbarFragment);

    // endregion
    // endregion Properties

    // region Methods

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that view inflation on this screen passes
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Takes a View so it can act as a click handler. It simply closes the screen.
     */
    public void goBack(View view) {
        this.finish();
    }

    // endregion Methods

    // region Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        // Get Data from previous Activity
        Bundle data = this.getDataAndRemove();
        // Without data, go back to the dashboard and close this screen
        if (data == null) {
            // Without data the pager has nothing to show, so the user is sent to the dashboard
            // first and this screen is closed.
            LoxaBeautyUtils.goToDashboard(this);
            super.finish();
        } else {
            ArrayList media = data.getParcelableArrayList("media");
            // getInt returns 0 for a missing key, so these values are never null even when the
            // sender left them out.
            Integer appointmentId = data.getInt("appointment");
            Integer visualizationOption = data.getInt("scheduleVisualizationOption");

            Integer currentPosition = data.getInt("currentPosition");

            ViewPager galleryVP = (ViewPager) findViewById(R.id.galleryVP);
            // The adapter receives the appointment id and visualization option along with the
            // media list, so its pages can build their own delete flow.
            GalleryViewPagerAdapter adapter = new GalleryViewPagerAdapter(getSupportFragmentManager(), media, appointmentId, visualizationOption);
            galleryVP.setAdapter(adapter);
            // Opens at the index the sender chose. For example, currentPosition 2 shows the third
            // item in the media list.
            galleryVP.setCurrentItem(currentPosition);
        }
    }

    // endregion Overrides

}
