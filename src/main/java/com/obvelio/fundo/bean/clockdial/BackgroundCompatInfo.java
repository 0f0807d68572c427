package com.obvelio.fundo.bean.clockdial;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valbelia.bluetooth.utils.bytes.ByteReader;

/**
 * What the device takes as a dial background: its size, pixel format (EncodeFormat value) and the
 * largest file.
 */
public class BackgroundCompatInfo {
    public final int width;
    public final int height;
    public final int encodeFormat;
    public final long maxSize;

    public BackgroundCompatInfo(int width, int height, int encodeFormat, long maxSize) {
        this.width = width;
        this.height = height;
        this.encodeFormat = encodeFormat;
        this.maxSize = maxSize;
    }

    /**
     * Payload: width, height (16 bits each), format (one byte), largest size (32 bits).
     */
    @Nullable
    public static BackgroundCompatInfo parse(@NonNull byte[] data) {
        if (data.length < 9) return null;
        return new BackgroundCompatInfo(ByteReader.readUInt16(data, 0), ByteReader.readUInt16(data, 2), data[4] & 0xff,
                ((long) ByteReader.readUInt16(data, 5) << 16) | ByteReader.readUInt16(data, 7));
    }

    @Override
    public String toString() {
        return width + "x" + height + " format=" + encodeFormat + " maxSize=" + maxSize;
    }
}
