package com.calvofen.sdk.services.authenticate;

/**
 * State of the websocket with the steps of its connection and of its reconnection.
 */
public enum WebSocketExpandedState {
    CONNECTING,
    CONNECTED,
    /**
     * The only state that WebSocketState does not have.
     */
    RECONNECTING,
    CLOSING,
    CLOSED
}
