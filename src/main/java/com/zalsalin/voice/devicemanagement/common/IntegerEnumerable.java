package com.zalsalin.voice.devicemanagement.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * An enum whose constants stand for the int values of a platform constant set.
 */
public interface IntegerEnumerable {
    /**
     * The platform int this constant stands for.
     */
    int getId();

    /**
     * The constant of enumClass with the given id, or defaultValue when none has it.
     */
    @Nullable
    static <T extends Enum<T> & IntegerEnumerable> T findById(
            final int id,
            @NonNull final Class<T> enumClass,
            @Nullable final T defaultValue) {
        // Linear scan; if two constants share an id, the first declared wins. For example,
        // SCO_AUDIO_STATE_CONNECTED in BluetoothScoAudioState.State gives CONNECTED.
        for (T constant : enumClass.getEnumConstants()) {
            if (constant.getId() == id) {
                return constant;
            }
        }
        return defaultValue;
    }
}
