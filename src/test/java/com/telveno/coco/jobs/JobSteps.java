package com.telveno.coco.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.common.R;
import com.telveno.coco.service.ForegroundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The steps that the job tests share: accounts on the backend stand-in, sign-in, waiting. */
final class JobSteps {

    static final String PASSWORD = "aspen31";

    private JobSteps() {
    }

    /** A new account through the server's sign-up calls; returns {phone, userId, session}. */
    static String[] newAccount(String name) throws Exception {
        // The suffix runs from 5,000,000 to 5,999,998: Math.random() of 0.5 gives 5,000,000 +
        // 499,999 = 5,499,999.
        return newAccount(name, String.valueOf(5_000_000 + (int) (Math.random() * 999_999)));
    }

    /** The same with the given number (10 digits where the app checks it, as for +1 invitations). */
    static String[] newAccount(String name, String phone) throws Exception {
        // The server stores "+1-" plus the number, while slot 0 of the result keeps the bare
        // number for the login screen.
        String account = "+1-" + phone;
        call(null, "PUT", "aaa/generateCode", "{\"Phone\":\"" + account + "\"}");
        // The code is read straight from the backend, so no message has to be received.
        String code = CocoTestRunner.backend().verificationCode(account);
        call(null, "POST", "setting/users/profile", "{\"Phone\":\"" + account + "\",\"Code\":\"" + code
                + "\",\"Password\":\"" + PASSWORD + "\",\"FirstName\":\"" + name + "\"}");
        JSONObject login = JSON.parseObject(call(null, "PUT", "aaa/user/login",
                "{\"AccountId\":\"" + account + "\",\"Password\":\"" + PASSWORD + "\",\"System\":\"android\"}"));
        return new String[]{phone, login.getString("UserId"), login.getString("SessionId")};
    }

    static String call(String session, String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(CocoTestRunner.backend().baseUrl() + "/v1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (session != null) c.setRequestProperty("Session-Id", session);
        // The JVM default zone goes with every call, so a test that sets TimeZone.setDefault sends
        // that zone too.
        c.setRequestProperty("Time-Zone", java.util.TimeZone.getDefault().getID());
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 2xx fails the test, with the method, path and status in the
        // message.
        assertTrue(method + " " + path + " -> " + c.getResponseCode(), c.getResponseCode() < 300);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            // read returns -1 at the end of the stream. It never returns 0 for a non-empty buffer,
            // so stopping at 0 ends the loop no earlier.
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The caree invites the carer as a member and the carer accepts: the carer may see the caree's data. */
    static void linkCarer(String[] caree, String[] carer) throws Exception {
        // The carer's number gets the same "+1-" prefix as in newAccount, so the server matches
        // that account.
        call(caree[2], "POST", "setting/users/" + caree[1] + "/members", "{\"Phone\":\"+1-" + carer[0] + "\",\"Relationship\":\"Son\"}");
        call(carer[2], "PUT", "setting/users/" + carer[1] + "/members/invitations-mgmt",
                "{\"UserId\":\"" + caree[1] + "\",\"Accepted\":true}");
    }

    /** The caree invites the helper as an emergency contact and the helper accepts. */
    static void linkEmergencyContact(String[] caree, String[] helper) throws Exception {
        call(caree[2], "POST", "setting/users/" + caree[1] + "/members",
                "{\"Phone\":\"+1-" + helper[0] + "\",\"Relationship\":\"Son\",\"EctContact\":true}");
        call(helper[2], "PUT", "setting/users/" + helper[1] + "/members/invitations-mgmt",
                "{\"UserId\":\"" + caree[1] + "\",\"Accepted\":true}");
    }

    /** Posts health rows (a JSON array) as the account's own. */
    static void postRows(String[] account, String kind, String rows) throws Exception {
        call(account[2], "POST", "users/" + account[1] + "/" + kind, rows);
    }

    /** Today's local midnight plus the hours given, in ms. */
    static long today(double hours) {
        // Calendar works in the default zone, so the result follows TimeZone.getDefault(); for
        // example, hours 1.5 adds 5,400,000 ms.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() + (long) (hours * 3600_000L);
    }

    /** The candle at slot x of a candle chart, or null. */
    static com.github.mikephil.charting.data.CandleEntry candleAt(com.github.mikephil.charting.charts.CandleStickChart chart, int x) {
        // There is no candle data until the chart has been given some.
        if (chart.getCandleData() == null) return null;
        com.github.mikephil.charting.interfaces.datasets.ICandleDataSet set = chart.getCandleData().getDataSetByIndex(0);
        for (int i = 0; i < set.getEntryCount(); i++) {
            // The float x is compared exactly with the int slot, so only candles placed at whole
            // slots are found.
            if (set.getEntryForIndex(i).getX() == x) return set.getEntryForIndex(i);
        }
        return null;
    }

    /** The high of the candle at slot x, or -1 when there is none. */
    static float high(com.github.mikephil.charting.charts.CandleStickChart chart, int x) {
        com.github.mikephil.charting.data.CandleEntry c = candleAt(chart, x);
        return c == null ? -1 : c.getHigh();
    }

    static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        assertNotNull("view " + id, v);
        return v.getText().toString();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // This runs at most 200 rounds of 50 ms: about 10 s of real time and 10 s of looper time.
        // On a timeout it returns without failing, so callers assert afterwards.
        for (int i = 0; i < 200 && !done.call(); i++) {
            // The sleep gives background threads such as network calls time to finish; idleFor
            // then advances the main looper clock, so delayed posts run.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Signs in through the login screen; returns the intent of the main screen it opens. */
    static Intent signIn(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.etLoginPhone)).setText(phone);
        ((TextView) login.findViewById(R.id.etLoginPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        final Intent[] main = new Intent[1];
        waitFor(() -> {
            Intent next;
            // This drains every recorded start and keeps the last MainTabActivity intent, since
            // login may start other screens first.
            while ((next = shadowOf(login).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().endsWith("MainTabActivity")) {
                    main[0] = next;
                }
            }
            return main[0] != null;
        });
        assertNotNull("login opens the main screen", main[0]);
        return main[0];
    }

    /** The last activity of the given class that a screen started, skipping the others it opened. */
    static Intent started(Activity from, Class<?> type) {
        Intent found = null;
        // This drains the queue: intents of other classes are dropped and can't be read again. It
        // returns null when no intent matches.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found = i;
        }
        return found;
    }

    /**
     * The push client as the system starts it: Robolectric only records the ForegroundService that the main
     * screen started, so it is created here; then the account's push channel is open on the backend.
     */
    static void startPush(String[] account) throws Exception {
        // Consumes every recorded service start, not only the ForegroundService.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(ForegroundService.class.getName())) {
                Robolectric.buildService(ForegroundService.class, i).create();
            }
        }
        waitFor(() -> CocoTestRunner.backend().listening(account[1]));
        // waitFor never fails by itself, so the outcome is checked here.
        assertTrue("the push channel is open", CocoTestRunner.backend().listening(account[1]));
    }

