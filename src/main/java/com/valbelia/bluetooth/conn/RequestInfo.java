package com.valbelia.bluetooth.conn;

import android.support.annotation.NonNull;

import com.valbelia.bluetooth.pkt.Packet;

/**
 * One request: the frame sent and the reply it waits for (the same type and data type), unless
 * no reply is expected.
 */
public class RequestInfo {
    public static final long DEFAULT_TIMEOUT_MILLIS = 10000;

    @NonNull
    public final Packet request;
    public final boolean expectResponse;
    public final long timeoutMillis;

    public RequestInfo(@NonNull Packet request, boolean expectResponse, long timeoutMillis) {
        this.request = request;
        this.expectResponse = expectResponse;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * A reply answers this request when it has the request's type and data type.
     */
    public boolean isAnsweredBy(@NonNull Packet reply) {
        // Payloads are not compared. Two pending requests with the same type and data type cannot
        // be told apart by their reply.
        return reply.getType() == request.getType() && reply.getDataType() == request.getDataType();
    }

    @Override
    public String toString() {
        return "RequestInfo{" + request + ", expectResponse=" + expectResponse + "}";
    }
}
