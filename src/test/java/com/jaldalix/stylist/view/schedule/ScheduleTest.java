/*
 * Robolectric tests that open ScheduleActivity on its day, week or month page with a chosen date
 * and check what the seeded stylist's appointments look like there. Each test signs in the seeded
 * stylist first and then opens the screen through open. Loading is asynchronous, so tests poll
 * with waitFor before reading list adapters, the week strip's day cells or the month grid's cells.
 * The helpers flatten slot titles, send a synthetic horizontal swipe and find a month cell by its
 * date key. The locale test puts the default locale back in a finally block, so a failure cannot
 * leak the UK locale into later tests.
 */
package com.jaldalix.stylist.view.schedule;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.stylist.AppTestCase;
import com.jaldalix.stylist.LoxaBeautyDateUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.model.dto.ApptSlot;
import com.jaldalix.stylist.model.dto.ScheduleSlot;
import com.jaldalix.stylist.view.custom.ScheduleMonthView;
import com.jaldalix.stylist.view.custom.ScheduleSlotFactory;
import com.jaldalix.stylist.view.custom.ScheduleWeekView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The schedule by day, week and month. */
public class ScheduleTest extends AppTestCase {

    /**
     * Takes the activity through setup (create, start, resume) with the two extras the screen
     * reads; the tests pass 0 for the day page, 1 for the week and 2 for the month.
     */
    private static ScheduleActivity open(int option, Date date) {
        return Robolectric.buildActivity(ScheduleActivity.class, new Intent()
                .putExtra("scheduleVisualizationOption", option).putExtra("date", date)).setup().get();
    }

