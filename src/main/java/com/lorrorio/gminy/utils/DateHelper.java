package com.lorrorio.gminy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the backend's timestamps, which are in seconds, in the device's time zone.
 */
public class DateHelper {

    public static String tsToDate(long ts) {
        return format("dd.MM.yyyy", ts);
    }

    public static String tsToDateTime(long ts) {
        return format("dd.MM.yyyy HH:mm", ts);
    }

    /** Day, month name and year, e.g. "5 March 2024". */
    public static String convertTimeStampToFullDate(long ts) {
        return format("d MMMM yyyy", ts);
    }

    private static String format(String pattern, long ts) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ts * 1000L));
    }
}
