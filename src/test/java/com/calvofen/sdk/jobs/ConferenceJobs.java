package com.calvofen.sdk.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.Conference;
import com.telveno.coco.CocoTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import standin.conference.ConferenceServer;

/**
 * What the SDK job tests share: per test a new CalvofenSDK initialized with the app's key and secret, a session opened
 * for Ann and a conference she joined, on CocoTestRunner's conference server stand-in (calvofen.server) and the media
 * engine stand-in of target/native; Bob is a second user reaching the server through plain REST calls. Run with
 * CocoTestRunner (one sandbox, so one loaded media engine library, for every test that makes a MediaEngine:
 * notes/video.md). The SDK is a static singleton: it is dropped after each test (and before, when another test left
 * one) so that every test, and the SDK tests of other classes, start from a new one.
 */
public abstract class ConferenceJobs {

    /**
     * This counter is shared by every test in the run, so aliases from different tests never
     * collide.
     */
    private static final AtomicInteger ALIASES = new AtomicInteger();

    protected ConferenceServer server;
    protected Conference conference;
    /** Every event the SDK posted on its bus since the conference was joined. */
    protected final List<Object> events = new CopyOnWriteArrayList<>();

    private final OkHttpClient http = new OkHttpClient();
    /**
     * These are the rooms Bob joined through bobCalls, stored as "/v1/conferences/<id>", and they
     * are left in leaveAndDropTheSdk.
     */
    private final List<String> bobRooms = new CopyOnWriteArrayList<>();
    /**
     * JUnit makes a new instance per test, so the app token is fetched at most once per test.
     */
    private String bearer;

