/*
 * Pages through client or appointment media, one GalleryFragment per item, each with an "n of
 * total" caption. getItem chooses the GalleryFragment.newInstance overload by the item's runtime
 * type. Appointment media also passes apptId and visualizationOption. media is a raw List, so its
 * elements must be Serializable and be either ClientMedia or AppointmentMedia.
 */
package com.jaldalix.stylist.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jaldalix.sdk.object.AppointmentMedia;
import com.jaldalix.sdk.object.ClientMedia;
import com.jaldalix.stylist.view.gallery.GalleryFragment;

import java.io.Serializable;
import java.util.List;

public class GalleryViewPagerAdapter extends FragmentPagerAdapter
{
    // PUBLIC STATIC PROPERTIES

    public static final String TAG = "com.jaldalix.stylist.view.adapter.GalleryViewPagerAdapter";

    // PUBLIC PROPERTIES

    public Integer apptId;
    public Integer visualizationOption;
    public List media;

    // CONSTRUCTORS

    public GalleryViewPagerAdapter(FragmentManager fm, List media, Integer apptId, Integer visualizationOption)
    {
        super(fm);

        this.media                = media;
        this.apptId               = apptId;
        this.visualizationOption  = visualizationOption;
    }

    // OVERRIDDEN PUBLIC METHODS

    @Override
    public int getCount()
    {
        return this.media.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment;

        // A 1-based caption, e.g. position 2 of 7 items gives "3 of 7".
        String positionMessage = String.format("%s of %s", String.valueOf(position + 1), String.valueOf(media.size()));

        // The local name hides the field, so the list is reached through this.media; an element
        // that is not Serializable throws ClassCastException here.
        Serializable media = (Serializable) this.media.get(position);

        if (media instanceof ClientMedia)
        {
            fragment = GalleryFragment.newInstance(media, positionMessage);
        }
        else if (media instanceof AppointmentMedia)
        {
            fragment = GalleryFragment.newInstance(apptId, visualizationOption, media, positionMessage);
        }
        else
        {
            // Any other media type throws, so no page is ever created without a fragment.
            throw new IllegalArgumentException();
        }

        return fragment;
    }
}
