package com.obvelio.fundo.bean.clockdial;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valbelia.bluetooth.utils.bytes.ByteReader;

import java.util.Arrays;

/**
 * The dial ids in the device's custom dial rooms (0: empty) and its preset dials.
 */
public class DialIdList {
    @NonNull
    public final int[] roomDialIds;
    @NonNull
    public final int[] presetDialIds;

    public DialIdList(@NonNull int[] roomDialIds, @NonNull int[] presetDialIds) {
        this.roomDialIds = roomDialIds;
        this.presetDialIds = presetDialIds;
    }

    /**
     * Payload: the room count, the room ids (32 bits each), the preset count, the preset ids.
     */
    @Nullable
    public static DialIdList parse(@NonNull byte[] data) {
        try {
            int pos = 0;
            int[] rooms = new int[data[pos++] & 0xff];
            for (int i = 0; i < rooms.length; i++, pos += 4) {
                rooms[i] = (ByteReader.readUInt16(data, pos) << 16) | ByteReader.readUInt16(data, pos + 2);
            }
            int[] presets = new int[data[pos++] & 0xff];
            for (int i = 0; i < presets.length; i++, pos += 4) {
                presets[i] = (ByteReader.readUInt16(data, pos) << 16) | ByteReader.readUInt16(data, pos + 2);
            }
            return new DialIdList(rooms, presets);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "rooms=" + Arrays.toString(roomDialIds) + " presets=" + Arrays.toString(presetDialIds);
    }
}
