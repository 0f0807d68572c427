/*
 * Feeds raw text frames straight into a CalvofenWebSocket built on the SDK instance and a new
 * CalvofenHttp, then idles Robolectric's main looper so posted events are delivered. A Collector
 * registered on the SDK in setUp and unregistered in tearDown records each delivered event by
 * type, and the tests count what arrived. Decodable frames become typed events and update the
 * matching service, frames that decode to no event leave the Event list empty, and connect without
 * a session URL reports one error and leaves the socket closed.
 */
package com.calvofen.sdk.network.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.error.SocketConnectErrorEvent;
import com.calvofen.sdk.events.sdk.MessageReceived;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.VideoPresentationStarted;
import com.calvofen.sdk.services.CalvofenHttp;
import com.calvofen.sdk.services.authenticate.WebSocketState;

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
 * Frames of the session's websocket, decoded and delivered through the SDK built by CalvofenSDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalvofenWebSocketTest {

    /**
     * JUnit creates a new test instance for each test, so every test starts with an empty
     * collector.
     */
    private final Collector collector = new Collector();
    private CalvofenWebSocket socket;

    @Before
    public void setUp() {
        // The application is set before instance() is called, so the SDK is built on Robolectric's
        // application.
        CalvofenSDK.setApplication(RuntimeEnvironment.getApplication());
        CalvofenSDK sdk = CalvofenSDK.instance();
        // The socket is created directly rather than taken from the SDK, so onFrame and connect
        // can be called on it by the tests.
        socket = new CalvofenWebSocket(sdk, new CalvofenHttp(sdk.getCalvofenEnvironmentHolder()));
        sdk.register(collector);
    }

    @After
    public void tearDown() {
        CalvofenSDK.instance().unregister(collector);
    }

    @Test
    public void aChatFrameReachesTheApplicationAsAMessage() {
        // A ConferenceMessageReceived frame, with snake_case field names, must reach the collector
        // as exactly one MessageReceived carrying the text and the sender id.
        socket.onFrame("{\"type\":\"ConferenceMessageReceived\",\"conference_id\":\"c1\",\"user_id\":\"u1\",\"message\":\"hello\"}");
        // Delivery runs on the main looper, so it is idled before the collector's lists are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, collector.messages.size());
        assertEquals("hello", collector.messages.get(0).message);
        assertEquals("u1", collector.messages.get(0).userId);
    }

    @Test
    public void aPresentationFrameIsPostedOnceByItsServiceWithItsStateUpdated() {
        // The frame must produce exactly one VideoPresentationStarted, and the video presentation
        // service must now hold its url as the current presentation.
        socket.onFrame("{\"type\":\"VideoPresentationStarted\",\"conferenceId\":\"c1\",\"key\":\"k1\",\"url\":\"http://localhost/v.mp4\",\"timestamp\":5}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, collector.presentations.size());
        assertEquals("http://localhost/v.mp4", CalvofenSDK.videoPresentation().getCurrentPresentation().url);
    }

    @Test
    public void aFrameThatIsNoEventIsDropped() {
        // An unknown type and a non-JSON text are both dropped without any exception reaching the
        // test.
        socket.onFrame("{\"type\":\"NoSuchEvent\"}");
        socket.onFrame("not json");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(collector.events.isEmpty());
    }

    @Test
    public void connectingWithoutASessionUrlFailsAndStaysClosed() {
        // No session URL is set up in this test, so connect fails with one
        // SocketConnectErrorEvent, the state CLOSED and isOpen false.
        socket.connect();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, collector.connectErrors.size());
        assertEquals(WebSocketState.CLOSED, socket.socketState());
        assertFalse(socket.isOpen());
    }

    /**
     * Event-bus subscriber with one onEvent overload per event type, chosen by the class of the
     * posted event; its lists are package-visible so the tests read them directly.
     */
    public static class Collector {
        final List<MessageReceived> messages = new ArrayList<>();
        final List<VideoPresentationStarted> presentations = new ArrayList<>();
        final List<Event> events = new ArrayList<>();
        final List<SocketConnectErrorEvent> connectErrors = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageReceived event) {
            messages.add(event);
        }

        @Subscribe
        public void onEvent(VideoPresentationStarted event) {
            presentations.add(event);
        }

        /**
         * Collects posted Event objects; the drop test requires this list to stay empty.
         */
        @Subscribe
        public void onEvent(Event event) {
            events.add(event);
        }

        @Subscribe
        public void onEvent(SocketConnectErrorEvent event) {
            connectErrors.add(event);
        }
    }
}
