package com.calvofen.sdk.authent.token;

/**
 * Told when the user's token expired and could not be renewed.
 */
public interface TokenExpirationListener {
    /**
     * No argument: the listener is not told which token expired.
     */
    void onTokenExpiration();
}
