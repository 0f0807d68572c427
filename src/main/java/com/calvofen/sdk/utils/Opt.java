package com.calvofen.sdk.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Null-safe chain: each then step runs only while the value is not null, and a step returning
 * null empties the chain, so or gives the fallback.
 */
public class Opt<TYPE> {

    @Nullable
    private final TYPE value;

    private Opt(@Nullable TYPE value) {
        this.value = value;
    }

    @NonNull
    public static <TYPE> Opt<TYPE> of(@Nullable TYPE value) {
        return new Opt<>(value);
    }

    /**
     * True when none of the given objects is null.
     */
    public static boolean isNonNull(@Nullable Object... objects) {
        // A null array, as from isNonNull((Object[]) null), counts as holding a null.
        if (null == objects) return false;
        for (Object object : objects) {
            if (null == object) return false;
        }
        return true;
    }

    @NonNull
    public <RESULT> Opt<RESULT> then(@NonNull Call<TYPE, RESULT> call) {
        // The step is skipped when the chain is empty, so the step can rely on a non-null value.
        if (null == value) return new Opt<>(null);
        return new Opt<>(call.apply(value));
    }

    @Nullable
    public TYPE or(@Nullable TYPE fallback) {
        // For example, Opt.of(null).then(step).or("x") gives "x" without running the step.
        return null != value ? value : fallback;
    }

    @Nullable
    public TYPE orNull() {
        return value;
    }

    public interface Call<TYPE, RESULT> {
        @Nullable
        RESULT apply(@NonNull TYPE value);
    }
}
