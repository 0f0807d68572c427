/*
 * Checks TimeUtil's zone conversions, calendar-day counting, week, month and year bounds, and
 * 12/24-hour time text. Before each test the JVM default zone is switched to New York, and it is
 * put back afterwards. The local helper parses in that default zone, so every expected Date is a
 * New York wall-clock instant.
 */
package com.telveno.coco.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The date arithmetic of the health screens and the conversion between epoch times and the
 * wall-clock dates of a user's time zone (the device zone is New York here, so a zone mistake
 * shows), and times of day in the device's clock format.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeUtilTest {

    /**
     * Holds the JVM default zone from before the test, because TimeZone.setDefault changes it for
     * the whole process and later test classes would otherwise inherit New York.
     */
    private TimeZone deviceZone;

    @Before
    public void setDeviceZone() {
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restoreDeviceZone() {
        TimeZone.setDefault(deviceZone);
    }

    /**
     * Parses in the current default zone, so it gives New York instants only once setDeviceZone
     * has run.
     */
    private static Date local(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
    }

    @Test
    public void convertsBetweenEpochTimeAndAZonesWallClock() throws Exception {
        // epoch 0 is 09:00 in Tokyo, whatever the device zone
        assertEquals("1970-01-01 09:00", TimeUtil.timeStamp2Date2("0", "yyyy-MM-dd HH:mm", "Asia/Tokyo"));
        // TimestampToData gives a Date whose device-zone wall clock reads Tokyo's time: epoch 0 is
        // 09:00 in Tokyo and is shown as 09:00 in New York, not as the same instant.
        assertEquals(local("1970-01-01 09:00"), TimeUtil.TimestampToData(0, "Asia/Tokyo"));
        // a day picked for a Tokyo user starts at Tokyo's midnight: 2024-03-04 15:00 UTC
        Date picked = TimeUtil.str2Date2("2024-3-5 00:00:00", "Asia/Tokyo");
        // The month comes back one-based: 3 is March.
        assertArrayEquals(new int[]{2024, 3, 5}, TimeUtil.getDateDetail(picked, "Asia/Tokyo"));
        // With a TimeZone argument the date is read in Tokyo, giving 5 March, and the result is
        // that day's Tokyo midnight in epoch seconds: 1709510400 (4 March 00:00 UTC) plus 54000
        // gives 1709564400.
        assertEquals(1709564400L, TimeUtil.getoftime(picked, TimeZone.getTimeZone("Asia/Tokyo")));
        // the time of day does not matter, the zone does
        assertEquals(1709568000L, TimeUtil.getoftime(local("2024-03-05 15:20"), "Asia/Shanghai"));
        // 23:59 in New York is already 6 March in UTC, yet the result is 5 March 00:00 UTC,
        // 1709596800.
        assertEquals(1709596800L, TimeUtil.getoftime(local("2024-03-05 23:59"), "UTC"));
    }

    @Test
    public void countsCalendarDays() throws Exception {
        Date now = local("2024-03-01 00:30");
        // The two dates are only 31 minutes apart but fall on different calendar days, so the
        // difference is 1.
        assertEquals(1, TimeUtil.getDayDiff(local("2024-02-29 23:59"), now));
        assertEquals(0, TimeUtil.getDayDiff(local("2024-03-01 23:00"), now));
        // With the later date first the result is negative, and the year before March 2024 holds
        // 29 February, so it is 366 days, not 365.
        assertEquals(-366, TimeUtil.getDayDiff(now, local("2023-03-01 12:00")));
        // later the same day is not after
        assertFalse(TimeUtil.isAfter(local("2024-03-01 23:00"), now));
        assertTrue(TimeUtil.isAfter(TimeUtil.moveDateDay(now, 1), now));
        // 23:00 to 01:00 the next day counts as one day
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Both times are cut to their day by the given format before subtracting, so the answer is
        // 2 March minus 1 March, in seconds.
        assertEquals(86400L, TimeUtil.getBetween(day, local("2024-03-01 23:00").getTime(), local("2024-03-02 01:00").getTime()));
    }

    @Test
    public void findsTheBoundsOfWeeksMonthsAndYears() throws Exception {
        Date wednesday = local("2024-03-06 10:00");
        // The result is the Sunday on or before the date, at midnight.
        assertEquals(local("2024-03-03 00:00"), TimeUtil.getLastSunday(wednesday));
        assertEquals(local("2024-03-03 00:00"), TimeUtil.getLastSunday(local("2024-03-03 18:00")));
        // The fourth value is the weekday, with Wednesday as 4, which is Calendar's numbering
        // where Sunday is 1.
        assertArrayEquals(new int[]{2024, 3, 6, 4}, TimeUtil.getDateWeekDetail(wednesday));
        assertEquals(29, TimeUtil.getDaysOfMonth(local("2024-02-10 00:00")));
        // 31 January plus one month has no 31 February, so the day is clamped to the last day of
        // the month, the 29th in 2024.
        assertEquals(local("2024-02-29 00:00"), TimeUtil.moveDateMonth(local("2024-01-31 00:00"), 1));
        assertEquals(local("2024-03-01 00:00"), TimeUtil.getminDateofMonth(wednesday));
        assertEquals(local("2024-03-31 00:00"), TimeUtil.getlastDateofMonth(wednesday));
        assertEquals(local("2024-01-01 00:00"), TimeUtil.getFirstDayDateOfYear(wednesday));
        assertEquals(local("2024-12-31 00:00"), TimeUtil.getlastDayDateOfYear(wednesday));
        // Works on "MM/dd/yyyy" text and crosses the leap day into March.
        assertEquals("03/01/2024", TimeUtil.moveDateDay2("02/29/2024", 1));
    }

    @Test
    public void writesTimesOfDayInTheDevicesClockFormat() {
        Application context = RuntimeEnvironment.getApplication();
        // getFormattedTime follows the TIME_12_24 system setting. With "24" it turns 12-hour text
        // into 24-hour text: 12 AM becomes 00, 12 PM stays 12, and "00:15 AM" is accepted too.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("19:30", TimeUtil.getFormattedTime(context, "07:30 PM"));
        assertEquals("00:00", TimeUtil.getFormattedTime(context, "12:00 AM"));
        assertEquals("00:15", TimeUtil.getFormattedTime(context, "00:15 AM"));
        assertEquals("12:05", TimeUtil.getFormattedTime(context, "12:05 PM"));
        // With "12" the output is 12-hour text, and getFormattedTime also accepts 24-hour input.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertEquals("07:30 PM", TimeUtil.getFormattedTime2(context, "19:30"));
        assertEquals("12:00 AM", TimeUtil.getFormattedTime(context, "00:00"));
    }
}
