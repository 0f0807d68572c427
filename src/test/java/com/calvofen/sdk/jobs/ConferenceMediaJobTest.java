/*
 * Drives the media calls of CalvofenSDK inside the conference joined through ConferenceJobs, then
 * checks two sides: the SDK's own ConferenceInformation state and what the server object records
 * as sent, received, permitted, shared or uploaded. Each promise is settled with await, or with
 * awaitError when a rejection is expected, and pushed events are taken with waitForEvent. Remote
 * cases first add a second participant through bobJoins and look up the returned id with
 * findParticipantById. Tests that deny a device permission or register an activity do so before
 * the call that uses it.
 */
package com.calvofen.sdk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.error.PermissionRefusedEvent;
import com.calvofen.sdk.events.promises.PromisePermissionRefusedEventException;
import com.calvofen.sdk.events.v3.VideoForwardedChangedEvent;
import com.calvofen.sdk.json.ConferencePermission;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.ParticipantPermissions;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.localstats.events.LocalStatsEvent;
import com.calvofen.sdk.services.media.MediaState;
import com.calvofen.sdk.services.screenshare.ScreenCapturerService;
import com.calvofen.sdk.services.telemetry.TelemetryState;
import com.telveno.coco.CocoTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SDK's media jobs in a joined conference, through CalvofenSDK, against the conference server stand-in and the
 * media engine stand-in: local video and audio, remote audio and video, permissions, video forwarding, screen
 * share, local stats and telemetry.
 */
@RunWith(CocoTestRunner.class)
@Config(application = Application.class)
public class ConferenceMediaJobTest extends ConferenceJobs {

    /**
     * Id of the local participant in the current session, passed as the sender or receiver key to
     * the server's isSending and receives lookups.
     */
    private String ann() {
        return CalvofenSDK.session().getParticipantId();
    }

    /**
     * Reads the SDK's current conference record afresh on each call, so each assertion sees the
     * state left by the last awaited promise.
     */
    private ConferenceInformation information() {
        return CalvofenSDK.conference().getCurrentConference();
    }

    @Test
    public void startsAndStopsTheLocalVideo() throws Exception {
        // startVideo resolves with the conference it acted on, so its id must match the joined
        // one; the local video state and the server's video flag for the local participant must
        // both follow.
        assertEquals(conference.getId(), await(CalvofenSDK.conference().startVideo()).getId());
        assertEquals(MediaState.STARTED, information().getVideoState());
        assertTrue(server.isSending(conference.getId(), ann(), "video"));

        // stopVideo resolves true and must clear both the local state and the server flag.
        assertTrue(await(CalvofenSDK.conference().stopVideo()));
        assertEquals(MediaState.STOPPED, information().getVideoState());
        assertFalse(server.isSending(conference.getId(), ann(), "video"));
    }

    @Test
    public void theVideoStartsOnceAndNeedsTheCameraPermission() throws Exception {
        await(CalvofenSDK.conference().startVideo());
        // A second start while the video is already STARTED rejects with IllegalStateException and
        // leaves the state unchanged.
        assertTrue(awaitError(CalvofenSDK.conference().startVideo()) instanceof IllegalStateException);
        assertEquals(MediaState.STARTED, information().getVideoState());
        // The video is stopped again so the denied-permission check below begins from STOPPED.
        await(CalvofenSDK.conference().stopVideo());

        // Robolectric's shadow of the application now reports the camera permission as denied, so
        // the next start cannot use the camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // The refusal shows up twice: as the promise's PromisePermissionRefusedEventException and
        // as a PermissionRefusedEvent naming CAMERA, while the state stays STOPPED and nothing is
        // sent.
        assertTrue(awaitError(CalvofenSDK.conference().startVideo()) instanceof PromisePermissionRefusedEventException);
        assertEquals(PermissionRefusedEvent.Permission.CAMERA, waitForEvent(PermissionRefusedEvent.class).getPermission());
        assertEquals(MediaState.STOPPED, information().getVideoState());
        assertFalse(server.isSending(conference.getId(), ann(), "video"));
    }

    @Test
    public void stopsAndStartsTheLocalAudio() throws Exception {
        // Audio is already STARTED right after joining, so this test stops first and starts
        // second, the reverse order of the video test.
        assertEquals(MediaState.STARTED, information().getAudioState());

        assertTrue(await(CalvofenSDK.conference().stopAudio()));
        assertEquals(MediaState.STOPPED, information().getAudioState());
        assertFalse(server.isSending(conference.getId(), ann(), "audio"));

        assertTrue(await(CalvofenSDK.conference().startAudio()));
        assertEquals(MediaState.STARTED, information().getAudioState());
        assertTrue(server.isSending(conference.getId(), ann(), "audio"));
    }

    @Test
    public void turnsARemoteParticipantsAudioOffAndOn() throws Exception {
        // bobJoins returns only the new participant's id; the lookup turns it into the Participant
        // object that the per-participant calls take.
        Participant bob = CalvofenSDK.conference().findParticipantById(bobJoins());

        assertTrue(await(CalvofenSDK.conference().stopAudio(bob)));
        // receives is keyed by conference, receiver and sender: here it asks whether the local
        // participant still receives bob's audio.
        assertFalse(server.receives(conference.getId(), ann(), bob.getId(), "audio"));

        assertTrue(await(CalvofenSDK.conference().startAudio(bob)));
        assertTrue(server.receives(conference.getId(), ann(), bob.getId(), "audio"));
    }

