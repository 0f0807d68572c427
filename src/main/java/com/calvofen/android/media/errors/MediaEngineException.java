/*
 * A checked exception that stores the given description as its message; the other error classes
 * here extend it.
 */
package com.calvofen.android.media.errors;

import android.support.annotation.NonNull;

public class MediaEngineException extends Exception {
    public MediaEngineException(@NonNull String description) {
        super(description);
    }
}
