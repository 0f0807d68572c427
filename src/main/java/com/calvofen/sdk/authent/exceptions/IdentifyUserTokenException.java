package com.calvofen.sdk.authent.exceptions;

/**
 * The backend did not give a token for the user being identified.
 */
public class IdentifyUserTokenException extends Exception {
    /**
     * Builds the exception with the given reason as its message.
     */
    public IdentifyUserTokenException(String message) {
        super(message);
    }
}