    @Test
    public void turnsARemoteParticipantsVideoOffAndOn() throws Exception {
        Participant bob = CalvofenSDK.conference().findParticipantById(bobJoins());
        // bob's side starts his video through the server's media start route directly, so the
        // receive check holds before the remote stop below.
        bobCalls("/v1/conferences/" + conference.getId() + "/media/" + bob.getId() + "/start", "{\"media\":[\"video\"]}");
        assertTrue(server.receives(conference.getId(), ann(), bob.getId(), "video"));

        assertTrue(await(CalvofenSDK.conference().stopVideo(bob)));
        assertFalse(server.receives(conference.getId(), ann(), bob.getId(), "video"));

        assertTrue(await(CalvofenSDK.conference().startVideo(bob)));
        assertTrue(server.receives(conference.getId(), ann(), bob.getId(), "video"));
    }

    @Test
    public void updatesTheParticipantsPermissions() throws Exception {
        // ParticipantPermissions is filled through its public fields: the participant and the
        // exact set of permissions to grant.
        ParticipantPermissions permissions = new ParticipantPermissions();
        permissions.participant = CalvofenSDK.conference().findParticipantById(bobJoins());
        permissions.permissions = EnumSet.of(ConferencePermission.SEND_AUDIO, ConferencePermission.SEND_MESSAGE);

        assertTrue(await(CalvofenSDK.conference().updatePermissions(Collections.singletonList(permissions))));

        // The server keeps permissions as names, so the enum set is compared with the matching
        // strings; set equality also means no other permission is held.
        assertEquals(new HashSet<>(Arrays.asList("SEND_AUDIO", "SEND_MESSAGE")),
                server.permissionsOf(conference.getId(), permissions.participant.getId()));
    }

    @Test
    public void forwardsTheVideoOfTheChosenParticipants() throws Exception {
        Participant bob = CalvofenSDK.conference().findParticipantById(bobJoins());

        // Asks for at most one forwarded video, chosen as bob's.
        assertTrue(await(CalvofenSDK.conference().videoForwarding(1, Collections.singletonList(bob))));

        assertEquals(Integer.valueOf(1), information().getVideoForwarding().maxVideoForwarding);
        // The change is announced by a VideoForwardedChangedEvent whose list of forwarded ids must
        // equal exactly bob's id.
        assertEquals(Arrays.asList(bob.getId()), waitForEvent(VideoForwardedChangedEvent.class).videoForwardedId);

        // at most four videos
        assertTrue(awaitError(CalvofenSDK.conference().videoForwarding(5, Collections.singletonList(bob))) instanceof IllegalStateException);
        // The rejected request for five leaves the earlier limit of one in place.
        assertEquals(Integer.valueOf(1), information().getVideoForwarding().maxVideoForwarding);
    }

    @Test
    public void sharesTheScreenThenStops() throws Exception {
        // A built and set-up Robolectric activity is registered with ScreenCapturerService before
        // the share starts; the capture intent passed is empty and the size is 640 by 480.
        ScreenCapturerService.register(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(await(CalvofenSDK.screenShare().startScreenShare(new Intent(), 640, 480)));
        assertTrue(information().isScreenShareOn());
        // The server names the local participant as the current sharer, and reports null once the
        // share stops.
        assertEquals(ann(), server.screenSharer(conference.getId()));

        assertTrue(await(CalvofenSDK.screenShare().stopScreenShare()));
        assertFalse(information().isScreenShareOn());
        assertNull(server.screenSharer(conference.getId()));
    }

    @Test
    public void readsTheLocalStatsOfARemoteParticipant() throws Exception {
        String bob = bobJoins();

        // One participant's stats can be read on demand before auto fetch starts; auto fetch then
        // delivers a LocalStatsEvent, taken before fetching is stopped, whose stats must not be
        // empty.
        assertNotNull(CalvofenSDK.localStats().getLocalStats(bob));
        assertTrue(CalvofenSDK.localStats().startAutoFetch());
        LocalStatsEvent event = waitForEvent(LocalStatsEvent.class);
        assertTrue(CalvofenSDK.localStats().stopAutoFetch());
        assertFalse(event.stats.isEmpty());
    }

    @Test
    public void uploadsTheTelemetryOfTheConference() throws Exception {
        // The test never starts telemetry itself; it polls until the SDK reports STARTED.
        waitUntil("telemetry started", () -> TelemetryState.STARTED == CalvofenSDK.telemetry().getState());
        // The id is read once and captured by the polling lambda below.
        String ann = ann();

        // Both uploads must appear among the server's upload paths: one under the device route for
        // the local participant, one under the webrtc route for this conference and participant.
        waitUntil("the device information and the stats uploaded", () -> server.telemetryUploads().stream()
                .anyMatch(path -> path.startsWith("/v1/upload/device/" + ann))
                && server.telemetryUploads().stream()
                .anyMatch(path -> path.startsWith("/v1/upload/webrtc/" + conference.getId() + "/" + ann)));
    }
}