    /** The titled cells of the slot list, e.g. "Ava Brooks at 10:00 AM". */
    private static List<String> titles(ListView list) {
        // Walks every row of the adapter and every appointment slot in it, keeping list order;
        // slots with a null title are skipped, so empty time rows add nothing.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (ApptSlot slot : ((ScheduleSlot) list.getAdapter().getItem(i)).getApptSlots()) {
                if (slot.getTitle() != null) {
                    titles.add(slot.getTitle());
                }
            }
        }
        return titles;
    }

    private static void fling(View view, float fromX, float toX) {
        // All three events share the down time t and are 20 ms apart; y moves only from 40 to 44,
        // so the gesture is almost purely horizontal. For 600 to 100 the move event lands at x =
        // 350, and the swipe goes leftward.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 42, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 44, 0));
    }

    @Test
    public void dayWeekAndMonthShowTheAppointmentsAndSwipesMoveTheWeek() {
        signInSeededStylist();
        Date haircut = Date.from(Instant.parse("2026-03-10T16:00:00Z"));
        Date color = Date.from(Instant.parse("2026-03-12T19:30:00Z"));
        ScheduleActivity activity = open(0, haircut);
        ListView day = activity.findViewById(R.id.scheduleDayLV);
        waitFor("the day's slots", () -> day.getAdapter().getCount() > 0);
        // The day list always has 96 rows, whatever is booked, and only the haircut's slot carries
        // a title.
        assertEquals(96, day.getAdapter().getCount());
        // The expected time text comes from the app's own formatter, so the check holds in
        // whatever time zone the test JVM runs.
        assertEquals(Arrays.asList("Ava Brooks at " + ScheduleSlotFactory.getApptTime(haircut)), titles(day));

        // Week: the day of the appointment is selected and its slots listed; the colour service is
        // split around its processing time.
        activity.scheduleVP.setCurrentItem(1);
        ListView week = activity.findViewById(R.id.scheduleWeekLV);
        waitFor("the week's slots", () -> week.getAdapter().getCount() > 0);
        assertEquals(titles(day), titles(week));
        ScheduleWeekView weekView = activity.findViewById(R.id.scheduleWeekSWV);
        LinearLayout days = weekView.findViewById(R.id.scheduleWeekLL);
        // Clicking the fifth cell of the Sunday-to-Saturday strip is expected to list the colour
        // appointment, which falls on Thursday 12 March 2026.
        days.getChildAt(4).performClick();
        // 4,500,000 ms is 75 minutes, so the second titled part of the colour service starts at
        // 20:45Z, after 19:30Z plus the processing gap.
        Date afterProcessing = new Date(color.getTime() + 4500_000L);
        assertEquals(Arrays.asList("Ben Carter at " + ScheduleSlotFactory.getApptTime(color),
                "Ben Carter at " + ScheduleSlotFactory.getApptTime(afterProcessing)), titles(week));

        TextView title = activity.findViewById(R.id.scheduleTitleTV);
        String thisWeek = title.getText().toString();
        // A right-to-left fling must raise offset by exactly one week; the title check then waits
        // for the asynchronous reload.
        int offset = activity.offset;
        fling(weekView, 600, 100);
        assertEquals(offset + 1, activity.offset);
        waitFor("the next week", () -> !title.getText().toString().equals(thisWeek));
        // The null argument stands in for the clicked view, as the button handler would receive
        // one; going back one week must restore the original title.
        activity.previousPointInTime(null);
        waitFor("back to the week", () -> title.getText().toString().equals(thisWeek));

        // Month: tapping the day lists its appointments.
        activity.scheduleVP.setCurrentItem(2);
        ScheduleMonthView month = activity.findViewById(R.id.scheduleMonthSMV);
        ListView monthList = activity.findViewById(R.id.scheduleMonthLV);
        // The month page counts as loaded once its first date is midnight of the first day of the
        // haircut's month.
        waitFor("the month", () -> month.firstDateOfTheMonth.get(0).equals(
                LoxaBeautyDateUtils.resetToMidnight(LoxaBeautyDateUtils.getFirstDateOfTheMonth(haircut))));
        FrameLayout cell = findCell(month, LoxaBeautyDateUtils.getAppointmentDateKey(color));
        cell.performClick();
        // The month list shows Appointment objects, unlike the slot lists, and the tapped day
        // holds only the colour appointment.
        assertEquals(1, monthList.getAdapter().getCount());
        assertEquals("Ben Carter", ((Appointment) monthList.getAdapter().getItem(0)).getClientName());
    }

    /**
     * Scans the month grid row by row and returns the first cell whose tag is a Date with the
     * given key. Untagged and disabled cells are never matched, and it throws an AssertionError
     * naming the key so the test fails with a readable message.
     */
    private static FrameLayout findCell(ScheduleMonthView month, String key) {
        for (int i = 0; i < month.scheduleMonthLL.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) month.scheduleMonthLL.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                Object tag = row.getChildAt(j).getTag();
                if (tag != null && row.getChildAt(j).isEnabled()
                        && LoxaBeautyDateUtils.getAppointmentDateKey((Date) tag).equals(key)) {
                    return (FrameLayout) row.getChildAt(j);
                }
            }
        }
        throw new AssertionError("no cell for " + key);
    }

    /** February 2026 starts on a Sunday and has 28 days: rows five and six are hidden. */
    @Test
    public void aFourWeekMonthShowsFourRows() {
        signInSeededStylist();
        // Noon local time keeps the date on 3 February in any system time zone.
        Date february = Date.from(LocalDate.of(2026, 2, 3).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant());
        ScheduleMonthView month = open(2, february).findViewById(R.id.scheduleMonthSMV);
        waitFor("February", () -> month.firstDateOfTheMonth.get(0).equals(
                LoxaBeautyDateUtils.resetToMidnight(LoxaBeautyDateUtils.getFirstDateOfTheMonth(february))));
        List<Integer> visible = new ArrayList<>();
        for (int i = 0; i < month.scheduleMonthLL.getChildCount(); i++) {
            visible.add(month.scheduleMonthLL.getChildAt(i).getVisibility());
        }
        // One entry per grid row, top to bottom, so six rows are expected, with the last two GONE.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), visible);
    }

    /** A week that straddles New Year: its December days belong to week 1 of the next year. */
    @Test
    public void theWeekOfNewYearOpens() {
        signInSeededStylist();
        // Starts from next year so the date is never in the past, then moves forward until 1
        // January falls on a Saturday. The Sunday-first week holding that day then runs from 26
        // December to 1 January. The loop always ends, because a Saturday start comes round within
        // a few years.
        int year = LocalDate.now().getYear() + 1;
        while (LocalDate.of(year, 1, 1).getDayOfWeek() != DayOfWeek.SATURDAY) {
            year++;
        }
        Date newYear = Date.from(LocalDate.of(year, 1, 1).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant());
        ScheduleActivity activity = open(1, newYear);
        // The title uses ordinal day suffixes and puts the year on both ends of a week that spans
        // two years.
        assertEquals("Dec 26th " + (year - 1) + " - Jan 1st " + year,
                ((TextView) activity.findViewById(R.id.scheduleTitleTV)).getText().toString());
    }

    /** A Monday-first locale (en_GB) still shows the Sunday-to-Saturday week that holds today. */
    @Test
    public void thisWeekHoldsTodayWhenTheLocaleStartsWeeksOnMonday() {
        Locale old = Locale.getDefault();
        // Locale.UK starts weeks on Monday; setting it before sign-in and opening means the screen
        // builds its week under that locale.
        Locale.setDefault(Locale.UK);
        try {
            signInSeededStylist();
            ScheduleActivity activity = open(1, new Date());
            LinearLayout days = activity.findViewById(R.id.scheduleWeekLL);
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < days.getChildCount(); i++) {
                // Each day cell's tag is its Date, so the keys list the days the strip actually
                // shows.
                shown.add(LoxaBeautyDateUtils.getAppointmentDateKey((Date) days.getChildAt(i).getTag()));
            }
            String today = LoxaBeautyDateUtils.getAppointmentDateKey(new Date());
            // The failure message prints both the shown keys and today's key.
            assertTrue(shown + " should hold today " + today, shown.contains(today));
        } finally {
            Locale.setDefault(old);
        }
    }
}
