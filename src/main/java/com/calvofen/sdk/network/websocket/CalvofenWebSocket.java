/*
 * Keeps one websocket per session as a state machine under this object's lock: connect and
 * reconnect call open, OkHttp reports through Listener, and onLost picks a delayed reopen or
 * CLOSED. Callbacks compare their socket with the webSocket field, so a reset or replaced socket
 * is ignored. Frame delivery and reconnect timers run on the main thread through mainHandler.
 */
package com.calvofen.sdk.network.websocket;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.error.SocketConnectErrorEvent;
import com.calvofen.sdk.events.sdk.SocketStateChangeEvent;
import com.calvofen.sdk.events.sdk.WebSocketExpandedStateChangeEvent;
import com.calvofen.sdk.factories.EventsFactory;
import com.calvofen.sdk.json.AckMessage;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.services.CalvofenHttp;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.authenticate.WebSocketExpandedState;
import com.calvofen.sdk.services.authenticate.WebSocketState;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The session's websocket to the server. Each text frame is decoded by EventsFactory into the SDK
 * event it names and posted on the event bus, but the presentation events, which the conference
 * service hands to their services. Every change of state is posted as a SocketStateChangeEvent
 * (and a WebSocketExpandedStateChangeEvent); a socket lost after it opened is reopened, up to
 * MAX_RECONNECT_ATTEMPTS times.
 */
public class CalvofenWebSocket {
    private static final String TAG = CalvofenWebSocket.class.getSimpleName();

    /**
     * The RFC 6455 normal closure code, used both when closing and when answering the server's
     * close.
     */
    private static final int NORMAL_CLOSURE = 1000;
    /**
     * Reopen budget: the sixth loss in a row, with no open in between, ends in CLOSED.
     */
    static final int MAX_RECONNECT_ATTEMPTS = 5;
    /**
     * Attempt n waits n times this: 1, 2, 3, 4, then 5 seconds.
     */
    private static final long RECONNECT_DELAY_MS = 1000;

    @NonNull
    private final CalvofenSDK sdk;

    @NonNull
    private final CalvofenHttp http;

    /**
     * Runs frame deliveries and reconnect timers, so close can drop any that are still pending in
     * one call.
     */
    @NonNull
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Nullable
    private WebSocket webSocket;

    @NonNull
    private WebSocketState state = WebSocketState.CLOSED;

    @NonNull
    private WebSocketExpandedState expandedState = WebSocketExpandedState.CLOSED;

    /**
     * True once close was asked: a socket closed on purpose is not reopened.
     */
    private boolean closedByUser = false;

    private int reconnectAttempts = 0;

    public CalvofenWebSocket(@NonNull CalvofenSDK sdk, @NonNull CalvofenHttp http) {
        this.sdk = sdk;
        this.http = http;
    }

    /**
     * Opens the socket to the session url; does nothing while it is open or opening.
     */
    public synchronized void connect() {
        // While reconnecting the state is CONNECTING too, so connect then does nothing.
        if (WebSocketState.CONNECTED.equals(state) || WebSocketState.CONNECTING.equals(state)) return;

        closedByUser = false;
        reconnectAttempts = 0;
        open(WebSocketExpandedState.CONNECTING);
    }

