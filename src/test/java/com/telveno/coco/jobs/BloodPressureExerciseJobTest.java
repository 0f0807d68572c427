package com.telveno.coco.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.activity.BloodPressureActivity;
import com.telveno.coco.activity.ExerciseActivity;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Blood pressure and exercise screens from sign-in, fed with rows posted to the server stand-in
 * for a fresh account.
 */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class BloodPressureExerciseJobTest {

    private static final String PASSWORD = "birch19";

    private String phone;
    private String userId;
    private String session;

    /** A new account through the server's sign-up calls, signed in once to post rows. */
    private void newAccount() throws Exception {
        phone = String.valueOf(6_000_000 + (int) (Math.random() * 999_999));
        String account = "+1-" + phone;
        call("PUT", "aaa/generateCode", "{\"Phone\":\"" + account + "\"}");
        String code = CocoTestRunner.backend().verificationCode(account);
        call("POST", "setting/users/profile", "{\"Phone\":\"" + account + "\",\"Code\":\"" + code
                + "\",\"Password\":\"" + PASSWORD + "\",\"FirstName\":\"Ida\"}");
        JSONObject login = JSON.parseObject(call("PUT", "aaa/user/login",
                "{\"AccountId\":\"" + account + "\",\"Password\":\"" + PASSWORD + "\",\"System\":\"android\"}"));
        userId = login.getString("UserId");
        session = login.getString("SessionId");
    }

    private String call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(CocoTestRunner.backend().baseUrl() + "/v1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (session != null) c.setRequestProperty("Session-Id", session);
        c.setRequestProperty("Time-Zone", java.util.TimeZone.getDefault().getID());
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertTrue(method + " " + path + " -> " + c.getResponseCode(), c.getResponseCode() < 300);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Today's local midnight plus the hours given, in ms. */
    private static long today(double hours) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() + (long) (hours * 3600_000L);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void signIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.etLoginPhone)).setText(phone);
        ((TextView) login.findViewById(R.id.etLoginPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        final boolean[] main = new boolean[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(login).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().endsWith("MainTabActivity")) {
                    main[0] = true;
                }
            }
            return main[0];
        });
        assertTrue("login opens the main screen", main[0]);
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        assertNotNull("view " + id, v);
        return v.getText().toString();
    }

    @Test
    public void bloodPressureCandlesByDayAndWeek() throws Exception {
        newAccount();
        call("POST", "users/" + userId + "/blood-pressure", "[{\"timestamp\":" + today(1.2) + ",\"systolic\":118,\"diastolic\":76},"
                + "{\"timestamp\":" + today(3.5) + ",\"systolic\":132,\"diastolic\":86}]");
        signIn();

        Activity bp = Robolectric.buildActivity(BloodPressureActivity.class,
                BloodPressureActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Day: one candle per hour; the screen reads the readings of the second hourly bucket.
        waitFor(() -> text(bp, R.id.tv_blood_pressure_highest).equals("132/86"));
        assertEquals("132/86", text(bp, R.id.tv_blood_pressure_highest));
        CandleStickChart chart = bp.findViewById(R.id.mp_candlestickchart_bloodpressure);
        assertEquals(24, chart.getCandleData().getDataSetByIndex(0).getEntryCount());

        // Week: one candle per day, each the day's lowest systolic and diastolic.
        bp.findViewById(R.id.tab_date_week).performClick();
        waitFor(() -> text(bp, R.id.tv_blood_pressure_average).equals("118/76"));
        assertEquals("118/76", text(bp, R.id.tv_blood_pressure_average));
        assertEquals("118/76", text(bp, R.id.tv_blood_pressure_lowest));
        assertEquals(7, chart.getCandleData().getDataSetByIndex(0).getEntryCount());
    }

    @Test
    public void exerciseListsTodaysSessionsByType() throws Exception {
        newAccount();
        call("POST", "users/" + userId + "/exercise", "[{\"timestamp\":" + today(1) + ",\"type_id\":1,\"duration_s\":1200,\"calories\":2500,\"steps\":1500},"
                + "{\"timestamp\":" + today(2) + ",\"type_id\":1,\"duration_s\":600,\"calories\":1500,\"steps\":700},"
                + "{\"timestamp\":" + today(3) + ",\"type_id\":0,\"duration_s\":900,\"calories\":0,\"steps\":2000}]");
        signIn();

        Activity ex = Robolectric.buildActivity(ExerciseActivity.class,
                ExerciseActivity.createIntent(RuntimeEnvironment.getApplication(), "BT1")).setup().get();
        String walk = "30 " + ex.getString(R.string.unit_mins);
        waitFor(() -> text(ex, R.id.tv_walk_value).equals(walk));
        assertEquals(walk, text(ex, R.id.tv_walk_value));
        assertEquals("15 " + ex.getString(R.string.unit_mins), text(ex, R.id.tv_run_value));
        assertEquals("4 CAL", text(ex, R.id.tv_exercise_calories_total));

        ex.findViewById(R.id.ll_preview_walk).performClick();
        assertEquals("2", text(ex, R.id.tv_exercise_degree));
        assertEquals("2200", text(ex, R.id.tv_exercise_value));
    }
}
