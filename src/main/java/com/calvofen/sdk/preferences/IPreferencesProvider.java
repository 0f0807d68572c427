/*
 * Abstracts key-value storage so CalvofenPreferences can run on SharedPreferences or another
 * backend; writes go through an Editor whose put calls chain and end with apply.
 */
package com.calvofen.sdk.preferences;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface IPreferencesProvider {

    interface Editor {
        Editor putString(@NonNull String key, @Nullable String value);
        Editor putBoolean(@NonNull String key, boolean value);
        Editor putLong(@NonNull String key, long value);
        Editor putInt(@NonNull String key, int value);
        void apply();
    }

    Editor edit();

    /**
     * defValue is returned when the key is absent.
     */
    String getString(@NonNull String key, @Nullable String defValue);

    boolean getBoolean(@NonNull String key, boolean defValue);

    int getInt(@NonNull String key, int defValue);

    long getLong(@NonNull String key, long defValue);

    boolean contains(@NonNull String key);
}
