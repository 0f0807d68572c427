/*
 * Uses the conference service from CalvofenSDK without initializing the SDK, posting decoded
 * frames to the SDK's event bus and idling the main looper so they are delivered. The test class
 * registers itself on the bus and records the state of each ConferenceStatusUpdatedEvent, and
 * rejected promises are gathered through error callbacks. tearDown leaves any conference a test
 * set, idles, then unregisters, so one test's conference and subscription do not carry into the
 * next.
 */
package com.calvofen.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.events.sdk.ConferenceStatusUpdatedEvent;
import com.calvofen.sdk.exceptions.CalvofenSDKNotInitiliazedException;
import com.calvofen.sdk.factories.EventsFactory;
import com.calvofen.sdk.services.conference.information.ConferenceStatus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The conference service built by CalvofenSDK, before the SDK is initialized (no server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConferenceServiceTest {

    /**
     * Conference statuses in arrival order, filled by onEvent.
     */
    private final List<ConferenceStatus> statuses = new ArrayList<>();
    /**
     * Rejections gathered through the promises' error callbacks.
     */
    private final List<Throwable> errors = new ArrayList<>();
    private ConferenceService service;

    @Before
    public void setUp() {
        CalvofenSDK.setApplication(RuntimeEnvironment.getApplication());
        service = CalvofenSDK.conference();
        CalvofenSDK.instance().register(this);
    }

    @After
    public void tearDown() {
        // Leaves only when a conference id is set; a rejected leave is recorded in errors rather
        // than thrown.
        if (null != service.getConferenceId()) service.leave().error(errors::add);
        idle();
        CalvofenSDK.instance().unregister(this);
    }

    @Subscribe
    public void onEvent(ConferenceStatusUpdatedEvent event) {
        statuses.add(event.state);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void participantFramesMoveTheStatusOfTheLiveConference() {
        // Makes conf-1 the current conference and marks the service as inside it, so frames for
        // conf-1 count as the live conference.
        service.setCurrentConferenceIfNotInPreviousConference(service.getConferenceInformation("conf-1"));
        service.setIsInConference(true);

        // p2 going ON_AIR in conf-1 gives FIRST_PARTICIPANT, the frame for another conference is
        // ignored, and p2 leaving gives NO_MORE_PARTICIPANT: two statuses in all.
        post("{\"type\":\"ParticipantUpdated\",\"conference_id\":\"conf-1\",\"user_id\":\"p2\",\"status\":\"ON_AIR\"}");
        post("{\"type\":\"ParticipantUpdated\",\"conference_id\":\"other\",\"user_id\":\"p3\",\"status\":\"ON_AIR\"}");
        post("{\"type\":\"ParticipantUpdated\",\"conference_id\":\"conf-1\",\"user_id\":\"p2\",\"status\":\"LEFT\"}");

        assertEquals(2, statuses.size());
        assertEquals(ConferenceStatus.FIRST_PARTICIPANT, statuses.get(0));
        assertEquals(ConferenceStatus.NO_MORE_PARTICIPANT, statuses.get(1));
        // After leaving, p2 remains in the participant list exactly once, neither removed nor
        // duplicated.
        assertEquals(1, service.getParticipants().stream().filter(p -> "p2".equals(p.getId())).count());
    }

    @Test
    public void leavingOutOfAConferenceRejects() {
        // With no conference set, leave rejects with NotInConferenceException and posts no status.
        service.leave().error(errors::add);
        idle();

        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof NotInConferenceException);
        assertTrue(statuses.isEmpty());
    }

    @Test
    public void creatingBeforeTheSdkIsInitializedRejects() {
        // create rejects with CalvofenSDKNotInitiliazedException because the SDK is never
        // initialized in this class.
        service.create("alias").error(errors::add);
        idle();

        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof CalvofenSDKNotInitiliazedException);
    }

    /**
     * Decodes a raw frame with EventsFactory, posts it on the SDK's bus, and idles the main looper
     * so subscribers run before the next line.
     */
    private void post(String frame) {
        CalvofenSDK.instance().getEventBus().post(EventsFactory.decode(frame));
        idle();
    }
}
