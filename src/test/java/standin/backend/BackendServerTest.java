/*
 * Runs the app's request client against a local BackendServer, started on a free port with a
 * temporary accounts file, and checks sign-in and sessions, registration with a server-made code,
 * and heart-rate stats grouping. start() points SettingUtil's server key at the server through a
 * system property and installs a proxy ApplicationController whose getSessionId returns the
 * session field, so a test picks the session each request carries by assigning that field. Each
 * request goes through observer(), which clears the result fields, and then await(), which runs
 * the main looper until a success or failure arrives or ten seconds pass.
 */
package standin.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.application.IApplicationController;
import com.telveno.coco.model.Heart;
import com.telveno.coco.model.LoginModel;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.library.util.SettingUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The backend stand-in's rules as the app's own client (RequestUtils, through SettingUtil's
 * "coco.server" setting) meets them: sign-in and sessions, registration codes, stats grouping.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendServerTest {

    /**
     * One hour in milliseconds, used to place rows inside or outside the queried spans.
     */
    private static final long HOUR = 3600_000L;
    /** 2024-03-04 00:00 UTC, a Monday. */
    private static final long MONDAY = 1709510400000L;

    private BackendServer server;
    /**
     * The default zone saved before start() forces UTC for the whole JVM; stop() restores it.
     */
    private TimeZone zone;
    /**
     * Returned by the proxy's getSessionId; it stays null until a test signs in and can be set to
     * an unknown value to test rejection.
     */
    private String session;
    /**
     * The outcome of the latest request: observer() clears these fields and await() polls them.
     */
    private String success;
    private String failureCode;
    private String failureMsg;

    @Before
    public void start() throws Exception {
        // The app sends its zone as Time-Zone; buckets start at that zone's hours and days.
        zone = TimeZone.getDefault();
        // With UTC as the zone, bucket starts fall on whole UTC hours and days, so MONDAY itself
        // is the first bucket's timestamp.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        File accounts = File.createTempFile("accounts", ".txt");
        accounts.deleteOnExit();
        // A single account line with the account, password and display name, separated by commas;
        // the tests sign in with it.
        Files.write(accounts.toPath(), "+1-5550100, walnut42, Ada Walker\n".getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server take any free port; baseUrl() then gives the address the client
        // must use.
        server = BackendServer.start(0, accounts);
        System.setProperty(SettingUtil.KEY_SERVER, server.baseUrl());
        // Every IApplicationController method other than getSessionId returns null from this
        // proxy.
        ApplicationController.setInstance((IApplicationController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IApplicationController.class},
                (proxy, method, args) -> method.getName().equals("getSessionId") ? session : null));
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(SettingUtil.KEY_SERVER);
        // Clears the property, the controller and the zone so later tests in the JVM do not
        // inherit them.
        ApplicationController.setInstance(null);
        TimeZone.setDefault(zone);
    }

    private MyObserver<okhttp3.ResponseBody> observer() {
        // Clearing the fields first makes await() wait for this request instead of seeing the
        // previous request's outcome.
        success = failureCode = failureMsg = null;
        return new MyObserver<okhttp3.ResponseBody>() {
            @Override
            public void onSuccess(String data) {
                success = data;
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String errorMsg) {
                failureCode = errorCode;
                failureMsg = errorMsg;
            }
        };
    }

    /**
     * Polls every 10 ms and runs the main looper each time so that results posted to the main
     * thread are delivered; on timeout it returns quietly and leaves the fields null for the
     * assertions to catch.
     */
    private void await() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (success == null && failureCode == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void put(String url, Map<String, ?> params) throws Exception {
        RequestUtils.put(RuntimeEnvironment.getApplication(), url, params, RequestUtils.BASE_MAIN, observer());
        await();
    }

    private void get(String url, Map<String, ?> params, int base) throws Exception {
        RequestUtils.get(RuntimeEnvironment.getApplication(), url, params, base, observer());
        await();
    }

    private LoginModel login(String account, String password) throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("AccountId", account);
        params.put("Password", password);
        params.put("System", "android");
        put("aaa/user/login", params);
        // Returns null on failure, leaving the code and message in failureCode and failureMsg.
        return success == null ? null : JSON.parseObject(success, LoginModel.class);
    }

    @Test
    public void signInRefusesAWrongPasswordAndRequestsRefuseAnUnknownSession() throws Exception {
        // A wrong password is refused with ERROR_LOGIN and a non-null message.
        assertEquals(null, login("+1-5550100", "oak"));
        assertEquals(String.valueOf(BackendServer.ERROR_LOGIN), failureCode);
        assertNotNull(failureMsg);

        LoginModel login = login("+1-5550100", "walnut42");
        assertNotNull(login.getSessionId());
        assertFalse(login.getIsPremium());

        // A session the server never issued is refused with code 100000.
        session = "not-a-session";
        get("setting/users/" + login.getUserId() + "/profile", new HashMap<>(), RequestUtils.BASE_MAIN);
        assertEquals("100000", failureCode);

        session = login.getSessionId();
        get("setting/users/" + login.getUserId() + "/profile", new HashMap<>(), RequestUtils.BASE_MAIN);
        assertEquals("Ada", JSON.parseObject(success, UserModel.class).getFirstName());

        // After logout the session is gone.
        RequestUtils.delete(RuntimeEnvironment.getApplication(), "aaa/users/" + login.getUserId() + "/logout",
                new HashMap<>(), RequestUtils.BASE_MAIN, observer());
        await();
        get("setting/users/" + login.getUserId() + "/profile", new HashMap<>(), RequestUtils.BASE_MAIN);
        assertEquals("100000", failureCode);
    }

    @Test
    public void registrationNeedsTheCodeTheServerMade() throws Exception {
        Map<String, Object> phone = new LinkedHashMap<>();
        phone.put("Phone", "+1-5550199");
        put("aaa/generateCode", phone);
        // verificationCode exposes the code the server generated for this phone.
        String code = server.verificationCode("+1-5550199");
        assertEquals(6, code.length());

        Map<String, Object> wrong = new LinkedHashMap<>(phone);
        // The chosen code is always wrong: it is 000000, or 111111 when the real code happens to
        // be 000000.
        wrong.put("Code", code.equals("000000") ? "111111" : "000000");
        put("aaa/verifyCode", wrong);
        assertEquals(String.valueOf(BackendServer.ERROR_CODE), failureCode);

        Map<String, Object> user = new LinkedHashMap<>(phone);
        user.put("Code", code);
        user.put("Password", "larch77a");
        user.put("FirstName", "Neo");
        // Cleared by hand because this request uses its own String observer instead of observer().
        success = failureCode = null;
        RequestUtils.post(RuntimeEnvironment.getApplication(), "setting/users/profile", user, RequestUtils.BASE_MAIN,
                new MyObserver<String>() {
                    @Override
                    public void onSuccess(String data) {
                        success = data;
                    }

                    @Override
                    public void onFailure(Throwable e, String errorCode, String errorMsg) {
                        failureCode = errorCode;
                    }
                });
        await();
        String userId = JSON.parseObject(success).getString("UserId");

        // The new account can sign in with the password it registered, and it gets the same user
        // id.
        assertEquals(userId, login("+1-5550199", "larch77a").getUserId());
    }

    @Test
    public void statsGroupTheUploadedRowsByTheSpanStep() throws Exception {
        LoginModel login = login("+1-5550100", "walnut42");
        session = login.getSessionId();
        List<Object> rows = new ArrayList<>();
        // Two readings fall in the first day's 9:00 hour, one falls on the second day, and one
        // falls past the queried week.
        rows.add(row(MONDAY + 9 * HOUR, 60));
        rows.add(row(MONDAY + 9 * HOUR + 600_000, 80));
        rows.add(row(MONDAY + 30 * HOUR, 70));
        rows.add(row(MONDAY + 8 * 24 * HOUR, 99)); // next week
        RequestUtils.postList(RuntimeEnvironment.getApplication(), "users/" + login.getUserId() + "/heart-rate", rows,
                RequestUtils.BASE_HEALTH, observer());
        await();

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("start", MONDAY);
        // end is one second before the week closes, so the row eight days in is excluded.
        params.put("end", MONDAY + 7 * 24 * HOUR - 1000);
        params.put("groupby", "week");
        String url = "users/" + login.getUserId() + "/heart-rate/stats";
        get(url, params, RequestUtils.BASE_HEALTH);
        List<Heart> week = JSON.parseArray(success, Heart.class);
        // a week gives one bucket a day
        assertEquals(2, week.size());
        // The first day's bucket combines 60 and 80, giving min 60, max 80 and avg 70.
        assertEquals(MONDAY, week.get(0).getTimestamp());
        assertEquals(60, week.get(0).getHeart_rate().getMin(), 0);
        assertEquals(70, week.get(0).getHeart_rate().getAvg(), 0);
        assertEquals(80, week.get(0).getHeart_rate().getMax(), 0);
        // The second bucket starts one day later; days with no rows get no bucket, which is why
        // seven days give only two entries.
        assertEquals(MONDAY + 24 * HOUR, week.get(1).getTimestamp());

        params.put("end", MONDAY + 24 * HOUR - 1000);
        params.put("groupby", "day");
        get(url, params, RequestUtils.BASE_HEALTH);
        List<Heart> day = JSON.parseArray(success, Heart.class);
        // a day gives the day's summary, then its readings
        assertEquals(2, day.size());
        assertEquals(MONDAY, day.get(0).getTimestamp());
        assertEquals(70, day.get(0).getHeart_rate().getAvg(), 0);
        // The readings entry lists both rows from the 9:00 hour, while the row at 30 hours lies
        // past end.
        assertEquals(2, day.get(1).getHeart_rate_enum().size());
    }

    /**
     * Builds one upload row; LinkedHashMap keeps timestamp ahead of heart_rate in the posted JSON.
     */
    private static Map<String, Object> row(long timestamp, int heartRate) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("timestamp", timestamp);
        row.put("heart_rate", heartRate);
        return row;
    }
}
