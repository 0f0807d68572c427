/*
 * Exercises the health features after sign-in with Robolectric: the health tab's tiles, the heart
 * rate, steps, blood oxygen, temperature, sleep and health index screens, band pairing and sync,
 * Fitbit linking, and profile answers. Most tests create a fresh account with newAccount, whose
 * element 0 is passed to signIn, element 1 is the user id in REST paths and element 2 is the first
 * argument of call. They post rows with postRows, sign in, and only then build the screens so that
 * these load from the server. today(h) gives milliseconds h hours after today's midnight, as the
 * range today(0) to today(24) - 1000 shows. Screens load asynchronously, so each assertion follows
 * a waitFor on the value it checks.
 */
package com.telveno.coco.jobs;

import static com.telveno.coco.jobs.JobSteps.call;
import static com.telveno.coco.jobs.JobSteps.candleAt;
import static com.telveno.coco.jobs.JobSteps.high;
import static com.telveno.coco.jobs.JobSteps.linkCarer;
import static com.telveno.coco.jobs.JobSteps.newAccount;
import static com.telveno.coco.jobs.JobSteps.open;
import static com.telveno.coco.jobs.JobSteps.postRows;
import static com.telveno.coco.jobs.JobSteps.signIn;
import static com.telveno.coco.jobs.JobSteps.text;
import static com.telveno.coco.jobs.JobSteps.today;
import static com.telveno.coco.jobs.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.activity.BT1ScanActivity;
import com.telveno.coco.activity.BloodOxygenActivity;
import com.telveno.coco.activity.FitBitActivity;
import com.telveno.coco.activity.FitBitIntegrationWebviewActivity;
import com.telveno.coco.activity.HealthIndexActivity;
import com.telveno.coco.activity.HeartRateActivity;
import com.telveno.coco.activity.SleepActivity;
import com.telveno.coco.activity.StepsActivity;
import com.telveno.coco.activity.TemperatureActivity;
import com.telveno.coco.activity.SubscriptionActivity;
import com.telveno.coco.common.R;
import com.telveno.coco.util.TimeUtil;
import com.telveno.coco.util.UploadData;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.band.BT1Band;
import com.valbelia.command.BLEBluetoothManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