    @Before
    public void joinAConference() throws Exception {
        // A test that failed before its teardown may have left an SDK behind.
        dropSdk();
        server = CocoTestRunner.conference();
        // These values hold for this test only; leaveAndDropTheSdk restores 10, 3.
        server.setTelemetrySampling(1, 1);
        // The path is relative to the working directory.
        System.load(new File("target/native/libMediaEngineJni.so").getAbsolutePath());

        Application application = RuntimeEnvironment.getApplication();
        // The camera and microphone are granted so that the start calls pass; a test may withdraw
        // CAMERA afterwards.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the device's front camera, seen through both camera APIs
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Index 0 here and id "0" below describe the same front camera, so either camera API finds
        // it.
        ShadowCamera.addCameraInfo(0, front);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf((CameraManager) application.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        // setApplication must come before initialize, and the session must be open before create
        // and join.
        CalvofenSDK.setApplication(application);
        CalvofenSDK.initialize("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
        await(CalvofenSDK.session().open(new ParticipantInfo("Ann", "ann", null)));
        conference = await(CalvofenSDK.conference().create(alias("job")));
        // join's result replaces the created conference.
        conference = await(CalvofenSDK.conference().join(conference));
        // Registering last means events holds only what was posted after the join.
        CalvofenSDK.instance().register(this);
    }

    @After
    public void leaveAndDropTheSdk() throws Exception {
        try {
            // bobLeaves calls bob(), which posts a new session for Bob each time.
            for (String room : bobRooms) bobLeaves(room);
            // The instance is null when joinAConference failed before initialize.
            if (null != CalvofenSDK.instance()) {
                CalvofenSDK.instance().unregister(this);
                // A test may already have left the conference.
                if (CalvofenSDK.conference().isLive()) await(CalvofenSDK.conference().leave());
                await(CalvofenSDK.session().close());
            }
        } finally {
            // The SDK is dropped and the sampling restored even when leaving or closing throws.
            dropSdk();
            server.setTelemetrySampling(10, 3);
        }
    }

    /**
     * Forgets the SDK singleton and takes its services (every com.calvofen.sdk subscriber) off the default event bus,
     * so that the next setApplication builds a new SDK that alone hears the bus. The app's subscribers stay.
     */
    private static void dropSdk() throws Exception {
        // Closing the socket queues work on the main looper, and idle() runs that work while the
        // old SDK is still the current instance.
        if (null != CalvofenSDK.instance() && CalvofenSDK.session().isSocketOpen()) CalvofenSDK.session().closeSocket();
        idle();
        setStatic(CalvofenSDK.class, "CurrentInstance", null);
        setStatic(CalvofenSDK.class, "CurrentApplication", null);
        // EventBus keeps its subscribers in a private map; the keys are copied first because
        // unregister changes that map during the loop.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        EventBus bus = EventBus.getDefault();
        for (Object subscriber : new ArrayList<>(((Map<Object, ?>) subscribers.get(bus)).keySet())) {
            // Test classes in com.calvofen.sdk.jobs also match this prefix, so a test still
            // registered is removed here too.
            if (subscriber.getClass().getName().startsWith("com.calvofen.sdk.")) bus.unregister(subscriber);
        }
    }

    private static void setStatic(Class<?> klass, String name, Object value) throws Exception {
        Field field = klass.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock following the real one, until the condition holds (10 s at most). */
    protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The 10 s deadline is wall-clock time. Each round sleeps 10 ms and advances the looper 10
        // ms, so at most about 1000 rounds run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Runs the main looper until the promise settles: {value, error}. */
    private static Object[] settle(Promise<?> promise) throws InterruptedException {
        // Arrays let the lambdas write their results. A separate flag is needed because a promise
        // can resolve with null.
        Object[] result = new Object[2];
        boolean[] settled = {false};
        promise.then(value -> {
            result[0] = value;
            settled[0] = true;
        }).error(error -> {
            result[1] = error;
            settled[0] = true;
        });
        waitUntil("the promise to settle", () -> settled[0]);
        return result;
    }

    /** The value the promise resolves with; its error thrown when it rejects. */
    protected static <T> T await(Promise<T> promise) throws Exception {
        Object[] result = settle(promise);
        // An Exception is rethrown unchanged so callers keep its type; any other error is wrapped
        // in an AssertionError.
        if (result[1] instanceof Exception) throw (Exception) result[1];
        if (null != result[1]) throw new AssertionError(result[1]);
        return (T) result[0];
    }

    /** The error the promise rejects with (fails when it resolves). */
    protected static Throwable awaitError(Promise<?> promise) throws Exception {
        Object[] result = settle(promise);
        if (null == result[1]) throw new AssertionError("resolved with " + result[0]);
        return (Throwable) result[1];
    }

    /**
     * EventBus also delivers events to subscribers of their supertypes, so a handler for Object
     * receives every event posted.
     */
    @Subscribe
    public void onAnyEvent(Object event) {
        events.add(event);
    }

    /** The events of the type posted so far. */
    protected <E> List<E> events(Class<E> type) {
        // This returns a new list, a snapshot of the matches at the time of the call.
        List<E> found = new CopyOnWriteArrayList<>();
        for (Object event : events) if (type.isInstance(event)) found.add(type.cast(event));
        return found;
    }

    protected <E> E waitForEvent(Class<E> type) throws InterruptedException {
        waitUntil(type.getSimpleName(), () -> !events(type).isEmpty());
        // The earliest matching event is returned, and later events of the same type are ignored.
        return events(type).get(0);
    }

    // ---------------------------------------------------------------- Bob, a second user through REST

    /** Bob's session (id, userToken) on the server. */
    protected JSONObject bob() throws Exception {
        if (null == bearer) {
            // The app token uses the same key and secret given to initialize.
            bearer = "Bearer " + call("/v1/oauth2/token", Credentials.basic("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET"),
                    null, "{}").getString("access_token");
        }
        // Every call posts a new session request for Bob.
        return call("/v1/session", bearer, null, "{\"name\":\"Bob\",\"externalId\":\"bob\"}");
    }

    /** Bob joins Ann's conference; his participant id once Ann's SDK sees him on air with a stream. */
    protected String bobJoins() throws Exception {
        JSONObject bob = bob();
        // bobCalls records the room, so Bob leaves it in teardown.
        bobCalls("/v1/conferences/" + conference.getId() + "/join", "{}");
        String bobId = bob.getString("id");
        // Waiting for streams and not just presence, so tests can address Bob's media at once.
        waitUntil("Bob on air with a stream", () -> null != CalvofenSDK.conference().findParticipantById(bobId)
                && !CalvofenSDK.conference().findParticipantById(bobId).streams().isEmpty());
        return bobId;
    }

    protected JSONObject bobCalls(String path, String json) throws Exception {
        String userToken = bob().getString("userToken");
        JSONObject answer = call(path, bearer, userToken, json);
        // For example "/v1/conferences/c1/join" is stored as "/v1/conferences/c1".
        if (path.endsWith("/join")) bobRooms.add(path.substring(0, path.length() - "/join".length()));
        return answer;
    }

    /** Bob leaves the conference (of the path /v1/conferences/id) when he is still in it. */
    private void bobLeaves(String room) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + room + "/leave").header("Authorization", bearer)
                .header("Calvofen-Token", bob().getString("userToken"))
                .post(RequestBody.create(MediaType.get("application/json"), "{}")).build();
        // The status is not checked, so a refused leave does not fail the teardown.
        http.newCall(request).execute().close();
    }

    /** A conference alias no other test of the run uses. */
    protected static String alias(String name) {
        // This gives, for example, "job-3-" followed by the hex nanoTime; the counter alone keeps
        // aliases apart within the run.
        return name + "-" + ALIASES.incrementAndGet() + "-" + Long.toHexString(System.nanoTime());
    }

    private JSONObject call(String path, String authorization, String userToken, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path).header("Authorization", authorization)
                .post(RequestBody.create(MediaType.get("application/json"), json));
        // Only Bob's user calls carry the token; the oauth2 request sends none.
        if (null != userToken) request.header("Calvofen-Token", userToken);
        try (Response response = http.newCall(request.build()).execute()) {
            assertTrue(path + " answered " + response.code(), response.isSuccessful());
            String body = response.body().string();
            // An empty body becomes an empty object, so getString on it returns null instead of
            // throwing.
            return body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
        }
    }
}
