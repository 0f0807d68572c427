/*
 * Converts, splits, shifts and formats dates for the health screens, using Calendar and
 * SimpleDateFormat with Locale.US. Most helpers read a Date in the device's default zone. The
 * zoned helpers build or consume dates that carry another zone's wall-clock fields. Day arithmetic
 * goes through epochDay, which maps a day's fields onto UTC midnight, so a daylight-saving change
 * can't make a day 23 or 25 hours long. Several text helpers return null, zeros or now on
 * unparseable input. parseDate, parseDate2 and moveDateDay2 pass ParseException on to the caller
 * instead.
 */
package com.telveno.coco.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers of the health screens.
 *
 * The screens may show a user (a caree) whose time zone differs from the device's. Their Date
 * values hold the wall-clock time of that user's zone in the device's default zone:
 * getDateFromTimezone, TimestampToData and str2Date2 make such dates, and the helpers without a
 * zone (getDateWeekDetail, getDayDiff, moveDate*, getLastSunday, getMonth ...) read them in the
 * default zone, so a date shows the user's own day. getoftime turns such a date back into the
 * epoch time of that day's midnight in the user's zone, and timeStamp2Date2 / TimestampToString
 * format an epoch time in a given zone.
 */
public class TimeUtil {

    /**
     * One day in ms. It is exact in UTC, which is why epochDay divides UTC times by it.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * English names for the date captions: DAY_OF_WEEK_NAMES is indexed by Calendar's day of week
     * minus one (Sunday first), MONTH_NAMES_SHORT by the month number minus one.
     */
    public static class Day {
        public static final String[] DAY_OF_WEEK_NAMES = {"Sunday", "Monday", "Tuesday", "Wednesday",
                "Thursday", "Friday", "Saturday"};
        public static final String[] MONTH_NAMES_SHORT = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    }

    /**
     * The device's time zone id, for example "Asia/Shanghai", sent as the Time-Zone header.
     */
    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    // ---- wall-clock dates of a zone ----

    /**
     * Now, as the wall-clock time of timeZone (an id such as "America/New_York").
     */
    public static Date getDateFromTimezone(String timeZone) {
        return TimestampToData(System.currentTimeMillis(), timeZone);
    }

    /**
     * The epoch time timestamp (ms) as the wall-clock time of timeZone. For example 0 in
     * "Asia/Tokyo" gives a date reading 1970-01-01 09:00:00 in the default zone.
     */
    public static Date TimestampToData(long timestamp, String timeZone) {
        // The zone's calendar splits timestamp into that zone's fields; copying them into a
        // default-zone calendar rebuilds the same reading as a default-zone Date.
        Calendar zoned = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        zoned.setTimeInMillis(timestamp);
        Calendar local = Calendar.getInstance();
        // clear resets every field, so only the copied ones decide the result.
        local.clear();
        local.set(zoned.get(Calendar.YEAR), zoned.get(Calendar.MONTH), zoned.get(Calendar.DAY_OF_MONTH),
                zoned.get(Calendar.HOUR_OF_DAY), zoned.get(Calendar.MINUTE), zoned.get(Calendar.SECOND));
        local.set(Calendar.MILLISECOND, zoned.get(Calendar.MILLISECOND));
        return local.getTime();
    }

    /**
     * timestamp (ms) as "yyyy-MM-dd HH:mm:ss" in timeZone.
     */
    public static String TimestampToString(long timestamp, String timeZone) {
        // The epoch ms is passed as text so that timeStamp2Date2 can be reused.
        return timeStamp2Date2(String.valueOf(timestamp), "yyyy-MM-dd HH:mm:ss", timeZone);
    }

    /**
     * Parses "yyyy-M-d HH:mm:ss" as a time of timeZone and returns it as that zone's wall-clock
     * date; null when it does not parse.
     */
    public static Date str2Date2(String str, String timeZone) {
        // Parsing in timeZone gives the true epoch time, which TimestampToData turns back into
        // that zone's fields, so "2024-3-5 08:00:00" comes back reading 08:00 whatever the device
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        try {
            return TimestampToData(format.parse(str).getTime(), timeZone);
        } catch (ParseException e) {
            LogUtil.getInstance().e("str2Date2 cannot parse " + str);
            return null;
        }
    }

