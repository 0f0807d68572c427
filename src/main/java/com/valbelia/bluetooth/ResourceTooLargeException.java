package com.valbelia.bluetooth;

/**
 * Thrown when encoded data does not fit the room the device reserved for it.
 */
public class ResourceTooLargeException extends Exception {
    /**
     * A checked exception, so encoding callers must handle or declare it.
     */
    public ResourceTooLargeException(String message) {
        super(message);
    }
}
