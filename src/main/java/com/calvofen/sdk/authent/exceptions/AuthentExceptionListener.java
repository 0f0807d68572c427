package com.calvofen.sdk.authent.exceptions;

import android.support.annotation.NonNull;

/**
 * Told of the errors met while authenticating.
 */
public interface AuthentExceptionListener {
    /**
     * Gets each authentication error met; the throwable is not null.
     */
    void onException(@NonNull Throwable exception);
}
