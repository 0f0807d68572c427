package com.calvofen.sdk.authent.exceptions;

import java.io.IOException;

/**
 * The backend refused the key and secret of the application. An IOException, so that OkHttp
 * authenticators and interceptors can throw it.
 */
public class InvalidKeySecretPairException extends IOException {
    /**
     * Uses a fixed message for the usual case of a refused pair.
     */
    public InvalidKeySecretPairException() {
        super("Invalid key and secret pair");
    }

    /**
     * Lets the caller give its own reason instead.
     */
    public InvalidKeySecretPairException(String message) {
        super(message);
    }
}
