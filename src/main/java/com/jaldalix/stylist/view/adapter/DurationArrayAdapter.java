/*
 * Builds menus of appointment lengths on a 15-minute grid, keyed and sorted by seconds.
 * getDurations produces label and seconds pairs in a HashMap. Three static tables are built lazily
 * on first use: initial, from 15 minutes to 5 hours; partial, from 0 minutes to 3 hours; and full,
 * from 0 minutes to 11 hours. The adapter factories and the lookups by seconds use them. A HashMap
 * has no order, so the factories copy its values, sort them with Duration.compareTo and hand the
 * array to the adapter.
 */
package com.jaldalix.stylist.view.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DurationArrayAdapter extends ArrayAdapter<DurationArrayAdapter.Duration>
{
    // PUBLIC STATIC PROPERTIES

    public static final String TAG = DurationArrayAdapter.class.getName();

    /**
     * 900 seconds is one 15-minute step, used as the step size in getDurations; 2700 is 45 minutes
     * and 39600 is 11 hours, the top of the full table.
     */
    public static final Integer MINIMUM_DURATION = 900;
    public static final Integer DEFAULT_DURATION = 2700;
    public static final Integer MAXIMUM_DURATION = 39600;

    /**
     * Full table from getDurations(0, 11); only getDurationBySeconds builds it.
     */
    public static HashMap<Integer, DurationArrayAdapter.Duration> durations;
    public static HashMap<Integer, DurationArrayAdapter.Duration> initialDurations;
    public static HashMap<Integer, DurationArrayAdapter.Duration> partialDurations;

    // PUBLIC STATIC CLASSES

    public static class Duration implements Comparable<Duration>
    {
        // PUBLIC PROPERTIES

        public String text;
        /**
         * Boxed so compareTo can use Integer.compareTo; the int constructor and getter box and
         * unbox it.
         */
        public Integer seconds;

        // CONSTRUCTORS

        public Duration(String text, int seconds)
        {
            this.text    = text;
            this.seconds = seconds;
        }

        // GETTERS

        public int getSeconds()
        {
            return seconds;
        }

        public String getText()
        {
            return text;
        }

        // OVERRIDDEN PUBLIC METHODS

        @Override
        public String toString()
        {
            // ArrayAdapter shows toString in each row, so the label is what the user sees.
            return text;
        }

        @Override
        public int compareTo(Duration another)
        {
            // Orders by ascending seconds, which gives the order of the sorted menus.
            return seconds.compareTo(another.getSeconds());
        }
    }

    // CONSTRUCTORS

    public DurationArrayAdapter(Context context, int resource, Duration[] durations)
    {
        super(context, resource, durations);
    }

    // PUBLIC STATIC METHODS

    public static HashMap<Integer, Duration> getDurations(int minimumMinutes, int maximumHours)
    {
        String.format("Getting durations between %d minutes and %d hours", minimumMinutes, maximumHours);

        // Keys are seconds, so each grid point appears once. getDurations(15, 5) yields 15, 30 and
        // 45 Minutes, then 1 Hour through 4 Hours 45 Minutes, then 5 Hours: 20 entries, keyed 900
        // through 18000.
        HashMap<Integer, Duration> returnMap = new HashMap<>();

        int totalSeconds = 0;

        for (int hour = 0; hour <= maximumHours; hour++)
        {
            boolean done = false;

            for (int minute = 0; !done && minute <= 45; minute += 15)
            {
                // Hour 0 keeps only minutes at or above minimumMinutes; with 0, a "0 Minutes"
                // entry keyed 0 is included.
                if (hour == 0)
                {
                    if (minute >= minimumMinutes)
                    {
                        // minute / 15 is the step index, e.g. 30 minutes gives 2 steps, or 1800
                        // seconds.
                        totalSeconds = MINIMUM_DURATION * (minute / 15);

                        returnMap.put(totalSeconds, new Duration(String.format("%s Minutes", String.valueOf(minute)), totalSeconds));
                    }
                }
                else
                {
                    // For example, hour 2 and minute 30 give 7200 + 1800 = 9000 seconds.
                    totalSeconds = (3600 * hour) + (MINIMUM_DURATION * (minute / 15));

                    // The hour 1 branches come first, so with maximumHours of 1 every quarter of
                    // hour 1 is still listed.
                    if ((hour == 1) && (minute == 0))
                    {
                        returnMap.put(totalSeconds, new Duration(String.format("%s Hour", String.valueOf(hour)), totalSeconds));
                    }
                    else if (hour == 1)
                    {
                        returnMap.put(totalSeconds, new Duration(String.format("%s Hour %s Minutes", String.valueOf(hour), String.valueOf(minute)), totalSeconds));
                    }
                    else if (minute == 0)
                    {
                        returnMap.put(totalSeconds, new Duration(String.format("%s Hours", String.valueOf(hour)), totalSeconds));
                    }
                    else if (hour == maximumHours)
                    {
                        // The last hour only gets its full-hour entry
                        done = true;
                    }
                    else
                    {
                        returnMap.put(totalSeconds, new Duration(String.format("%s Hours %s Minutes", String.valueOf(hour), String.valueOf(minute)), totalSeconds));
                    }
                }

                String.valueOf(totalSeconds);

                if (returnMap.get(totalSeconds) != null)
                {
                    returnMap.get(totalSeconds).getText();
                }
            }
        }

        return returnMap;
    }

    public static void initInitialDurations()
    {
        initialDurations = getDurations(15, 5);
    }

    public static void initPartialDurations()
    {
        partialDurations = getDurations(0, 3);
    }

    public static DurationArrayAdapter getDurationArrayAdapterForInitialDuration(Context context, int layoutResourceId)
    {
        // Built only on first use and then kept for later calls.
        if (initialDurations == null)
        {
            initInitialDurations();
        }

        ArrayList<DurationArrayAdapter.Duration> durationsList = new ArrayList<>(initialDurations.values());

        Collections.sort(durationsList);

        // Pre-sized so toArray fills this array and returns it.
        DurationArrayAdapter.Duration[] durationsArray = new DurationArrayAdapter.Duration[durationsList.size()];

        return new DurationArrayAdapter(context, layoutResourceId, durationsList.toArray(durationsArray));
    }

    public static DurationArrayAdapter getDurationArrayAdapterForPartialDuration(Context context, int layoutResourceId)
    {
        if (partialDurations == null)
        {
            initPartialDurations();
        }

        ArrayList<DurationArrayAdapter.Duration> durationsList = new ArrayList<>(partialDurations.values());

        Collections.sort(durationsList);

        DurationArrayAdapter.Duration[] durationsArray = new DurationArrayAdapter.Duration[durationsList.size()];

        return new DurationArrayAdapter(context, layoutResourceId, durationsList.toArray(durationsArray));
    }

    public static Duration getDurationBySeconds(Integer seconds)
    {
        if (durations == null)
        {
            durations = getDurations(0, 11);
        }

        // Returns null for seconds not on the grid, such as 1000, or 41400 (11 hours 30 minutes),
        // which the last-hour cutoff leaves out.
        return durations.get(seconds);
    }

    public static Duration getInitialDurationBySeconds(Integer seconds)
    {
        if (initialDurations == null)
        {
            initInitialDurations();
        }

        return initialDurations.get(seconds);
    }

    public static Duration getPartialDurationBySeconds(Integer seconds)
    {
        if (partialDurations == null)
        {
            initPartialDurations();
        }

        return partialDurations.get(seconds);
    }
}