    /**
     * The epoch time, in seconds, of midnight at the start of date's day in timeZone. For
     * example 2024-03-05 15:20 with "Asia/Shanghai" gives 1709568000 (2024-03-05 00:00 +08:00).
     */
    public static long getoftime(Date date, TimeZone timeZone) {
        // Only the year, month and day are taken from date as read in the default zone; the time
        // of day is dropped.
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        Calendar zoned = Calendar.getInstance(timeZone);
        // clear zeroes the hour, minute, second and millisecond, so the zone's calendar lands on
        // that day's midnight.
        zoned.clear();
        zoned.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return zoned.getTimeInMillis() / 1000;
    }

    public static long getoftime(Date date, String timeZone) {
        return getoftime(date, TimeZone.getTimeZone(timeZone));
    }

    /**
     * timestamp (epoch ms as text) formatted with pattern in the default zone.
     */
    public static String timeStamp2Date(String timestamp, String pattern) {
        // Long.parseLong throws NumberFormatException on text that is not a number, and nothing
        // catches it here.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(timestamp)));
    }

    /**
     * timestamp (epoch ms as text) formatted with pattern in timeZone. For example "0",
     * "yyyy-MM-dd HH:mm" and "Asia/Tokyo" give "1970-01-01 09:00".
     */
    public static String timeStamp2Date2(String timestamp, String pattern, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(new Date(Long.parseLong(timestamp)));
    }

    // ---- fields ----

