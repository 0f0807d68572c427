package com.calvofen.sdk.services.localstats;

/**
 * A count read at a given time, in milliseconds.
 */
public class TimePoint {
    private final long time;
    private final long packets;

    /**
     * The constructor runs no checks, so any time or count is kept as given, negative ones
     * included.
     */
    public TimePoint(long time, long packets) {
        this.time = time;
        this.packets = packets;
    }

    public long getTime() {
        return time;
    }

    public long getPackets() {
        return packets;
    }
}
