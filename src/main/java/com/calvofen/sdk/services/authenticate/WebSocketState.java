package com.calvofen.sdk.services.authenticate;

/**
 * State of the websocket to the backend.
 */
public enum WebSocketState {
    /**
     * Same names as WebSocketExpandedState, without RECONNECTING.
     */
    CONNECTING,
    CONNECTED,
    CLOSING,
    CLOSED
}