    /**
     * [year, month (1 to 12), day of month] of date.
     */
    public static int[] getDateDetail(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * [year, month (1 to 12), day of month] of a wall-clock date of timeZone (see the class
     * comment): the date already holds that zone's fields, so they are read as they are.
     */
    public static int[] getDateDetail(Date date, String timeZone) {
        return getDateDetail(date);
    }

    /**
     * [year, month (0 to 11), day of month], as DatePickerWindow takes a date.
     */
    public static int[] getPickerDate(Date date) {
        int[] detail = getDateDetail(date);
        // Turns the 1-based month into Calendar's 0-based one: March gives 2.
        detail[1]--;
        return detail;
    }

    /**
     * [year, month (1 to 12), day of month, day of week (1 Sunday to 7 Saturday)].
     */
    public static int[] getDateWeekDetail(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK)};
    }

    /**
     * [year, month (1 to 12), day, hour (0 to 23), minute, second] of str read with pattern; all
     * zero when it does not parse.
     */
    public static int[] getWholeDetail(String str, String pattern) {
        Date date = str2Date(str, pattern);
        if (date == null) {
            // Six zeros, so callers can index the array without a null check; a parsed date never
            // has month 0.
            return new int[6];
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)};
    }

    public static int getYear(Date date) {
        return getDateDetail(date)[0];
    }

    /**
     * The month, 1 to 12.
     */
    public static int getMonth(Date date) {
        return getDateDetail(date)[1];
    }

    /**
     * The week of the year, weeks starting on Sunday.
     */
    public static int getWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        // Set before setTime. WEEK_OF_YEAR also depends on the minimal days in the first week,
        // which keeps its default here.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setTime(date);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * The number of days in date's month, for example 29 for February 2024.
     */
    public static int getDaysOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getActualMaximum follows the year, so leap years count.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Whole years from birthday to today, one less when this year's birthday is still to come.
     */
    public static int getAge(Date birthday) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // && binds tighter than ||, so the age drops when the birthday month is later, or the
        // month is the same and the day is later. Born 2000-06-15, on 2024-06-14 this gives 23.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    // ---- day arithmetic ----

    /**
     * Calendar days from start to end: 0 on the same day, 1 when end is the next day, negative
     * when end is before start. Times of day do not count.
     */
    public static int getDayDiff(Date start, Date end) {
        // Both dates go through epochDay, so 23:59 and 00:01 the next day give 1.
        return (int) (epochDay(end) - epochDay(start));
    }

    /**
     * True when date's day is after compareDate's day; times of day do not count.
     */
    public static boolean isAfter(Date date, Date compareDate) {
        return epochDay(date) > epochDay(compareDate);
    }

    /**
     * Days since 1970-01-01 of date's day in the default zone.
     */
    private static long epochDay(Date date) {
        int[] detail = getDateDetail(date);
        // UTC has no daylight saving, so every day there lasts exactly DAY_MS.
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(detail[0], detail[1] - 1, detail[2]);
        // UTC midnight is an exact multiple of DAY_MS, so this is the day count: 1970-01-02 gives
        // 1 and 1969-12-31 gives -1.
        return Math.floorDiv(utc.getTimeInMillis(), DAY_MS);
    }

    public static Date moveDateDay(Date date, int days) {
        return move(date, Calendar.DAY_OF_MONTH, days);
    }

    /**
     * Moves by months; a day missing from the target month becomes its last day (Jan 31 + 1
     * gives Feb 28 or 29).
     */
    public static Date moveDateMonth(Date date, int months) {
        return move(date, Calendar.MONTH, months);
    }

    public static Date moveDateYear(Date date, int years) {
        return move(date, Calendar.YEAR, years);
    }

    private static Date move(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add keeps the time of day and, for months and years, clamps the day to the
        // target month's length.
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /**
     * An alarm date "MM/dd/yyyy" moved by days, in the same form.
     */
    public static String moveDateDay2(String date, int days) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // Parsed and formatted with the same pattern in the default zone, so "12/31/2023" plus 1
        // gives "01/01/2024".
        return format.format(moveDateDay(format.parse(date), days));
    }

    /**
     * Midnight of the Sunday that starts date's week; a Sunday gives its own midnight.
     */
    public static Date getLastSunday(Date date) {
        Calendar calendar = startOfDay(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this subtracts 0 to 6 days: a Wednesday (4)
        // goes back 3.
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        return calendar.getTime();
    }

    /**
     * Midnight of the first day of date's month.
     */
    public static Date getminDateofMonth(Date date) {
        Calendar calendar = startOfDay(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * Midnight of the last day of date's month.
     */
    public static Date getlastDateofMonth(Date date) {
        Calendar calendar = startOfDay(date);
        // The maximum of date's own month, for example 30 for April.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * Midnight of January 1 of date's year.
     */
    public static Date getFirstDayDateOfYear(Date date) {
        Calendar calendar = startOfDay(date);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTime();
    }

    /**
     * Midnight of December 31 of date's year.
     */
    public static Date getlastDayDateOfYear(Date date) {
        Calendar calendar = startOfDay(date);
        // December always has 31 days, so no actual-maximum lookup is needed.
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        return calendar.getTime();
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The epoch time (ms) of midnight at the start of date's day in the default zone.
     */
    public static long getTimestampNoTime(Date date) {
        return startOfDay(date).getTimeInMillis();
    }

    /**
     * The epoch time (ms) of a time in the default zone; month is 1 to 12.
     */
    public static long getTimestampLong(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months are 0-based, hence month - 1; clear also zeroes the milliseconds.
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    /**
     * Seconds from start to end counted between their days as pattern keeps them: with
     * "yyyy-MM-dd" both are cut to midnight, so 23:00 to 01:00 the next day gives 86400.
     * Timestamps are in ms.
     */
    public static long getBetween(SimpleDateFormat pattern, long start, long end) {
        try {
            // Formatting and parsing again with pattern drops the fields pattern lacks; both steps
            // use pattern's own zone.
            long from = pattern.parse(pattern.format(new Date(start))).getTime();
            long to = pattern.parse(pattern.format(new Date(end))).getTime();
            return (to - from) / 1000;
        } catch (ParseException e) {
            // If the formatted text can't be parsed back, the raw difference is used instead.
            return (end - start) / 1000;
        }
    }

    // ---- text ----

    /**
     * Parses "yyyy-MM-dd" in the default zone.
     */
    public static Date parseDate(String str) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(str);
    }

    /**
     * Parses an alarm time "MM/dd/yyyy HH:mm:ss", for example "07/04/2024 20:30:00", in the
     * default zone.
     */
    public static Date parseDate2(String str) throws ParseException {
        return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).parse(str);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" (one-digit month and day accepted) in the default zone; null when it
     * does not parse.
     */
    public static Date str2Date(String str) {
        return str2Date(str, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * str read with pattern in the default zone; null when it does not parse.
     */
    public static Date str2Date(String str, String pattern) {
        try {
            // SimpleDateFormat is lenient by default, so a value such as month 13 rolls into the
            // next year instead of failing.
            return new SimpleDateFormat(pattern, Locale.US).parse(str);
        } catch (ParseException e) {
            LogUtil.getInstance().e("str2Date cannot parse " + str + " with " + pattern);
            return null;
        }
    }

    public static String date2Str(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * date as "yyyy-MM-dd".
     */
    public static String getTimeByForMat(Date date) {
        return date2Str(date, "yyyy-MM-dd");
    }

    /**
     * timestamp (ms) as "yyyy-MM-dd HH:mm:ss" in the default zone.
     */
    public static String getWholeTime(long timestamp) {
        return date2Str(new Date(timestamp), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * A "yyyy-MM-dd" date as a Calendar.
     */
    public static Calendar str2Calendar(String str) {
        return str2Calendar(str, "yyyy-MM-dd");
    }

    /**
     * str read with pattern as a Calendar; today when it does not parse.
     */
    public static Calendar str2Calendar(String str, String pattern) {
        Calendar calendar = Calendar.getInstance();
        Date date = str2Date(str, pattern);
        // On failure the calendar keeps the current time, not midnight.
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }

    public static Calendar date2Calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * A feed time (ms): "HH:mm" today, "Yesterday HH:mm" the day before, "MM-dd HH:mm" earlier this
     * year and "yyyy-MM-dd" before that.
     */
    public static String getSmartDate(long timestamp) {
        Date date = new Date(timestamp);
        Date now = new Date();
        // Counted in calendar days, so a post from 23:50 seen at 00:10 reads "Yesterday". A future
        // timestamp gives a negative count and falls through to the year test.
        int days = getDayDiff(date, now);
        if (days == 0) {
            return date2Str(date, "HH:mm");
        } else if (days == 1) {
            return ApplicationController.getInstance().getString(R.string.date_yesterday) + " " + date2Str(date, "HH:mm");
        } else if (getYear(date) == getYear(now)) {
            return date2Str(date, "MM-dd HH:mm");
        }
        return date2Str(date, "yyyy-MM-dd");
    }

    /**
     * A recording length in ms as "mm:ss", for example 75000 gives "01:15".
     */
    public static String getTime(long millis) {
        long seconds = millis / 1000;
        // Whole seconds are truncated, so 75999 ms still gives "01:15". Minutes are not wrapped
        // into hours, so 3600000 gives "60:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A duration in seconds as hours and minutes, for example 27000 gives "7h 30m" (with the
     * app's hour and minute abbreviations).
     */
    public static String secondToTime(int seconds) {
        // Minutes are those left after whole hours, and the remaining seconds are dropped: 27059
        // gives 7 hours 30 minutes.
        return seconds / 3600 + ApplicationController.getInstance().getString(R.string.hour_abbr) + " "
                + (seconds % 3600) / 60 + ApplicationController.getInstance().getString(R.string.min_abbr);
    }

    /**
     * A duration in seconds as "HH:mm:ss", for example 3725 gives "01:02:05".
     */
    public static String secondToTime2(int seconds) {
        // Hours are not wrapped at 24: 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * True when the device shows 24-hour time.
     */
    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    /**
     * A time of day ("07:30 PM", "7:30PM", "下午 7:30" or "19:30") in the device's clock format:
     * "19:30" with 24-hour time, "07:30 PM" otherwise. Text that is not a time comes back as it
     * is.
     */
    public static String getFormattedTime(Context context, String time) {
        if (time == null) {
            return null;
        }
        // Uppercasing lets "pm" and "Pm" match; the Chinese markers are not affected by case.
        String upper = time.trim().toUpperCase(Locale.US);
        boolean pm = upper.contains("PM") || upper.contains("下午");
        boolean am = upper.contains("AM") || upper.contains("上午");
        // All markers are removed before splitting on ":", so "7:30PM" gives "7" and "30". Text
        // without a colon fails at parts[1] and is returned unchanged.
        String[] parts = upper.replace("PM", "").replace("AM", "").replace("下午", "").replace("上午", "").trim().split(":");
        int hour;
        int minute;
        try {
            hour = Integer.parseInt(parts[0].trim());
            minute = Integer.parseInt(parts[1].trim());
        } catch (RuntimeException e) {
            return time;
        }
        // 12 AM is midnight and 12 PM noon; UserModel writes midnight as "00:15 AM", read alike.
        if (pm && hour < 12) {
            // 7 PM becomes 19, while 12 PM stays 12.
            hour += 12;
        } else if (am && hour == 12) {
            hour = 0;
        }
        if (is24HourFormat(context)) {
            return String.format(Locale.US, "%02d:%02d", hour, minute);
        }
        // Hours 0 and 12 both show as 12: 00:15 becomes "12:15 AM" and 13:05 becomes "01:05 PM".
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.US, "%02d:%02d %s", hour12, minute, hour < 12 ? "AM" : "PM");
    }

    /**
     * The time of day of timestamp (ms), in the default zone, in the device's clock format: "19:30"
     * or "07:30 PM".
     */
    public static String getFormattedTime(Context context, long timestamp) {
        // The time is first formatted as a 24-hour "HH:mm" with no AM/PM marker, which the string
        // overload reads as it is.
        return getFormattedTime(context, date2Str(new Date(timestamp), "HH:mm"));
    }

    /**
     * A 24-hour "HH:mm" time in the device's clock format, as getFormattedTime.
     */
    public static String getFormattedTime2(Context context, String time) {
        return getFormattedTime(context, time);
    }
}
