package com.zalsalin.voice.devicemanagement.common;

/**
 * Thrown when a broadcast or a device does not carry what a state class needs.
 */
public class ParseException extends Exception {
    /**
     * Carries a message only; no cause is kept.
     */
    public ParseException(String message) {
        super(message);
    }
}
