package com.obvelio.fundo.bean.clockdial;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valbelia.bluetooth.utils.bytes.ByteReader;

/**
 * The device's free room for dial files, in bytes.
 */
public class ClockDialCompatInfo {
    public final long freeSpace;

    public ClockDialCompatInfo(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    /**
     * Payload: the free space (32 bits).
     */
    @Nullable
    public static ClockDialCompatInfo parse(@NonNull byte[] data) {
        if (data.length < 4) return null;
        return new ClockDialCompatInfo(((long) ByteReader.readUInt16(data, 0) << 16) | ByteReader.readUInt16(data, 2));
    }

    @Override
    public String toString() {
        return "freeSpace=" + freeSpace;
    }
}
