/*
 * Runs one video call end to end. ConferenceService joins the SDK to conference "coco-7", while
 * the test acts as a second user, Bob, through plain HTTP calls to the conference server and joins
 * and leaves the same conference. A listener registered on the service counts connect and
 * disconnect callbacks into fields that waitUntil polls, and waitUntil idles the main looper
 * between polls so that posted SDK callbacks run. The native media engine library must be loaded
 * and the SDK given the application before the service is initialized and started. Stopping the
 * service ends the session and removes the call overlay.
 */
package com.telveno.coco.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.uxkit.controllers.CalvofenToolkit;
import com.calvofen.uxkit.implementation.overlays.ConferenceOverlayView;
import com.calvofen.uxkit.implementation.overlays.OverlayState;
import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.common.value.ConferenceValue;

import java.io.File;
import java.util.function.BooleanSupplier;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.conference.ConferenceServer;

/**
 * The app's video call through the conferencing SDK, against the conference server stand-in and the media
 * engine stand-in (target/native, built by build/native.sh): Ann joins "coco-7", Bob (plain REST calls) joins
 * and leaves, Ann sees him in the SDK and in the call overlay, then leaves.
 */
@RunWith(CocoTestRunner.class)
@Config(application = Application.class)
public class ConferenceServiceCallTest {

    // CocoTestRunner's conference server (calvofen.server): one sandbox and one media engine library for every
    // test that makes a MediaEngine (notes/video.md).
    private final ConferenceServer server = CocoTestRunner.conference();
    /**
     * One client serves every REST call the test makes as Bob.
     */
    private final OkHttpClient http = new OkHttpClient();
    /**
     * Written by the listener callbacks and read by the waitUntil conditions; the test expects
     * each to reach exactly 1.
     */
    private int connects, disconnects;

    /**
     * Polls the condition every 20 ms for up to 15 s and drains the main looper on each round,
     * because SDK callbacks land there. For example, a condition that becomes true after 300 ms
     * passes after about 15 rounds, while one that never becomes true throws an AssertionError
     * naming what was awaited.
     */
    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private JSONObject call(String path, String authorization, String userToken, String json) throws Exception {
        // Every request is a JSON POST to the server's base URL plus the path, carrying the given
        // Authorization header.
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path).header("Authorization", authorization)
                .post(RequestBody.create(MediaType.get("application/json"), json));
        // The user token header is sent only when a token is given, so the token request and
        // session creation go without it.
        if (null != userToken) request.header("Calvofen-Token", userToken);
        // try-with-resources closes the response. A non-2xx status fails the test with the path
        // and the code; otherwise the body is parsed as a JSON object.
        try (Response response = http.newCall(request.build()).execute()) {
            assertTrue(path + " answered " + response.code(), response.isSuccessful());
            return JSON.parseObject(response.body().string());
        }
    }

    private Participant participant(String id) {
        // Looks the participant up in the SDK's current conference. The result can be null before
        // the SDK has heard of that user, which the wait condition below checks first.
        return CalvofenSDK.conference().findParticipantById(id);
    }

    @Test
    public void joinsSeesTheOtherUserComeAndGoThenLeaves() throws Exception {
        // The JNI library has to be loaded before the SDK creates a MediaEngine when joining.
        System.load(new File("target/native/libMediaEngineJni.so").getAbsolutePath());
        Application application = RuntimeEnvironment.getApplication();
        CalvofenSDK.setApplication(application);
        ConferenceService service = new ConferenceService();
        service.initialize(application);
        // A started activity is needed because the overlay is later expected to use it as its
        // context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        service.addListener(new ConferenceService.VideoCallListener() {
            public void onConnect() {
                connects++;
            }

            public void onDisconnect() {
                disconnects++;
            }

            public void onError() {
            }
        });
        service.start(new ConferenceValue("Ann", "ann", "coco-7"));
        // start returns before the join completes, so onConnect raising connects to 1 is what
        // marks the join.
        waitUntil("Ann joined", () -> connects == 1);
        String conferenceId = CalvofenSDK.conference().getConferenceId();
        String ann = CalvofenSDK.session().getParticipantId();
        assertTrue(service.isRunning());
        // the media engine answered the server's offer
        assertNotNull(server.answerOf(conferenceId, ann));

        // Gets a bearer token using basic credentials, then opens a session for Bob; the session
        // answer supplies his id and user token for all of his later calls.
        String bearer = "Bearer " + call("/v1/oauth2/token", Credentials.basic("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET"),
                null, "{}").getString("access_token");
        JSONObject bob = call("/v1/session", bearer, null, "{\"name\":\"Bob\",\"externalId\":\"bob\"}");
        // Creating by the same alias must return Ann's existing conference and not a new one.
        assertEquals(conferenceId, call("/v1/conferences/create", bearer, bob.getString("userToken"),
                "{\"conferenceAlias\":\"coco-7\"}").getString("conferenceId"));
        call("/v1/conferences/" + conferenceId + "/join", bearer, bob.getString("userToken"), "{}");

        String bobId = bob.getString("id");
        // Checks for null first, then checks status ON_AIR and at least one stream, so Bob counts
        // only once his media is announced.
        waitUntil("Bob on air with a stream", () -> null != participant(bobId)
                && ConferenceParticipantStatus.ON_AIR == participant(bobId).getStatus() && !participant(bobId).streams().isEmpty());
        ConferenceOverlayView overlay = CalvofenToolkit.instance().getConferenceToolkit().getOverlay();
        assertNotNull(overlay);
        assertEquals(activity, overlay.getContext());
        assertEquals(OverlayState.EXPANDED, overlay.getOverlayState());
        // Overlay text changes arrive asynchronously, so the test waits until the participant list
        // shows Bob on air and the title begins with the alias.
        waitUntil("Bob in the overlay", () -> overlay.getParticipantsText().toString().contains("Bob (ON_AIR)")
                && overlay.getTitleText().toString().startsWith("coco-7"));

        call("/v1/conferences/" + conferenceId + "/leave", bearer, bob.getString("userToken"), "{}");
        // There is no null check here: Bob was found above, and the wait expects him to stay
        // listed with status LEFT.
        waitUntil("Bob left", () -> ConferenceParticipantStatus.LEFT == participant(bobId).getStatus());

        // stop is asynchronous. When onDisconnect raises disconnects to 1, the test checks that
        // the service reports not running and that the toolkit has dropped its overlay.
        service.stop();
        waitUntil("Ann left", () -> disconnects == 1);
        assertFalse(service.isRunning());
        assertEquals(null, CalvofenToolkit.instance().getConferenceToolkit().getOverlay());
    }
}
