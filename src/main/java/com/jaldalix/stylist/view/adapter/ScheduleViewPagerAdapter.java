/*
 * Supplies three schedule tabs (day, week and month) as fragments built from the appointment data
 * given at construction, with titles from string resources. Data for tabs that already exist is
 * pushed through notifyFragmentDataChanged. It finds the tab fragment by the tag
 * FragmentPagerAdapter gives it and, if that fragment implements ScheduleUpdatable, asks it to
 * reload for a selected date.
 */
package com.jaldalix.stylist.view.adapter;

import android.app.Dialog;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.schedule.ScheduleDayFragment;
import com.jaldalix.stylist.view.schedule.ScheduleMonthFragment;
import com.jaldalix.stylist.view.schedule.ScheduleUpdatable;
import com.jaldalix.stylist.view.schedule.ScheduleWeekFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScheduleViewPagerAdapter extends FragmentPagerAdapter {

    public static final String TAG = "com.jaldalix.stylist.view.adapter.ScheduleViewPagerAdapter";
    /**
     * Page indexes, in the same order as pageTitles.
     */
    public static final int DAY = 0;
    public static final int WEEK = 1;
    public static final int MONTH = 2;
    public final int[] pageTitles = new int[]{
            R.string.day,
            R.string.week,
            R.string.month
    };
    /**
     * Kept so that existing tab fragments can be looked up later.
     */
    public FragmentManager fragmentManager;
    public Context context;
    public ArrayList<Appointment> appointments;
    public ArrayList<Date> firstRangeDate;
    public HashMap<String, List<Appointment>> appointmentsMap;

    /**
     * The context is the application instance, used only to resolve the title strings.
     */
    public ScheduleViewPagerAdapter(FragmentManager fm,
                                    ArrayList<Date> firstRangeDate,
                                    ArrayList<Appointment> appointments,
                                    HashMap<String, List<Appointment>> appointmentsMap) {
        super(fm);
        this.fragmentManager = fm;
        this.firstRangeDate = firstRangeDate;
        this.context = LoxaBeautyApp.getInstance();
        this.appointments = appointments;
        this.appointmentsMap = appointmentsMap;
    }

    @Override
    public int getCount() {
        return pageTitles.length;
    }

    @Override
    public Fragment getItem(int index) {

        Fragment fragment;

        switch (index) {
            case DAY:
                fragment = ScheduleDayFragment.newInstance(appointments);
                break;
            case WEEK:
                fragment = ScheduleWeekFragment.newInstance(firstRangeDate, appointmentsMap);
                break;
            case MONTH:
                fragment = ScheduleMonthFragment.newInstance(firstRangeDate, appointmentsMap);
                break;
            default:
                throw new IllegalArgumentException();
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(pageTitles[position]);
    }

    /**
     * Pushes new data to an already created tab, where currentFragmentId is the page index.
     */
    public void notifyFragmentDataChanged(final int currentFragmentId, Date selected, Dialog dialog) {

        // tag under which FragmentPagerAdapter stores its fragments
        String tag = "android:switcher:" + R.id.scheduleVP + ":" + currentFragmentId;
        // This is null when the page has not been created yet, and in that case nothing is
        // updated.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);

        if (fragment == null || !(fragment instanceof ScheduleUpdatable)) {
            return;
        }

        ((ScheduleUpdatable) fragment).updateAppointments(selected, dialog);
    }
}
