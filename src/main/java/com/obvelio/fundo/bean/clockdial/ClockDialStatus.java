package com.obvelio.fundo.bean.clockdial;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valbelia.bluetooth.utils.bytes.ByteReader;

/**
 * The device's answer to customClockDialGetStatus: whether it takes custom dials and backgrounds,
 * and the dial it shows.
 */
public class ClockDialStatus {
    public final boolean dialSupported;
    public final boolean backgroundSupported;
    public final int currentDialId;

    public ClockDialStatus(boolean dialSupported, boolean backgroundSupported, int currentDialId) {
        this.dialSupported = dialSupported;
        this.backgroundSupported = backgroundSupported;
        this.currentDialId = currentDialId;
    }

    /**
     * Payload: dial supported, background supported (one byte each), current dial id (32 bits).
     */
    @Nullable
    public static ClockDialStatus parse(@NonNull byte[] data) {
        if (data.length < 6) return null;
        return new ClockDialStatus(data[0] != 0, data[1] != 0,
                (ByteReader.readUInt16(data, 2) << 16) | ByteReader.readUInt16(data, 4));
    }

    @Override
    public String toString() {
        return "dialSupported=" + dialSupported + " backgroundSupported=" + backgroundSupported + " currentDialId=" + currentDialId;
    }
}