/**
 * Health jobs from sign-in: today's tiles on the health tab and the chart screens, fed with rows
 * posted to the server stand-in for a fresh account.
 */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class HealthJobTest {

    @Test
    public void healthTabShowsTodaysRowsAndLocksVideoWhileUnpaid() throws Exception {
        String[] me = newAccount("Ida");
        // The two heart rates are 70 and 81, so the tile shows an average of 75 (151 / 2 = 75.5,
        // shown as 75), a max of 81 and a min of 70.
        postRows(me, "heart-rate", "[{\"timestamp\":" + today(1) + ",\"heart_rate\":70},{\"timestamp\":" + today(2) + ",\"heart_rate\":81}]");
        // 1200 + 800 steps sum to the 2000 on the steps tile.
        postRows(me, "activity", "[{\"timestamp\":" + today(1) + ",\"steps\":1200},{\"timestamp\":" + today(3) + ",\"steps\":800}]");
        // Type 3 for 5400 s counts and type 1 for 600 s does not, so the sleep tile shows 5400 s.
        postRows(me, "sleep", "[{\"timestamp\":" + today(0.5) + ",\"type_id\":3,\"duration_s\":5400},{\"timestamp\":" + today(2) + ",\"type_id\":1,\"duration_s\":600}]");
        // 37.0 C is 37 × 9 / 5 + 32 = 98.6 F, the Max the tile shows.
        postRows(me, "temperature", "[{\"timestamp\":" + today(1) + ",\"temperature\":36.0},{\"timestamp\":" + today(2) + ",\"temperature\":37.0}]");
        // The single ECG row, HrvIndex 95, is expected to show as the optimal ECG/PPG value.
        postRows(me, "ecg", "[{\"timestamp\":" + today(2) + ",\"HrvIndex\":95}]");
        Intent mainIntent = signIn(me[0]);

        Activity main = open(mainIntent);
        // Only the steps tile is waited on; the other tiles are asserted right after, so they must
        // be filled by the same load.
        waitFor(() -> text(main, R.id.tv_steps).equals("2000"));
        assertEquals("2000", text(main, R.id.tv_steps));
        assertEquals(main.getString(R.string.value_heart_rate, "75", "81", "70"), text(main, R.id.tv_heart_rate));
        // Only stage types 2 to 4 count as sleep.
        assertEquals(main.getString(R.string.value_sleep, TimeUtil.secondToTime(5400)), text(main, R.id.tv_sleep));
        // Imperial by default: 36.0 and 37.0 C shown in F.
        assertTrue(text(main, R.id.tv_temperature), text(main, R.id.tv_temperature).contains("Max 98.6"));
        assertEquals(main.getString(R.string.value_ecg_ppg_optimal), text(main, R.id.tv_ecg_ppg));

        // A fresh account has no subscription here, so the video call button is visible and opens
        // SubscriptionActivity.
        View video = main.findViewById(R.id.float_videocall);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void latestTemperatureReadInFahrenheitIsShownInTheUsersUnit() throws Exception {
        // Both rows are already in Fahrenheit, and the latest, 97.9, is at 02:00.
        String rows = "[{\"timestamp\":" + today(1) + ",\"temperature\":97.5},{\"timestamp\":" + today(2) + ",\"temperature\":97.9}]";
        // Imperial by default: shown as read.
        String[] ida = newAccount("Ida");
        postRows(ida, "temperature", rows);
        Activity imperial = open(signIn(ida[0]));
        waitFor(() -> text(imperial, R.id.tv_temp_current).endsWith(imperial.getString(R.string.latest)));
        assertEquals("97.9 " + imperial.getString(R.string.latest), text(imperial, R.id.tv_temp_current));

        // Metric: in Celsius, as the average is.
        String[] max = newAccount("Max");
        // With the profile unit set to Metric before sign-in, the latest reading is converted:
        // (97.9 - 32) × 5 / 9 = 36.61, shown as 36.6.
        call(max[2], "PUT", "setting/users/" + max[1] + "/profile", "{\"Unit\":\"Metric\"}");
        postRows(max, "temperature", rows);
        Activity metric = open(signIn(max[0]));
        waitFor(() -> text(metric, R.id.tv_temp_current).endsWith(metric.getString(R.string.latest)));
        assertEquals("36.6 " + metric.getString(R.string.latest), text(metric, R.id.tv_temp_current));
    }

    @Test
    public void heartRateDayMonthYearMoveInDatesAndMarkTappedValue() throws Exception {
        String[] me = newAccount("Ida");
        // A reading one year before today's 01:00 falls in last year's view and in no day or month
        // of this year.
        Calendar lastYear = Calendar.getInstance();
        lastYear.setTimeInMillis(today(1));
        lastYear.add(Calendar.YEAR, -1);
        // Today has 70 at 01:12 and 82 at 05:42; today(-22.5) is yesterday at 01:30 with 61; the
        // last reading, 50, is a year back.
        postRows(me, "heart-rate", "[{\"timestamp\":" + today(1.2) + ",\"heart_rate\":70},{\"timestamp\":" + today(5.7) + ",\"heart_rate\":82},"
                + "{\"timestamp\":" + today(-22.5) + ",\"heart_rate\":61},{\"timestamp\":" + lastYear.getTimeInMillis() + ",\"heart_rate\":50}]");
        // asleep from 01:00 to 01:30: the 70 counts as sleeping heart rate
        postRows(me, "sleep", "[{\"timestamp\":" + today(1) + ",\"type_id\":3,\"duration_s\":1800}]");
        signIn(me[0]);

        Activity hr = Robolectric.buildActivity(HeartRateActivity.class,
                HeartRateActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), "BT1")).setup().get();
        // the day's figures cover all its hours
        waitFor(() -> text(hr, R.id.tv_heart_rate_avg_day).equals("76"));
        // The day's average is (70 + 82) / 2 = 76, the max 82 and the min 70; the sleeping figure
        // takes only the 01:12 reading inside the 01:00 to 01:30 sleep, so it is 70.
        assertEquals("76", text(hr, R.id.tv_heart_rate_avg_day));
        assertEquals("82", text(hr, R.id.tv_heart_rate_max_day));
        assertEquals("70", text(hr, R.id.tv_heart_rate_min_day));
        assertEquals("70", text(hr, R.id.tv_heart_rate_avg_sleep));

        // The marker shows the time and value of the tapped point.
        LineChart chart = hr.findViewById(R.id.mp_linechart_heartrate);
        // Index 1 of the first data set is the day's second reading, 82 at 05:42, which the marker
        // shows as time | value.
        Entry second = chart.getLineData().getDataSetByIndex(0).getEntryForIndex(1);
        MarkerView marker = chart.getMarker();
        // refreshContent is called directly with a highlight on that entry, in place of a touch on
        // the chart.
        marker.refreshContent(second, new Highlight(second.getX(), second.getY(), 0, 1));
        assertEquals("05:42 | 82", ((TextView) marker.findViewById(R.id.tvContent)).getText().toString());

        // A day back shows yesterday's reading, a day forward today's again; no step past today.
        assertTrue(!hr.findViewById(R.id.select_date_right).isEnabled());
        hr.findViewById(R.id.select_date_left).performClick();
        waitFor(() -> text(hr, R.id.tv_heart_rate_avg_day).equals("61"));
        assertEquals("61", text(hr, R.id.tv_heart_rate_avg_day));
        assertTrue(hr.findViewById(R.id.select_date_right).isEnabled());
        hr.findViewById(R.id.select_date_right).performClick();
        waitFor(() -> text(hr, R.id.tv_heart_rate_avg_day).equals("76"));
        assertEquals("76", text(hr, R.id.tv_heart_rate_avg_day));
        assertTrue(!hr.findViewById(R.id.select_date_right).isEnabled());

        // Month: one candle a day, today's at its day of the month; year: one a month.
        CandleStickChart candles = hr.findViewById(R.id.mp_candlestickchart_heartrate);
        // Candle indices are zero-based: the month chart puts day d at d - 1, and the year chart
        // puts a month at Calendar's zero-based MONTH.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1, month = Calendar.getInstance().get(Calendar.MONTH);
        hr.findViewById(R.id.tab_date_month).performClick();
        // Today's candle spans 70 to 82, the day's min and max.
        waitFor(() -> high(candles, day) == 82);
        assertEquals(82, high(candles, day), 0);
        assertEquals(70, candleAt(candles, day).getLow(), 0);
        hr.findViewById(R.id.tab_date_year).performClick();
        // The year view also updates the max label; waiting on both keeps the next step from
        // starting before the year data is in.
        waitFor(() -> high(candles, month) == 82 && text(hr, R.id.tv_heart_rate_max_day).equals("82"));
        assertEquals(82, high(candles, month), 0);
        // a year back holds only last year's reading, and forward again this year's
        hr.findViewById(R.id.select_date_left).performClick();
        // Last year holds one reading, so the max, the min and the candle for the same month all
        // show 50.
        waitFor(() -> text(hr, R.id.tv_heart_rate_max_day).equals("50"));
        assertEquals("50", text(hr, R.id.tv_heart_rate_min_day));
        assertEquals(50, high(candles, month), 0);
        hr.findViewById(R.id.select_date_right).performClick();
        waitFor(() -> text(hr, R.id.tv_heart_rate_max_day).equals("82"));
        assertEquals("82", text(hr, R.id.tv_heart_rate_max_day));
        assertTrue(!hr.findViewById(R.id.select_date_right).isEnabled());
    }

    @Test
    public void bandSyncReachesServerAndHeartRateScreen() throws Exception {
        // the band's made-up day has no steps before 6 a.m.; keep its clock at noon
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is set to the offset that puts the local hour at 12; for example, at
        // 09:00 UTC the offset is +3. Offsets run from +12 down to -11, all within what
        // ZoneOffset.ofHours accepts.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(12 - Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        String[] me = newAccount("Ida");
        Intent mainIntent = signIn(me[0]);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The band runs from here to the finally block, which stops it along with the manager and
        // the zone, so a failed check leaves no connection or zone to the next test.
        BT1Band band = BT1Band.start(app);
        try {
            // The health tab is open when the band is paired (Settings, Add a device, BT1 band; the
            // update check ends at once with the band's own firmware on offer): the scan screen asks
            // the band for its history, UploadData posts what it answers, and the tab reloads.
            Activity main = open(mainIntent);
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            CocoTestRunner.backend().publishFirmware(BT1Band.FIRMWARE_VERSION, new byte[1], false);
            Activity scan = Robolectric.buildActivity(BT1ScanActivity.class).setup().get();
            android.widget.ListView list = scan.findViewById(R.id.listview_scan);
            waitFor(() -> list.getAdapter().getCount() > 0);
            // Clicking the first row found pairs that band; once the scan screen finishes, the
            // manager's connect state is expected to be 3.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            waitFor(scan::isFinishing);
            assertEquals(3, KCTBluetoothManager.getInstance().getConnectState());

            // The day's query range runs from midnight to one second before the next midnight, so
            // a row at tomorrow's midnight stays out.
            String day = "start=" + today(0) + "&end=" + (today(24) - 1000);
            // This fresh account had no rows posted, so heart rate and activity rows for today can
            // only come from the band's upload.
            waitFor(() -> !call(me[2], "GET", "users/" + me[1] + "/heart-rate?" + day, null).equals("[]")
                    && !call(me[2], "GET", "users/" + me[1] + "/activity?" + day, null).equals("[]"));
            // the tab shows the day's steps without signing in again
            waitFor(() -> text(main, R.id.tv_steps).equals(String.valueOf(JSON.parseArray(call(me[2], "GET",
                    "users/" + me[1] + "/activity?" + day, null)).stream().mapToInt(r -> ((com.alibaba.fastjson.JSONObject) r).getIntValue("steps")).sum())));
            // Rules out a match of 0 on both sides: the steps shown must be a positive number.
            assertTrue(text(main, R.id.tv_steps), text(main, R.id.tv_steps).matches("[1-9][0-9]*"));
            // the band is asked for steps, heart rate, temperature and sleep
            for (String kind : new String[]{"sleep", "temperature"}) {
                // Sleep and temperature are looked for from 48 hours before midnight through the
                // end of today rather than within today alone.
                waitFor(() -> !call(me[2], "GET", "users/" + me[1] + "/" + kind + "?start=" + today(-48) + "&end=" + today(24), null).equals("[]"));
                assertTrue(kind, !call(me[2], "GET", "users/" + me[1] + "/" + kind + "?start=" + today(-48) + "&end=" + today(24), null).equals("[]"));
            }
            // The first daily stats entry's heart_rate.max, cut to an int, is what the heart rate
            // screen must show as the day's max.
            com.alibaba.fastjson.JSONArray stats = JSON.parseArray(call(me[2], "GET", "users/" + me[1] + "/heart-rate/stats?" + day + "&groupby=day", null));
            assertTrue("the band's heart rates reached the server", stats.size() > 0);

            Activity hr = Robolectric.buildActivity(HeartRateActivity.class, HeartRateActivity.createIntent(app, "BT1")).setup().get();
            String max = String.valueOf((int) stats.getJSONObject(0).getJSONObject("heart_rate").getDoubleValue("max"));
            waitFor(() -> text(hr, R.id.tv_heart_rate_max_day).equals(max));
            assertEquals(max, text(hr, R.id.tv_heart_rate_max_day));

            // Back on the main screen the tab syncs again: the band answers today's steps once more
            // and they are posted again, yet the server keeps one row per hour.
            long asked = stepSyncs(band);
            open(mainIntent);
            waitFor(() -> stepSyncs(band) > asked);
            assertTrue("the band asked again", stepSyncs(band) > asked);
            // Runs about two seconds, 40 × 50 ms, letting background threads (real sleep) and the
            // main looper (idle) both progress; with duplicates dropped, no server change signals
            // that the upload has ended.
            for (int i = 0; i < 40; i++) {
                // the repeated rows' upload
                Thread.sleep(50);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            }
            // A set of timestamps the same size as the row list means no hour was stored twice.
            com.alibaba.fastjson.JSONArray steps = JSON.parseArray(call(me[2], "GET", "users/" + me[1] + "/activity?" + day, null));
            java.util.Set<Long> hours = new java.util.HashSet<>();
            for (int i = 0; i < steps.size(); i++) hours.add(steps.getJSONObject(i).getLongValue("timestamp"));
            assertEquals(hours.size(), steps.size());
        } finally {
            // Clears the firmware offer, closes the manager, stops the band and restores the
            // default zone, all of which later tests share.
            CocoTestRunner.backend().publishFirmware(null, null, false);
            KCTBluetoothManager.getInstance().close();
            band.stop();
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void laterBandTemperaturesReachTheServerAfterTheFirstUpload() throws Exception {
        String[] me = newAccount("Ida");
        signIn(me[0]);
        // Thirty minutes ago in whole seconds: dividing and multiplying by 1000 drops the
        // milliseconds, so the heart fields and the seconds timestamp below name the same instant;
        // the second pass is ten minutes later, still in the past.
        long first = System.currentTimeMillis() / 1000 * 1000 - 30 * 60_000;
        String rows = "users/" + me[1] + "/temperature?start=" + today(-48) + "&end=" + today(24);
        // what KCTBluetoothService hands on from the band: a heart rate, then a temperature at the same time
        for (long at : new long[]{first, first + 10 * 60_000}) {
            // The row count is taken before each upload, so each pass must add exactly one row;
            // the second pass proves that uploads after the first still arrive.
            int count = JSON.parseArray(call(me[2], "GET", rows, null)).size();
            Calendar t = Calendar.getInstance();
            t.setTimeInMillis(at);
            HashMap<String, Object> heart = new HashMap<>();
            heart.put("year", t.get(Calendar.YEAR));
            // Calendar months are zero-based, so the + 1 sends months 1 to 12.
            heart.put("month", t.get(Calendar.MONTH) + 1);
            heart.put("day", t.get(Calendar.DAY_OF_MONTH));
            heart.put("hour", t.get(Calendar.HOUR_OF_DAY));
            heart.put("minute", t.get(Calendar.MINUTE));
            heart.put("second", t.get(Calendar.SECOND));
            heart.put("heart", 72);
            UploadData.UploadHeart2(new ArrayList<>(Collections.singletonList(heart)));
            HashMap<String, Object> temperature = new HashMap<>();
            temperature.put("temperature", 36.6);
            // This timestamp is in seconds, unlike the milliseconds used elsewhere in this class.
            temperature.put("timestamp", at / 1000);
            UploadData.UploadTemperature2(new ArrayList<>(Collections.singletonList(temperature)));
            waitFor(() -> JSON.parseArray(call(me[2], "GET", rows, null)).size() > count);
            // Exactly one more row: a doubled upload would add two, and waitFor already rules out
            // none.
            assertEquals(count + 1, JSON.parseArray(call(me[2], "GET", rows, null)).size());
        }
    }

    /** How often the band has been asked for its steps. */
    private static long stepSyncs(BT1Band band) {
        // Counts every received packet that is a step sync request, including those from the first
        // pairing.
        return band.received().stream().filter(p -> p.getType() == BLEBluetoothManager.TYPE_SYNC
                && p.getDataType() == BLEBluetoothManager.SYNC_STEPS).count();
    }

    @Test
    public void stepsOxygenAndTemperatureScreensShowTodaysStats() throws Exception {
        String[] me = newAccount("Ida");
        // 1200 + 800 = 2000 steps, shown against the 4000 target passed in the intent.
        postRows(me, "activity", "[{\"timestamp\":" + today(1) + ",\"steps\":1200,\"calories\":30,\"distance_km\":0.8},"
                + "{\"timestamp\":" + today(3) + ",\"steps\":800,\"calories\":20,\"distance_km\":0.5}]");
        // 0.95 and 0.99 become 95% and 99%, and their average of 0.97 becomes 97%.
        postRows(me, "spo2", "[{\"timestamp\":" + today(1.2) + ",\"spo2\":0.95},{\"timestamp\":" + today(1.5) + ",\"spo2\":0.99}]");
        postRows(me, "temperature", "[{\"timestamp\":" + today(1.2) + ",\"temperature\":36.0},{\"timestamp\":" + today(1.5) + ",\"temperature\":37.0}]");
        signIn(me[0]);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();

        Activity steps = Robolectric.buildActivity(StepsActivity.class, StepsActivity.createIntent(app, 4000, "BT1")).setup().get();
        waitFor(() -> text(steps, R.id.tv_steps_total).equals("2000"));
        assertEquals("2000", text(steps, R.id.tv_steps_total));
        assertEquals("4000", text(steps, R.id.tv_steps_target));

        Activity oxygen = Robolectric.buildActivity(BloodOxygenActivity.class, BloodOxygenActivity.createIntent(app, "BT1")).setup().get();
        // posted as fractions, shown in percent
        waitFor(() -> text(oxygen, R.id.tv_blood_oxygen_max_day).equals("99%"));
        assertEquals("99%", text(oxygen, R.id.tv_blood_oxygen_max_day));
        assertEquals("95%", text(oxygen, R.id.tv_blood_oxygen_min_day));
        assertEquals("97%", text(oxygen, R.id.tv_blood_oxygen_avg_day));

        // The screen is given Metric directly, so 36.0 and 37.0 average to 36.5 with no
        // conversion; it reuses the heart rate average view id.
        Activity temp = Robolectric.buildActivity(TemperatureActivity.class, TemperatureActivity.createIntent(app, "BT1", "Metric")).setup().get();
        waitFor(() -> text(temp, R.id.tv_heart_rate_avg_day).equals("36.5"));
        assertEquals("36.5", text(temp, R.id.tv_heart_rate_avg_day));
    }

    @Test
    public void profileAnswersOpenReadOnlyFromHealthTab() throws Exception {
        String[] me = newAccount("Ida");
        // The allergy set holds OTHER with the text Latex and an epinephrine pen, and the medical
        // conditions list high blood pressure with an empty Other, so only that option is shown.
        call(me[2], "PUT", "setting/users/" + me[1] + "/profile", "{\"Allergies\":{\"HasAllergies\":true,\"AllergySet\":[\"OTHER\"],\"Other\":\"Latex\",\"CarryEpi\":true},"
                + "\"MedicalConditions\":{\"OnMedical\":true,\"Conditions\":[\"HIGH_BLOOD_PRESSURE\"],\"Other\":\"\"}}");
        Intent mainIntent = signIn(me[0]);
        Activity main = open(mainIntent);
        assertEquals(main.getString(R.string.value_yes), text(main, R.id.tv_allergies));
        assertEquals(main.getString(R.string.value_yes), text(main, R.id.tv_medical_conditions));

        main.findViewById(R.id.ll_allergies).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Each answer screen is built from the exact intent main fired, so it shows what main
        // passed on or what it loads itself.
        Activity allergies = open(next);
        assertEquals(main.getString(R.string.value_yes), text(allergies, R.id.tv_allergies_answer));
        assertEquals("Latex", text(allergies, R.id.tv_allergies));
        assertEquals(main.getString(R.string.value_yes), text(allergies, R.id.tv_epinephrine_pen));

        main.findViewById(R.id.ll_medical_conditions).performClick();
        next = shadowOf(main).getNextStartedActivity();
        Activity medical = open(next);
        assertEquals(main.getString(R.string.value_yes), text(medical, R.id.tv_medical_answer));
        assertEquals(main.getString(R.string.option_high_blood_pressure), text(medical, R.id.tv_medical_conditions));
    }

    @Test
    public void heartRateOfACareeByDayAndWeek() throws Exception {
        // The carer signs in and reads the caree's rows: createIntent is given careeId once
        // linkCarer has joined the two accounts.
        String[] carer = newAccount("Ida");
        String[] caree = newAccount("Ada");
        String careeId = caree[1];
        // 90 and 100 make a day average of 95; with no other day posted, the week keeps min 90 and
        // max 100.
        postRows(caree, "heart-rate", "[{\"timestamp\":" + today(1.2) + ",\"heart_rate\":90},{\"timestamp\":" + today(1.7) + ",\"heart_rate\":100}]");
        linkCarer(caree, carer);
        signIn(carer[0]);

        Activity hr = Robolectric.buildActivity(HeartRateActivity.class,
                HeartRateActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), careeId, "BT1")).setup().get();
        waitFor(() -> text(hr, R.id.tv_heart_rate_avg_day).equals("95"));
        assertEquals("95", text(hr, R.id.tv_heart_rate_avg_day));
        assertEquals("100", text(hr, R.id.tv_heart_rate_max_day));

        hr.findViewById(R.id.tab_date_week).performClick();
        // The wait covers both the candlestick layout and the min label, since the week data may
        // arrive after the layout switch.
        waitFor(() -> hr.findViewById(R.id.ll_heartrate_candlestickchart).getVisibility() == View.VISIBLE
                && text(hr, R.id.tv_heart_rate_min_day).equals("90"));
        assertEquals(View.VISIBLE, hr.findViewById(R.id.ll_heartrate_candlestickchart).getVisibility());
        assertEquals("90", text(hr, R.id.tv_heart_rate_min_day));
        assertEquals("100", text(hr, R.id.tv_heart_rate_max_day));
    }

    @Test
    public void healthIndexShowsTheDaysEcgAndOpensItsDetail() throws Exception {
        String[] me = newAccount("Ida");
        // The Date string is local time for the same instant as the timestamp.
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(today(2)));
        // HrvIndex 82 shows on the index screen, in its summary and in the detail; Details is a
        // JSON array held in a string.
        postRows(me, "ecg", "[{\"timestamp\":" + today(2) + ",\"Date\":\"" + date + "\",\"EcgHR\":72,\"EcgSBP\":118,\"EcgDBP\":76,\"HrvIndex\":82,\"FatigueIndex\":30,"
                + "\"LoadIndex\":40,\"BodyIndex\":70,\"HeartIndex\":75,\"Details\":\"[1,2,3]\"}]");
        signIn(me[0]);

        Activity index = Robolectric.buildActivity(HealthIndexActivity.class,
                HealthIndexActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication())).setup().get();
        waitFor(() -> text(index, R.id.tv_hrv_index).equals("82"));
        assertEquals("82", text(index, R.id.tv_hrv_index));
        assertEquals("30", text(index, R.id.tv_fatigue_index));
        assertEquals("82", text(index, R.id.tv_health_index_summary_value));

        // The HRV preview opens a detail screen with the same 82 and the HRV title.
        index.findViewById(R.id.ll_preview_hrv).performClick();
        Intent next = shadowOf(index).getNextStartedActivity();
        Activity detail = open(next);
        assertEquals("82", text(detail, R.id.tv_health_index_summary_value));
        assertEquals(detail.getString(R.string.healthindex_hrv), text(detail, R.id.tv_health_index_title));
    }

    @Test
    public void fitbitPageSavesTheBandAndStatusShowsIt() throws Exception {
        String[] me = newAccount("Ida");
        signIn(me[0]);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();

        Activity web = Robolectric.buildActivity(FitBitIntegrationWebviewActivity.class).setup().get();
        // The page URL must end with uuid= and this user's id, tying the Fitbit page to the
        // signed-in account.
        String page = shadowOf((android.webkit.WebView) web.findViewById(R.id.fitbit_webview)).getLastLoadedUrl();
        assertTrue(page, page.endsWith("uuid=" + me[1]));
        // The top bar button is expected to register Fitbit on the server, checked through the
        // registration-status call.
        web.findViewById(R.id.btnTopbarGo).performClick();
        waitFor(() -> call(me[2], "GET", "device/users/" + me[1] + "/registration-status", null).contains("\"Status\":\"REGISTERED\""));
        assertTrue(call(me[2], "GET", "device/users/" + me[1] + "/registration-status", null).contains("\"DeviceName\":\"Fitbit\""));

        org.robolectric.android.controller.ActivityController<FitBitActivity> screen =
                Robolectric.buildActivity(FitBitActivity.class, new Intent(app, FitBitActivity.class)).setup();
        Activity fitbit = screen.get();
        waitFor(() -> text(fitbit, R.id.tv_show2).contains("DeviceName:Fitbit"));
        assertTrue(text(fitbit, R.id.tv_show2), text(fitbit, R.id.tv_show2).contains("DeviceName:Fitbit"));
        // The first click fills tv_show with six digits; the test waits for them before the second
        // click.
        fitbit.findViewById(R.id.fitbit_switch).performClick();
        waitFor(() -> text(fitbit, R.id.tv_show).matches("\\d{6}"));
        assertTrue(text(fitbit, R.id.tv_show), text(fitbit, R.id.tv_show).matches("\\d{6}"));
        fitbit.findViewById(R.id.fitbit_switch).performClick();   // stops the polling
        screen.pause().stop().destroy();   // a poll still answering finds no window to lay out in the next test
    }

    @Test
    public void sleepScreenShowsLastNightsStages() throws Exception {
        String[] me = newAccount("Ida");
        // Type 3 at 23:00 yesterday for 3600 s plus type 2 at midnight for 1800 s make 5400 s;
        // type 1 at 00:30 does not count, so a night across midnight adds up to 5400.
        postRows(me, "sleep", "[{\"timestamp\":" + today(-1) + ",\"type_id\":3,\"duration_s\":3600},"
                + "{\"timestamp\":" + today(0) + ",\"type_id\":2,\"duration_s\":1800},"
                + "{\"timestamp\":" + today(0.5) + ",\"type_id\":1,\"duration_s\":600}]");
        signIn(me[0]);
        Activity sleep = Robolectric.buildActivity(SleepActivity.class,
                SleepActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), "BT1")).setup().get();
        String total = sleep.getString(R.string.value_sleep, TimeUtil.secondToTime(5400));
        waitFor(() -> text(sleep, R.id.tv_total).equals(total));
        assertEquals(total, text(sleep, R.id.tv_total));
    }
}
