package com.valbelia.bluetooth.conn;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.valbelia.bluetooth.utils.bytes.ByteUtils;

/**
 * Turns a bitmap into a dial image block: reservedHead zero bytes left for the caller's header,
 * then width (16 bits), height (16 bits) and the pixel data's size (32 bits), then the pixels row
 * by row in the chosen format. The fields are little-endian; the pixels are too when
 * littleEndian is set, big-endian otherwise.
 */
public class BitmapEncoder {
    private final Bitmap bitmap;
    private final boolean littleEndian;
    private final int reservedHead;

    public BitmapEncoder(@NonNull Bitmap bitmap, boolean littleEndian, int reservedHead) {
        this.bitmap = bitmap;
        this.littleEndian = littleEndian;
        this.reservedHead = reservedHead;
    }

    @NonNull
    public byte[] encode(@NonNull EncodeFormat format) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Example: a 240x240 RGB565 bitmap gives 240*240*2 = 115200 data bytes, so out is
        // reservedHead + 115208 long.
        int dataSize = w * h * format.bytesPerPixel;
        byte[] out = new byte[reservedHead + 8 + dataSize];
        // The header fields go through ByteUtils and ignore littleEndian.
        ByteUtils.putUInt16At(out, reservedHead, w);
        ByteUtils.putUInt16At(out, reservedHead + 2, h);
        ByteUtils.putUInt32At(out, reservedHead + 4, dataSize);
        int[] row = new int[w];
        int pos = reservedHead + 8;
        for (int y = 0; y < h; y++) {
            // Reading one row at a time keeps the buffer at w ints instead of w*h.
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int c = row[x];
                int a = (c >>> 24) & 0xff, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // Keeps the top 5, 6 and 5 bits: (255,0,0) becomes 0xF800, white becomes 0xFFFF.
                int rgb565 = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                switch (format) {
                    case RGB565:
                        pos = put(out, pos, rgb565, 2);
                        break;
                    case ARGB8565:
                        // Alpha first, then the two RGB565 bytes in the chosen order: 3 bytes per
                        // pixel.
                        out[pos++] = (byte) a;
                        pos = put(out, pos, rgb565, 2);
                        break;
                    default:
                        // Any other format writes the whole ARGB int, 4 bytes.
                        pos = put(out, pos, c, 4);
                        break;
                }
            }
        }
        return out;
    }

    private int put(byte[] out, int pos, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            // Example: 0xF800 is written F8 00 big-endian, 00 F8 little-endian.
            int shift = littleEndian ? 8 * i : 8 * (bytes - 1 - i);
            out[pos + i] = (byte) (value >> shift);
        }
        return pos + bytes;
    }
}
