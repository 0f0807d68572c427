/*
 * One-method function type that maps a value to a result, which may be null.
 */
package com.calvofen.sdk.utils;

import android.support.annotation.Nullable;

public interface Find<IN, OUT> {
    @Nullable
    OUT find(IN value);
}
