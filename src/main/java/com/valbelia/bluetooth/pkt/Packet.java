package com.valbelia.bluetooth.pkt;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;

/**
 * One frame between the app and the band:
 * <pre>
 * 0xAB | type | dataType | length (2 bytes, big-endian) | payload (length bytes) | checksum
 * </pre>
 * The checksum is the low byte of the sum of every byte from type to the end of the payload. A
 * frame is sent in pieces of at most the link's MTU and put together again by its length.
 */
public class Packet {
    public static final int HEADER = 0xAB;
    /**
     * Header, type, dataType and the two length bytes.
     */
    public static final int HEAD_SIZE = 5;
    public static final int MAX_PAYLOAD = 0xFFFF;

    private final int type;
    private final int dataType;
    @NonNull
    private final byte[] data;

    public Packet(int type, int dataType, @Nullable byte[] data) {
        // Masking keeps type and data type in 0..255, so a negative byte read from a frame, such
        // as (byte) 0xAB, is stored as 171.
        this.type = type & 0xff;
        this.dataType = dataType & 0xff;
        // The array is kept as given, not copied, so later changes by the caller show in toBytes;
        // null becomes an empty payload.
        this.data = data != null ? data : new byte[0];
        // The payload length must fit the frame's two length bytes.
        if (this.data.length > MAX_PAYLOAD) {
            throw new IllegalArgumentException("payload too long: " + this.data.length);
        }
    }

    public int getType() {
        return type;
    }

    public int getDataType() {
        return dataType;
    }

    @NonNull
    public byte[] getData() {
        return data;
    }

    @NonNull
    public byte[] toBytes() {
        byte[] frame = new byte[HEAD_SIZE + data.length + 1];
        frame[0] = (byte) HEADER;
        frame[1] = (byte) type;
        frame[2] = (byte) dataType;
        frame[3] = (byte) (data.length >> 8);
        frame[4] = (byte) data.length;
        System.arraycopy(data, 0, frame, HEAD_SIZE, data.length);
        // Example: a 3-byte payload gives a 9-byte frame, and the checksum covers indices 1 to 7,
        // type through the last payload byte.
        frame[frame.length - 1] = (byte) checksum(frame, 1, frame.length - 2);
        return frame;
    }

    /**
     * Low byte of the sum of len bytes from off.
     */
    public static int checksum(byte[] buf, int off, int len) {
        int sum = 0;
        // An int cannot overflow here: even a full 65540-byte frame of 0xFF sums to well under
        // 2^31.
        for (int i = off; i < off + len; i++) {
            sum += buf[i] & 0xff;
        }
        return sum & 0xff;
    }

    /**
     * The whole length of the frame that starts at buf[0], or -1 while fewer than HEAD_SIZE bytes
     * are there. Throws IllegalArgumentException when buf[0] is not the header.
     */
    public static int frameLength(byte[] buf, int len) {
        // The header is checked on the first byte alone, so a stray byte fails at once instead of
        // waiting for a whole head.
        if (len > 0 && (buf[0] & 0xff) != HEADER) {
            throw new IllegalArgumentException("not a frame header: " + (buf[0] & 0xff));
        }
        if (len < HEAD_SIZE) {
            return -1;
        }
        // Example: length bytes 0x01 0x02 give 5 + 258 + 1 = 264 bytes.
        return HEAD_SIZE + (((buf[3] & 0xff) << 8) | (buf[4] & 0xff)) + 1;
    }

    /**
     * Reads one whole frame. Throws IllegalArgumentException for a wrong header, a length that
     * disagrees with the frame's size, or a wrong checksum.
     */
    @NonNull
    public static Packet parse(@NonNull byte[] frame) {
        // Six bytes is the smallest frame, head and checksum with an empty payload, so frameLength
        // never returns -1 below.
        if (frame.length < HEAD_SIZE + 1) {
            throw new IllegalArgumentException("frame too short: " + frame.length);
        }
        int total = frameLength(frame, frame.length);
        if (total != frame.length) {
            throw new IllegalArgumentException("length " + (total - HEAD_SIZE - 1) + " does not match frame of " + frame.length + " bytes");
        }
        int sum = checksum(frame, 1, frame.length - 2);
        if (sum != (frame[frame.length - 1] & 0xff)) {
            throw new IllegalArgumentException("bad checksum");
        }
        return new Packet(frame[1], frame[2], Arrays.copyOfRange(frame, HEAD_SIZE, frame.length - 1));
    }

    @Override
    public String toString() {
        return "Packet{type=" + type + ", dataType=" + dataType + ", length=" + data.length + "}";
    }
}