    private synchronized void open(@NonNull WebSocketExpandedState connectingState) {
        String url = http.getSocketUrl();
        if (null == url) {
            Log.d(TAG, "connect: no socket url, the SDK is not initialized");
            // If the state is already CLOSED, no state event is posted, but the error event still
            // is.
            setState(WebSocketState.CLOSED, WebSocketExpandedState.CLOSED);
            sdk.getEventBus().post(new SocketConnectErrorEvent("no socket url"));
            return;
        }

        setState(WebSocketState.CONNECTING, connectingState);

        OkHttpClient client = http.getClientFallback();
        if (null == client) client = new OkHttpClient();

        // open holds the lock until this assignment, so onOpen and onLost, which take the same
        // lock, always see the new socket.
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new Listener());
    }

    /**
     * Closes the socket. With reset, the socket is dropped at once and is CLOSED when this
     * returns; without, it closes gracefully (CLOSING, then CLOSED).
     */
    public synchronized void close(boolean reset) {
        closedByUser = true;
        // This also drops frame deliveries still queued on the main thread.
        mainHandler.removeCallbacksAndMessages(null);

        WebSocket socket = webSocket;
        if (null == socket) {
            setState(WebSocketState.CLOSED, WebSocketExpandedState.CLOSED);
            return;
        }

        if (reset) {
            // Clearing the field first makes the onFailure that the cancel triggers fail onLost's
            // identity check, so no reconnect or error event follows.
            webSocket = null;
            socket.cancel();
            setState(WebSocketState.CLOSED, WebSocketExpandedState.CLOSED);
        } else {
            // webSocket stays set; the later onClosed or onFailure reaches onLost, which sets
            // CLOSED with no error event since closedByUser is true.
            setState(WebSocketState.CLOSING, WebSocketExpandedState.CLOSING);
            socket.close(NORMAL_CLOSURE, "closing");
        }
    }

    public synchronized boolean isOpen() {
        return WebSocketState.CONNECTED.equals(state);
    }

    @NonNull
    public synchronized WebSocketState socketState() {
        return state;
    }

    @NonNull
    public synchronized WebSocketExpandedState expandedSocketState() {
        return expandedState;
    }

    /**
     * Acknowledges a message of the server.
     *
     * @return true when the acknowledgement was queued on an open socket
     */
    public synchronized boolean sendAck(@NonNull AckMessage ack) {
        String json = EventsFactory.getJson(ack);
        WebSocket socket = webSocket;
        // False if the state is not CONNECTED, if the ack yields no JSON, or if OkHttp's send
        // refuses it.
        return isOpen() && null != socket && null != json && socket.send(json);
    }

    private synchronized void setState(@NonNull WebSocketState newState, @NonNull WebSocketExpandedState newExpandedState) {
        // Each event fires only when its own value changed: reconnect's open repeats CONNECTING
        // and RECONNECTING, so it posts neither.
        boolean changed = !state.equals(newState);
        boolean expandedChanged = !expandedState.equals(newExpandedState);
        state = newState;
        expandedState = newExpandedState;

        if (changed) sdk.getEventBus().post(new SocketStateChangeEvent(newState));
        if (expandedChanged) sdk.getEventBus().post(new WebSocketExpandedStateChangeEvent(newExpandedState));
    }

    /**
     * Decodes a frame and delivers its event; frames that do not decode are dropped.
     */
    void onFrame(@NonNull String text) {
        final Event event = EventsFactory.decode(text);
        if (null == event) {
            Log.d(TAG, "frame dropped: not an event");
            return;
        }

        mainHandler.post(() -> {
            ConferenceService conference = CalvofenSDK.conference();
            // The conference service gets first claim; the bus gets the event only when there is
            // no service or it returns false.
            if (null == conference || !conference.onWebSocketEvent(event)) {
                sdk.getEventBus().post(event);
            }
        });
    }

    private synchronized void onLost(@NonNull WebSocket socket, @Nullable String reason) {
        // Ignores callbacks from a socket that was reset or replaced.
        if (socket != webSocket) return;
        webSocket = null;

        // RECONNECTING counts as open so that a failed reopen, which never reached CONNECTED,
        // still retries; a failed first connect goes straight to CLOSED.
        boolean wasOpen = WebSocketState.CONNECTED.equals(state)
                || WebSocketExpandedState.RECONNECTING.equals(expandedState);

        if (!closedByUser && wasOpen && reconnectAttempts < MAX_RECONNECT_ATTEMPTS) {
            reconnectAttempts++;
            setState(WebSocketState.CONNECTING, WebSocketExpandedState.RECONNECTING);
            mainHandler.postDelayed(this::reconnect, RECONNECT_DELAY_MS * reconnectAttempts);
            return;
        }

        setState(WebSocketState.CLOSED, WebSocketExpandedState.CLOSED);
        // Only losses nobody asked for are reported as errors.
        if (!closedByUser) sdk.getEventBus().post(new SocketConnectErrorEvent(reason));
    }

    private synchronized void reconnect() {
        // Skips the reopen if close ran or the state left RECONNECTING in the meantime.
        if (closedByUser || !WebSocketExpandedState.RECONNECTING.equals(expandedState)) return;
        open(WebSocketExpandedState.RECONNECTING);
    }

    private class Listener extends WebSocketListener {

        @Override
        public void onOpen(@NonNull WebSocket socket, @NonNull Response response) {
            synchronized (CalvofenWebSocket.this) {
                // A late open from a dropped socket must not mark the session CONNECTED.
                if (socket != webSocket) return;
                // A successful open restores the whole reopen budget.
                reconnectAttempts = 0;
                setState(WebSocketState.CONNECTED, WebSocketExpandedState.CONNECTED);
            }
        }

        @Override
        public void onMessage(@NonNull WebSocket socket, @NonNull String text) {
            onFrame(text);
        }

        @Override
        public void onClosing(@NonNull WebSocket socket, int code, @NonNull String reason) {
            // Answering the close completes the handshake, after which OkHttp calls onClosed and
            // so onLost.
            socket.close(NORMAL_CLOSURE, null);
        }

        @Override
        public void onClosed(@NonNull WebSocket socket, int code, @NonNull String reason) {
            onLost(socket, reason);
        }

        @Override
        public void onFailure(@NonNull WebSocket socket, @NonNull Throwable t, @Nullable Response response) {
            Log.d(TAG, "socket failure: " + t.getMessage());
            onLost(socket, t.getMessage());
        }
    }
}
