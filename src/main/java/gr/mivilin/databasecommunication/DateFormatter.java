/*
 * Produces the current moment as database-ready text and parses text from the form back into Date
 * objects. Every method builds a new SimpleDateFormat, so no formatter instance is shared between
 * calls or threads. The format methods pin Locale.US so that digits and separators ignore the
 * device language. The parse methods use the caller's pattern with the device's default locale and
 * time zone.
 */
package gr.mivilin.databasecommunication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the database stores them ("yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss"), and parsing of the
 * dates and times that the form shows.
 */
public class DateFormatter {
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    // time answers are stored and shown as HH:mm
    private static final String TIME_FORMAT = "HH:mm";

    public DateFormatter() {
    }

    /**
     * The current date and time in UTC, "yyyy-MM-dd HH:mm:ss".
     */
    public String formatCurrentDateToUTC() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
        // Without this line the formatter would use the device's time zone, as the other two
        // format methods do. For example, 12:00 local time in a UTC+2 zone comes out as "...
        // 10:00:00".
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date());
    }

    /**
     * Today in local time, "yyyy-MM-dd" (the $today$ token).
     */
    public String formatCurrentDateToDefaultTimeZone() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Now in local time, "yyyy-MM-dd HH:mm:ss" (the $now$ token).
     */
    public String formatCurrentDateTimeToDefaultTimeZone() {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Parses a date shown with the user's date-time pattern.
     */
    public Date parseDateFromString(String value, String pattern) throws ParseException {
        // Throws ParseException when the start of value does not match pattern.
        return new SimpleDateFormat(pattern).parse(value);
    }

    /**
     * Parses a time with the given pattern, or, when it holds only the time, as HH:mm.
     */
    public Date parseTimeFromString(String value, String pattern) throws ParseException {
        try {
            return new SimpleDateFormat(pattern).parse(value);
        } catch (ParseException e) {
            // This line runs only when value does not fit pattern, for example "14:30" against a
            // date-time pattern. That value parses to 14:30 on 1 January 1970 in the default time
            // zone. Only this second attempt's ParseException reaches the caller.
            return new SimpleDateFormat(TIME_FORMAT).parse(value);
        }
    }
}
