package com.zalsalin.voice.devicemanagement.utils;

/**
 * Something done with one element, for the helpers of {@link Utils}.
 */
public interface Action<T> {
    /**
     * Only its side effects count; nothing is returned.
     */
    void call(T element);
}
