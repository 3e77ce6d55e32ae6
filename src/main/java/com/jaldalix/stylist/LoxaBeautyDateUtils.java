/*
 * Date helpers for the stylist app: they build schedule ranges, count and shift dates by calendar
 * units, and turn dates into display strings. The schedule methods take a day, week or month
 * relative to today, can write a label into a TextView, and return a two-element array from
 * midnight of the first day to the last millisecond of the last day. getStringifiedDate maps the
 * integer format codes to the individual formatters. All calendar work goes through
 * Calendar.getInstance, so results follow the device's default time zone and locale. Each call
 * builds its own SimpleDateFormat instead of sharing one.
 */
package com.jaldalix.stylist;

import android.util.Log;
import android.widget.TextView;

import com.jaldalix.sdk.object.appointmenthistory.Appointment;
import com.jaldalix.sdk.utils.Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LoxaBeautyDateUtils {

    public static final String TAG = LoxaBeautyDateUtils.class.getCanonicalName();

    // Format codes for getStringifiedDate
    public static final int     APPT_FORMAT = 1;
    public static final int     APPT_ALL_DAY_FORMAT = 2;
    public static final int     APPT_DETAILS_FORMAT = 3;
    public static final int     APPT_DETAILS_DURATION_FORMAT = 4;
    public static final int     CLIENT_PRODUCT_REC_FORMAT = 5;
    public static final int     MESSAGE_DATE_EXPIRE_FORMAT = 6;
    public static final int     MESSAGE_DATE_FORMAT = 7;
    public static final int     MESSAGE_TIME_FORMAT = 8;
    public static final int     MESSAGE_DATETIME_FORMAT = 9;
    public static final int     COMMISSION_FORMAT = 10;
    public static final int     APPT_HISTORY_DATE_FORMAT = 11;


    /**
     * SimpleDateFormat patterns: text in single quotes is literal. The quoted '#' in MMM_d_yyyy
     * and MMMM_d_yyyy survives formatting and is later replaced by the ordinal suffix.
     */
    public static final String D = "d";
    public static final String EEEE = "EEEE";
    public static final String MM_dd_yy = "MM/dd/yy";
    public static final String MMM_dd = "MMM dd";
    public static final String MMM_dd_yyyy = "MMM dd, yyyy";
    public static final String EEEE_MMM_d_yyyy = "EEEE MMM d, yyyy";
    public static final String EEE_MMM_dd = "EEE, MMM dd";
    public static final String D_MMMM_yyyy = "d MMMM, yyyy";
    public static final String MMM_d_yyyy = "MMM d'#', yyyy";
    public static final String MMM_d = "MMM d";
    public static final String MMM_dd_yyyy_AT_h_mm_a = "MMM dd, yyyy' at 'h:mm a";
    public static final String Dd_MMM_yyyy_AT_h_mm_a = "dd/MMM/yyyy' at 'h:mm a";
    public static final String TODAY_AT_h_mm_a = "'Today at 'h:mm a";
    public static final String YESTERDAY_AT_h_mm_a = "'Yesterday at 'h:mm a";
    public static final String H_mm_a = "h:mm a";
    public static final String MMMM_yyyy = "MMMM yyyy";
    /**
     * The leading space lets the year be appended straight after a day and its suffix, as in "Mar
     * 3rd - 9th" followed by " " and the year.
     */
    public static final String _YYYY = " yyyy";
    public static final String Dd_MM_yyyy = "dd/MM/yyyy";
    public static final String MM_yyyy = "MM/yyyy";
    public static final String yyyy_MM_Dd = "yyyy/MM/dd";
    public static final String MMMM_d_yyyy = "MMMM d'#', yyyy";



    /**
     * The 11th, 12th and 13th are caught first so they get "th" instead of following their last
     * digit. Otherwise the last digit picks the suffix: 22 % 10 = 2 gives "nd", 23 gives "rd", 30
     * gives "th". Any exception, such as from a null date, is logged and yields an empty string.
     */
    public static String getDayOfTheMonthSuffix(Date date) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int n = cal.get(Calendar.DAY_OF_MONTH);
            if (n >= 11 && n <= 13) {
                return "th";
            }
            switch (n % 10) {
                case 1:
                    return "st";
                case 2:
                    return "nd";
                case 3:
                    return "rd";
                default:
                    return "th";
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception while getDayOfTheMonthSuffix: " + e.getMessage());
        }
        return "";
    }

    public static String getExpiryDateFormat(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(MM_dd_yy);
        return formatter.format(date);
    }

    //Format date as month name and year
    public static String getMonthOutOfADate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(MMMM_yyyy);
        return formatter.format(date);
    }

    /**
     * Shifts today by monthDiff months (negative goes back) and labels the result with the full
     * month name and year. Calendar.add clamps the day, so starting on the 31st still lands inside
     * the target month. The returned range covers the 1st at 00:00:00.000 through the last day at
     * 23:59:59.999.
     */
    public static Date[] getScheduleArrayMonth(TextView dateLabel, int monthDiff) {
        Date[] dateArray;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, monthDiff);

        if (dateLabel != null) {
            SimpleDateFormat formatter = new SimpleDateFormat(MMMM_yyyy);
            dateLabel.setText(formatter.format(calendar.getTime()));
        }
        dateArray = new Date[] {
                LoxaBeautyDateUtils.resetToMidnight(LoxaBeautyDateUtils.getFirstDateOfTheMonth(calendar.getTime())),
                LoxaBeautyDateUtils.resetToLastMillisecondOfTheDay(LoxaBeautyDateUtils.getLastDateOfTheMonth(calendar.getTime()))
        };

        return dateArray;
    }

    /**
     * Shifts today by dayDiff days; adding to DAY_OF_WEEK moves by days and rolls across weeks and
     * months. dayLabel gets the weekday name and dateLabel the long ordinal date. The returned
     * range covers that whole day.
     */
    public static Date[] getScheduleArrayDay(TextView dayLabel, TextView dateLabel, int dayDiff) {
        Date[] dateArray;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_WEEK, dayDiff);

        Date tmpDate = calendar.getTime();
        if (dayLabel != null) {
            dayLabel.setText(LoxaBeautyDateUtils.getScheduleStringifiedDayOfTheWeek(tmpDate));
        }
        if (dateLabel != null) {
            dateLabel.setText(LoxaBeautyDateUtils.getScheduleSelectedDate(tmpDate));
        }
        dateArray = new Date[] {
                LoxaBeautyDateUtils.resetToMidnight(tmpDate),
                LoxaBeautyDateUtils.resetToLastMillisecondOfTheDay(tmpDate)
        };

        return dateArray;
    }

    /**
     * Moves today by weekDiff weeks, steps back to that week's Sunday, and takes the Saturday six
     * days later as the end. The label adapts to how the week spans the calendar, and the returned
     * range runs from Sunday midnight to Saturday's last millisecond.
     */
    public static Date[] getScheduleArrayWeek(TextView dateLabel, int weekDiff) {
        StringBuilder calDateStr = new StringBuilder();
        int startMonth;
        int endMonth;
        int startYear;
        int endYear;
        Date[] dateArray;
        Calendar calendar = Calendar.getInstance();
        // The first day of the week must be Sunday before DAY_OF_WEEK is set. Then setting SUNDAY
        // moves back to the start of the current week, even in locales whose weeks begin on
        // Monday.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.add(Calendar.DAY_OF_WEEK, weekDiff * 7);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        Date initialDate = calendar.getTime();
        startMonth = calendar.get(Calendar.MONTH);
        startYear = calendar.get(Calendar.YEAR);
        // Six days after Sunday is Saturday, which may fall in the next month or year; the
        // branches below test exactly that.
        calendar.add(Calendar.DAY_OF_WEEK, 6);

        Date finalDate = calendar.getTime();
        endMonth = calendar.get(Calendar.MONTH);
        endYear = calendar.get(Calendar.YEAR);

        // Same month and year: the month and year are printed once, e.g. "Mar 3rd - 9th" followed
        // by the year.
        if (startMonth == endMonth && startYear == endYear) {
            SimpleDateFormat formatter = new SimpleDateFormat(MMM_d);
            calDateStr.append(formatter.format(initialDate));
            calDateStr.append(LoxaBeautyDateUtils.getDayOfTheMonthSuffix(initialDate));
            calDateStr.append(" - ");
            formatter = new SimpleDateFormat(D);
            calDateStr.append(formatter.format(finalDate));
            calDateStr.append(LoxaBeautyDateUtils.getDayOfTheMonthSuffix(finalDate));
            formatter = new SimpleDateFormat(_YYYY);
            calDateStr.append(formatter.format(initialDate));
        } else if (startMonth != endMonth && startYear == endYear) {
            SimpleDateFormat formatter = new SimpleDateFormat(MMM_d);
            calDateStr.append(formatter.format(initialDate));
            calDateStr.append(LoxaBeautyDateUtils.getDayOfTheMonthSuffix(initialDate));
            calDateStr.append(" - ");
            formatter = new SimpleDateFormat(MMM_d);
            calDateStr.append(formatter.format(finalDate));
            calDateStr.append(LoxaBeautyDateUtils.getDayOfTheMonthSuffix(finalDate));
            formatter = new SimpleDateFormat(_YYYY);
            calDateStr.append(formatter.format(finalDate));
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat(MMM_d);
            calDateStr.append(formatter.format(initialDate));
            calDateStr.append(LoxaBeautyDateUtils.getDayOfTheMonthSuffix(initialDate));
            formatter = new SimpleDateFormat(_YYYY);
            calDateStr.append(formatter.format(initialDate));
            calDateStr.append(" - ");
            formatter = new SimpleDateFormat(MMM_d);
            calDateStr.append(formatter.format(finalDate));
            calDateStr.append(LoxaBeautyDateUtils.getDayOfTheMonthSuffix(finalDate));
            formatter = new SimpleDateFormat(_YYYY);
            calDateStr.append(formatter.format(finalDate));
        }

        if (dateLabel != null) {
            dateLabel.setText(calDateStr.toString());
        }
        dateArray = new Date[] {
                LoxaBeautyDateUtils.resetToMidnight(initialDate),
                LoxaBeautyDateUtils.resetToLastMillisecondOfTheDay(finalDate)
        };

        return dateArray;
    }

    /**
     * Keeps the time of day. The default Calendar's own first day of week decides which week's
     * Sunday is chosen, since Sunday is not forced as the first day here.
     */
    public static Date getScheduleFirstDateOfAWeek(Date date) {
        Calendar calendar =	Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        return calendar.getTime();
    }

    /**
     * Weeks are counted Sunday-first, and a first week may have a single day, so week 1 is the
     * week containing the 1st and its Sunday may fall in the previous month. A weekNumber greater
     * than the number of such weeks in the date's month returns null; for a month spanning five of
     * these weeks, 6 gives null.
     */
    public static Date getScheduleFirstDateOfAWeekInMonth(Date date, int weekNumber) {
        Calendar calendar =	Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setMinimalDaysInFirstWeek(1);
        calendar.setTime(date);

        if (weekNumber <= calendar.getActualMaximum(Calendar.WEEK_OF_MONTH)) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.WEEK_OF_MONTH, weekNumber);

            return calendar.getTime();
        }
        return null;
    }

    /**
     * Produces the full month, the day with its ordinal and the year, e.g. "March 3rd, " and then
     * the year. The literal '#' left by the pattern is swapped for the suffix. Any exception is
     * logged and yields an empty string.
     */
    public static String getScheduleSelectedDate(Date date) {
        try {
            String suffix = LoxaBeautyDateUtils.getDayOfTheMonthSuffix(date);
            SimpleDateFormat formatter = new SimpleDateFormat(MMMM_d_yyyy);
            return formatter.format(date).replace("#", suffix);
        } catch (Exception e) {
            Log.e(TAG, "Exception while getScheduleSelectedDate: " + e.getMessage());
        }
        return "";
    }

    public static String getScheduleStringifiedDayOfTheWeek(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(EEEE);
        return formatter.format(date);
    }

    /**
     *
     * Date related functionality
     */
    public static int getDifferenceBetweenDates(Date initialDate, Date finalDate, int diffTypeCode) {
        // Counts unit boundaries by stepping the earlier date forward one unit at a time until its
        // unit value and year match the later date's. The dates are swapped first, so argument
        // order doesn't matter and the result is never negative. Only DAY_OF_YEAR, WEEK_OF_YEAR
        // and MONTH are handled; any other code returns 0. Time of day is ignored: 23:59 on one
        // day to 00:01 the next counts as 1 day. The loop runs once per unit, so cost grows with
        // the span.
        if (diffTypeCode == Calendar.DAY_OF_YEAR || diffTypeCode == Calendar.WEEK_OF_YEAR
                || diffTypeCode == Calendar.MONTH) {
            Date tmpDate;
            if (initialDate.getTime() > finalDate.getTime()) {
                tmpDate = finalDate;
                finalDate = initialDate;
                initialDate = tmpDate;
            }

            Calendar calA = Calendar.getInstance();
            calA.setTime(initialDate);

            Calendar calB = Calendar.getInstance();
            calB.setTime(finalDate);

            int cnt=0;
            int monthB = calB.get(diffTypeCode);
            // Weeks are matched with their week year: the days of week 1 that fall in December
            // belong to the next year.
            int yearB = diffTypeCode == Calendar.WEEK_OF_YEAR ? calB.getWeekYear() : calB.get(Calendar.YEAR);
            int monthA = calA.get(diffTypeCode);
            int yearA = diffTypeCode == Calendar.WEEK_OF_YEAR ? calA.getWeekYear() : calA.get(Calendar.YEAR);

            while (! ((monthA == monthB) && (yearA == yearB))) {
                cnt++;
                calA.add(diffTypeCode, 1);
                monthA = calA.get(diffTypeCode);
                yearA = diffTypeCode == Calendar.WEEK_OF_YEAR ? calA.getWeekYear() : calA.get(Calendar.YEAR);
            }
            return cnt;
        }
        return 0;
    }

    public static int getNumberOfWeeksBetweenDates(Date initialDate, Date finalDate) {
        return getDifferenceBetweenDates(initialDate, finalDate, Calendar.WEEK_OF_YEAR);
    }

    public static int getNumberOfMonthsBetweenDates(Date initialDate, Date finalDate) {
        return getDifferenceBetweenDates(initialDate, finalDate, Calendar.MONTH);
    }

    public static int getNumberOfDaysBetweenDates(Date initialDate, Date finalDate) {
        return getDifferenceBetweenDates(initialDate, finalDate, Calendar.DAY_OF_YEAR);
    }

    public static Date getDateMinusNUnits(Date initialDate, int numberOfUnits, int diffTypeCode) {
        // Works on a Calendar copy of the date. A negative count or a negative field code skips
        // the arithmetic and returns the same Date object that was passed in.
        if (numberOfUnits >= 0 && diffTypeCode >= 0) {
            Calendar calTmp = Calendar.getInstance();
            calTmp.setTime(initialDate);
            calTmp.add(diffTypeCode, -numberOfUnits);
            return calTmp.getTime();
        }
        return initialDate;
    }

    public static Date getDatePlusNUnits(Date initialDate, int numberOfUnits, int diffTypeCode) {
        // Same guards as getDateMinusNUnits, but adds instead of subtracting.
        if (numberOfUnits >= 0 && diffTypeCode >= 0) {
            Calendar calTmp = Calendar.getInstance();
            calTmp.setTime(initialDate);
            calTmp.add(diffTypeCode, numberOfUnits);
            return calTmp.getTime();
        }
        return initialDate;
    }

    public static Date getDatePlusNWeeks(Date initialDate, int numberOfWeeks) {
        // Adding to WEEK_OF_YEAR moves the date 7 days per week and keeps the time of day.
        return getDatePlusNUnits(initialDate, numberOfWeeks, Calendar.WEEK_OF_YEAR);
    }

    public static Date getDatePlusNMonths(Date initialDate, int numberOfMonths) {
        return getDatePlusNUnits(initialDate, numberOfMonths, Calendar.MONTH);
    }

    /**
     * Calendar.DATE steps in days across month ends: the 30th of a 31-day month plus 3 days lands
     * on the 2nd of the next month.
     */
    public static Date getDatePlusNDays(Date initialDate, int numberOfDays) {
        return getDatePlusNUnits(initialDate, numberOfDays, Calendar.DATE);
    }

    public static Date getDateMinusNDays(Date initialDate, int numberOfDays) {
        return getDateMinusNUnits(initialDate, numberOfDays, Calendar.DATE);
    }

    //For Month
    public static Date getFirstDateOfTheMonth(Date date) {
        // Only the day changes to the 1st; the time of day is kept. A null date gives null.
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            return cal.getTime();
        }
        return null;
    }

    public static Date getLastDateOfTheMonth(Date date) {
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // getActualMaximum accounts for month length and leap years, giving 29 for a leap-year
            // February.
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            return cal.getTime();
        }
        return null;
    }

    /**
     * Sets 00:00:00.000 in the default time zone. Paired with resetToLastMillisecondOfTheDay, it
     * gives the inclusive day bounds used by the schedule ranges.
     */
    public static Date resetToMidnight(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 00);
        cal.set(Calendar.MINUTE, 00);
        cal.set(Calendar.SECOND, 00);
        cal.set(Calendar.MILLISECOND, 000);

        return cal.getTime();
    }

    public static Date resetToLastMillisecondOfTheDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);

        return cal.getTime();
    }

    /**
     * duration is in seconds: 5400 gives a time 90 minutes after initialDate. A null Integer
     * throws when it is unboxed.
     */
    public static Date getAppointmentTo(Date initialDate, Integer duration) {
        Calendar calTemp = Calendar.getInstance();
        calTemp.setTime(initialDate);
        calTemp.add(Calendar.SECOND, duration);
        return calTemp.getTime();
    }

    // Applies the current time of day and rounds it up to the next quarter hour;
    // dates in the future are set to the start of the current hour.
    public static Date resetDateWithCurrentTime(Date baseDate) {
        // A null baseDate means now and keeps the current time. A non-null baseDate first gets the
        // current hour and minute copied onto its own day. When the result is not later than now,
        // the current minute rounds up to the next quarter: 10:07 becomes 10:15, 10:15 becomes
        // 10:30, and 10:50 becomes 11:00.
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        boolean isPreDate = true;

        if (baseDate == null) {
            baseDate = date;
            isPreDate = false;
        }

        calendar.setTime(baseDate);

        Calendar tmp = Calendar.getInstance();
        int currentHour = tmp.get(Calendar.HOUR_OF_DAY);
        int currentMinute = tmp.get(Calendar.MINUTE);

        if (isPreDate) {
            calendar.set(Calendar.HOUR_OF_DAY, currentHour);
            calendar.set(Calendar.MINUTE, currentMinute);
        }

        int minute;
        if (calendar.getTime().getTime() <= date.getTime()) {
            if (currentMinute < 45) {
                if (currentMinute < 30) {
                    if (currentMinute < 15) {
                        minute = 15;
                    } else {
                        minute = 30;
                    }
                } else {
                    minute = 45;
                }
            } else {
                // From minute 45 on, the hour is advanced on the calendar itself, so 23:50 rolls
                // into the next day. currentHour is then refreshed because the hour is written
                // back again below.
                minute = 0;
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            }
        } else {
            minute = 0;
        }
        calendar.set(Calendar.HOUR_OF_DAY, currentHour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Formats as four-digit year, month and day separated by slashes.
     */
    public static String convertExpDate(Date exp_date){
        SimpleDateFormat formatter = new SimpleDateFormat(yyyy_MM_Dd);
        return formatter.format(exp_date);
    }


    /**
     *
     * App specific formatters
     */
    public static String getAppointmentDateKey(Date date) {
        // Builds a day/month/year key; getAppointmentDateFromKey parses the same pattern back.
        SimpleDateFormat formatter = new SimpleDateFormat(Dd_MM_yyyy);
        return formatter.format(date);
    }

    /**
     * Returns midnight of the key's day in the default zone, and null when the text doesn't parse.
     * Parsing is lenient by default, so an out-of-range day such as 32 rolls into the next month
     * instead of failing.
     */
    public static Date getAppointmentDateFromKey(String key) {
        SimpleDateFormat formatter = new SimpleDateFormat(Dd_MM_yyyy);
        try {
            return formatter.parse(key);
        } catch (ParseException e) {}
        return null;
    }

    /**
     * isSmall picks the short weekday, month and day with no time. Otherwise month, day, year and
     * 12-hour time are joined by a literal " at ". A null date gives an empty string.
     */
    public static String getApptStringifiedDate(Date date, boolean isSmall) {
        if (date != null) {
            SimpleDateFormat formatter;
            if (isSmall) {
                formatter = new SimpleDateFormat(EEE_MMM_dd);
            } else {
                formatter = new SimpleDateFormat(MMM_dd_yyyy_AT_h_mm_a);
            }
            return formatter.format(date);
        }
        return "";
    }

    public static String getApptStringifiedTime(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(H_mm_a);
        return formatter.format(date);
    }

    public static String getApptDetailsStringifiedDate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(EEEE_MMM_d_yyyy);
        return formatter.format(date);
    }

    public static String getApptHistoryDate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(D_MMMM_yyyy);
        return formatter.format(date);
    }

    /**
     * Messages reuse the appointment time format, 12-hour with AM/PM.
     */
    public static String getMessageStringifiedTime(Date date) {
        return getApptStringifiedTime(date);
    }

    /**
     * Replaces the literal '#' with the ordinal, giving "Mar 3rd, " followed by the year.
     */
    public static String getClientProdRecStringifiedDate(Date date) {
        String suffix = LoxaBeautyDateUtils.getDayOfTheMonthSuffix(date);
        SimpleDateFormat formatter = new SimpleDateFormat(MMM_d_yyyy);
        return formatter.format(date).replace("#", suffix);
    }

    public static String getClientMediaStringifiedDate(Date date) {
        if (date != null) {
            SimpleDateFormat formatter = new SimpleDateFormat(MMM_dd_yyyy);
            return formatter.format(date);
        }
        return "";
    }

    public static String getCommissionStringifiedDate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(MMM_dd);
        return formatter.format(date);
    }

    /**
     * Returns null for a null date, where several other formatters return an empty string. With
     * includeCaption, the localized offer_expires text and a space come before the month/day/year.
     */
    public static String getMessageStringifiedDate(Date date, boolean includeCaption) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(MM_dd_yy);
        if (includeCaption){
            return LoxaBeautyApp.getInstance().getString(R.string.offer_expires).concat(" ")
                    .concat(formatter.format(date));
        }
        else{
            return formatter.format(date);
        }

    }

    /**
     * Compares day of year and year with today and with yesterday. Yesterday is found by
     * subtracting a day, so on the first day of a year it correctly falls in the previous year.
     * Older dates get day/abbreviated month/year; every branch appends a 12-hour time.
     */
    public static String getMessageStringifiedDatetime(Date date) {
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);

        Calendar todayCal = Calendar.getInstance();
        Calendar yesterdayCal = Calendar.getInstance();
        yesterdayCal.add(Calendar.DAY_OF_YEAR, -1);

        SimpleDateFormat formatter;

        if (dateCal.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR)
                && dateCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
            formatter = new SimpleDateFormat(TODAY_AT_h_mm_a);
        } else if (dateCal.get(Calendar.DAY_OF_YEAR) == yesterdayCal.get(Calendar.DAY_OF_YEAR)
                && dateCal.get(Calendar.YEAR) == yesterdayCal.get(Calendar.YEAR)) {
            formatter = new SimpleDateFormat(YESTERDAY_AT_h_mm_a);
        } else {
            formatter = new SimpleDateFormat(Dd_MMM_yyyy_AT_h_mm_a);
        }
        return formatter.format(date);
    }

    /**
     * A null date or an unknown code returns null. APPT_DETAILS_DURATION_FORMAT and
     * MESSAGE_TIME_FORMAT both give the same "h:mm a" time.
     */
    public static String getStringifiedDate(Date date, int diffTypeCode) {
        String dateStr = null;
        if (date != null) {
            switch (diffTypeCode) {
                case CLIENT_PRODUCT_REC_FORMAT:
                    dateStr = getClientProdRecStringifiedDate(date);
                    break;
                case APPT_DETAILS_DURATION_FORMAT:
                    dateStr = getApptStringifiedTime(date);
                    break;
                case MESSAGE_DATE_FORMAT:
                    dateStr = getMessageStringifiedDate(date, false);
                    break;
                case MESSAGE_DATE_EXPIRE_FORMAT:
                    dateStr = getMessageStringifiedDate(date, true);
                    break;
                case MESSAGE_DATETIME_FORMAT:
                    dateStr = getMessageStringifiedDatetime(date);
                    break;
                case APPT_FORMAT:
                    dateStr = getApptStringifiedDate(date, false);
                    break;
                case APPT_ALL_DAY_FORMAT:
                    dateStr = getApptStringifiedDate(date, true);
                    break;
                case APPT_DETAILS_FORMAT:
                    dateStr = getApptDetailsStringifiedDate(date);
                    break;
                case APPT_HISTORY_DATE_FORMAT:
                    dateStr = getApptHistoryDate(date);
                    break;
                case COMMISSION_FORMAT:
                    dateStr = getCommissionStringifiedDate(date);
                    break;
                case MESSAGE_TIME_FORMAT:
                    dateStr = getMessageStringifiedTime(date);
                    break;
                default:
                    break;
            }
        }
        return dateStr;
    }

    /**
     * True when both times are present and non-empty, the start is in hour 0, the end is in hour
     * 23, and both share a day of month. Minutes are not compared, so 00:30 to 23:00 also counts.
     * Missing or empty times give false.
     */
    public static boolean isAllDay(Appointment appt) {
        if (appt.getAppointmentFrom() != null && !appt.getAppointmentFrom().isEmpty()
                && appt.getAppointmentTo() != null && !appt.getAppointmentTo().isEmpty()) {
            Calendar calendarFrom = Calendar.getInstance();
            calendarFrom.setTime(Helper.getDateFromString(appt.getAppointmentFrom()));

            Calendar calendarTo = Calendar.getInstance();
            calendarTo.setTime(Helper.getDateFromString(appt.getAppointmentTo()));

            return (calendarFrom.get(Calendar.HOUR_OF_DAY) == 0
                    && calendarTo.get(Calendar.HOUR_OF_DAY) == 23
                    && calendarFrom.get(Calendar.DAY_OF_MONTH) == calendarTo.get(Calendar.DAY_OF_MONTH));
        }
        return false;
    }
}
