package com.valbelia.bluetooth.utils;

import java.util.zip.CRC32;

/**
 * The CRC-32 that dial files carry at offset 0, over the bytes from offset 4. getValue gives it as
 * the int stored in the file.
 */
public class Checksum {
    private final CRC32 crc = new CRC32();

    public Checksum() {
    }

    public Checksum(byte[] buf, int off, int len) {
        update(buf, off, len);
    }

    public void update(byte[] buf, int off, int len) {
        // A zero length is skipped and leaves the CRC unchanged.
        if (len > 0) {
            crc.update(buf, off, len);
        }
    }

    public int getValue() {
        // CRC32 gives an unsigned 32-bit value in a long; the cast keeps its bits, so 0xFFFFFFFF
        // reads as -1.
        return (int) crc.getValue();
    }
}
