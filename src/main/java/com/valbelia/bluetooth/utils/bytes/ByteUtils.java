/*
 * Static helpers that read and write fields low byte first, at a given offset. The caller must
 * make sure the offset and the field width fit the array, or the call throws
 * ArrayIndexOutOfBoundsException.
 */
package com.valbelia.bluetooth.utils.bytes;

/**
 * Little-endian reads and writes of 16- and 32-bit fields, the byte order of dial files.
 */
public class ByteUtils {

    public static int getUInt16(byte[] buf) {
        return getUInt16At(buf, 0);
    }

    public static int getUInt16At(byte[] buf, int off) {
        // Masking each byte with 0xff stops sign extension. For example, bytes 0x34 then 0x12 give
        // 0x1234, which is 4660.
        return (buf[off] & 0xff) | ((buf[off + 1] & 0xff) << 8);
    }

    public static int getInt32(byte[] buf) {
        return getInt32At(buf, 0);
    }

    public static int getInt32At(byte[] buf, int off) {
        // Returns a signed int, so bytes FF FF FF FF give -1. getUInt32At masks that to
        // 4294967295.
        return (buf[off] & 0xff) | ((buf[off + 1] & 0xff) << 8) | ((buf[off + 2] & 0xff) << 16) | ((buf[off + 3] & 0xff) << 24);
    }

    public static long getUInt32At(byte[] buf, int off) {
        return getInt32At(buf, off) & 0xffffffffL;
    }

    public static void putUInt16At(byte[] buf, int off, int value) {
        // Stores only the low 16 bits and silently drops the rest. For example, 0x12345 is written
        // as 0x45, 0x23.
        buf[off] = (byte) value;
        buf[off + 1] = (byte) (value >> 8);
    }

    public static void putUInt32(byte[] buf, long value) {
        putUInt32At(buf, 0, value);
    }

    public static void putUInt32At(byte[] buf, int off, long value) {
        buf[off] = (byte) value;
        buf[off + 1] = (byte) (value >> 8);
        buf[off + 2] = (byte) (value >> 16);
        buf[off + 3] = (byte) (value >> 24);
    }
}
