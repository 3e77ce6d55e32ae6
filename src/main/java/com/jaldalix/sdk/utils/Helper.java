package com.jaldalix.sdk.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Null-safe readers for the fields of a server JSON object, and the conversion between Date and
 * the server's date text. A key that is missing, JSON null, or not a scalar of a usable kind reads
 * as null for strings and dates, as 0 for numbers and as false for flags, so a reply that leaves
 * a key out never throws here. Every method builds its own formatter, so nothing is shared
 * between threads.
 */
public class Helper {

    /**
     * The form dates are sent in: ISO 8601 in UTC with milliseconds, e.g.
     * 2024-03-05T14:30:00.000Z.
     */
    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static final String UTC = "UTC";

    /**
     * ISO 8601 date, optionally followed by a time (after 'T' or a space) with optional seconds
     * and fraction, and an optional zone: Z, +hh, +hhmm or +hh:mm.
     */
    private static final Pattern ISO_DATE = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    /**
     * Returns the scalar stored under key, or null when the key is missing, JSON null, an object
     * or an array.
     */
    private static JsonPrimitive getPrimitive(JsonObject jsonObject, String key) {
        if (jsonObject == null) {
            return null;
        }
        JsonElement element = jsonObject.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        return element.getAsJsonPrimitive();
    }

    /**
     * Numbers and booleans come back in their text form, e.g. 12 gives "12".
     */
    public static String getString(JsonObject jsonObject, String key) {
        JsonPrimitive primitive = getPrimitive(jsonObject, key);
        return primitive != null ? primitive.getAsString() : null;
    }

    /**
     * A numeric string such as "7" is accepted. Anything else that is not a whole number gives 0.
     */
    public static Integer getInteger(JsonObject jsonObject, String key) {
        JsonPrimitive primitive = getPrimitive(jsonObject, key);
        if (primitive == null || primitive.isBoolean()) {
            return 0;
        }
        try {
            return primitive.getAsInt();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static Double getDouble(JsonObject jsonObject, String key) {
        JsonPrimitive primitive = getPrimitive(jsonObject, key);
        if (primitive == null || primitive.isBoolean()) {
            return 0.0;
        }
        try {
            return primitive.getAsDouble();
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public static Float getFloat(JsonObject jsonObject, String key) {
        JsonPrimitive primitive = getPrimitive(jsonObject, key);
        if (primitive == null || primitive.isBoolean()) {
            return 0f;
        }
        try {
            return primitive.getAsFloat();
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * true only for JSON true or the string "true" in any case.
     */
    public static Boolean getBoolean(JsonObject jsonObject, String key) {
        JsonPrimitive primitive = getPrimitive(jsonObject, key);
        return primitive != null && primitive.getAsBoolean();
    }

    /**
     * For flags the server sends as numbers: any nonzero value is true, so 1 gives true and 0
     * gives false. A JSON boolean is taken as it is.
     */
    public static Boolean getBooleanFromInteger(JsonObject jsonObject, String key) {
        JsonPrimitive primitive = getPrimitive(jsonObject, key);
        if (primitive != null && primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        return getInteger(jsonObject, key) != 0;
    }

    /**
     * Reads a date string with getDateFromString. Non-string values give null.
     */
    public static Date getDate(JsonObject jsonObject, String key) {
        JsonPrimitive primitive = getPrimitive(jsonObject, key);
        if (primitive == null || !primitive.isString()) {
            return null;
        }
        return getDateFromString(primitive.getAsString());
    }

    /**
     * Parses ISO 8601 text such as 2024-03-05T14:30:00.000Z, 2024-03-05T08:30:00-06:00,
     * 2024-03-05 14:30:00 or 2024-03-05. Text without a zone is read as UTC. Digits of the
     * fraction past milliseconds are dropped. Returns null for null, empty or unparsable text,
     * including out-of-range fields such as month 13.
     */
    public static Date getDateFromString(String value) {
        if (value == null) {
            return null;
        }
        Matcher matcher = ISO_DATE.matcher(value.trim());
        if (!matcher.matches()) {
            return null;
        }

        String zone = matcher.group(8);
        TimeZone timeZone = TimeZone.getTimeZone(zone == null || "Z".equals(zone) ? UTC : "GMT" + zone);

        Calendar calendar = new GregorianCalendar(timeZone, Locale.US);
        calendar.clear();
        calendar.setLenient(false);
        calendar.set(Calendar.YEAR, Integer.parseInt(matcher.group(1)));
        calendar.set(Calendar.MONTH, Integer.parseInt(matcher.group(2)) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(matcher.group(3)));
        calendar.set(Calendar.HOUR_OF_DAY, toInt(matcher.group(4)));
        calendar.set(Calendar.MINUTE, toInt(matcher.group(5)));
        calendar.set(Calendar.SECOND, toInt(matcher.group(6)));
        // The fraction is read as milliseconds: ".5" is 500 ms and ".123456" is 123 ms.
        String fraction = matcher.group(7);
        calendar.set(Calendar.MILLISECOND, fraction == null ? 0 : Integer.parseInt((fraction + "00").substring(0, 3)));

        try {
            return calendar.getTime();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Formats date in SERVER_DATE_FORMAT, in UTC. A null date gives null.
     */
    public static String getString(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone(UTC));
        return formatter.format(date);
    }

    private static int toInt(String digits) {
        return digits == null ? 0 : Integer.parseInt(digits);
    }
}
