package com.calvofen.sdk.authent.token;

import android.support.annotation.NonNull;

/**
 * Exactly one of ok or error is expected per refresh request so the caller can continue.
 */
public interface TokenCallback {
    /**
     * The refresh token operation called successfully
     *
     * @param refreshToken the new token to use
     */
    void ok(@NonNull String refreshToken);

    /**
     * The refresh token operation failed
     *
     * @param exception Throwable defined by the the implementation
     */
    void error(@NonNull Throwable exception);
}