    /**
     * Robolectric never destroys the screens of earlier tests: their fragments stay on the app's tagged event bus and
     * would answer this test's events too (an emergency session), so they are unregistered first.
     */
    static void dropEarlierScreensFromTheEventBus() throws Exception {
        // These are private names inside org.simple.eventbus, looked up by reflection; if either
        // is renamed, this throws here.
        Field subscriptions = EventBus.class.getDeclaredField("subscriptions");
        Field target = Class.forName(EventBus.class.getName() + "$Subscription").getDeclaredField("target");
        subscriptions.setAccessible(true);
        target.setAccessible(true);
        List<Object> screens = new ArrayList<>();
        // The targets are copied and unregistered afterwards, because unregister changes the list
        // being read.
        for (Object subscription : new ArrayList<>((List<?>) subscriptions.get(EventBus.getDefault()))) {
            Object subscriber = target.get(subscription);
            if (subscriber instanceof Activity || subscriber instanceof Fragment) screens.add(subscriber);
        }
        for (Object screen : screens) EventBus.getDefault().unregister(screen);
    }

    /** Signs in, opens the Emergency tab and starts the push client: the main screen. */
    static Activity onEmergencyTab(String[] account) throws Exception {
        Activity main = open(signIn(account[0]));
        main.findViewById(R.id.llBottomTabTab1).performClick();
        // The tab's content arrives later, so wait for its member list to exist.
        waitFor(() -> main.findViewById(R.id.ll_ect_members) != null);
        startPush(account);
        return main;
    }

    /** Waits for the app to start an activity of the given class (a push's screen); its intent, or null. */
    static Intent awaitStarted(Activity from, Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        // The assignment inside the lambda keeps the last intent found across polls.
        waitFor(() -> (found[0] = started(from, type)) != null);
        return found[0];
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent i) throws ClassNotFoundException {
        // The intent needs an explicit component, because the class is loaded by that name.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i)
                .setup().get();
    }
}
