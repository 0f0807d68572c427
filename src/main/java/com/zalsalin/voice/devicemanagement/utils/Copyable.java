package com.zalsalin.voice.devicemanagement.utils;

/**
 * A value that can make an independent copy of itself.
 */
public interface Copyable<T> {
    /**
     * Changing the copy must leave the original as it was.
     */
    T copy();
}
