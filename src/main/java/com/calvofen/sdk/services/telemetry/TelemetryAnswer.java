package com.calvofen.sdk.services.telemetry;

import android.support.annotation.Nullable;

import okhttp3.Headers;

/**
 * What a telemetry upload gave: when it was sent, the headers of the answer and its result.
 */
public class TelemetryAnswer<TYPE> {
    /**
     * This is the time the request was sent. Headers and result may both be null.
     */
    public final long requestTimestamp;

    @Nullable
    public final Headers headers;

    @Nullable
    public final TYPE result;

    public TelemetryAnswer(long requestTimestamp, @Nullable Headers headers, @Nullable TYPE result) {
        this.requestTimestamp = requestTimestamp;
        this.headers = headers;
        this.result = result;
    }

    /**
     * Headers are left out of this text.
     */
    @Override
    public String toString() {
        return "TelemetryAnswer{" +
                "requestTimestamp=" + requestTimestamp +
                ", result=" + result +
                '}';
    }
}
