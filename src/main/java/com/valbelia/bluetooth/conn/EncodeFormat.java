package com.valbelia.bluetooth.conn;

/**
 * Pixel formats of dial images, by the value dial headers carry.
 */
public enum EncodeFormat {
    /** 16 bits per pixel: 5 red, 6 green, 5 blue. */
    RGB565(0, 2),
    /** 24 bits per pixel: 8 alpha, then RGB565. */
    ARGB8565(1, 3),
    /** 32 bits per pixel: alpha, red, green, blue. */
    ARGB8888(2, 4);

    public final int value;
    /**
     * Image size is width times height times this value; for example, 240x240 in RGB565 is
     * 240*240*2 = 115200 bytes.
     */
    public final int bytesPerPixel;

    EncodeFormat(int value, int bytesPerPixel) {
        this.value = value;
        this.bytesPerPixel = bytesPerPixel;
    }

    /**
     * A value outside 0..2 throws IllegalArgumentException rather than returning null.
     */
    public static EncodeFormat fromValue(int value) {
        for (EncodeFormat f : values()) {
            if (f.value == value) {
                return f;
            }
        }
        throw new IllegalArgumentException("unknown encode format " + value);
    }
}
