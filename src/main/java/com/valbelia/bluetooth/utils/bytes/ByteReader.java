package com.valbelia.bluetooth.utils.bytes;

/**
 * Big-endian reads of the band's packet payloads.
 */
public class ByteReader {

    public static short readShort(byte[] data, int off) {
        return (short) (((data[off] & 0xff) << 8) | (data[off + 1] & 0xff));
    }

    public static int readUInt16(byte[] data, int off) {
        // Masking undoes the sign: bytes FF FE read -2 as a short, 65534 here.
        return readShort(data, off) & 0xffff;
    }
}
