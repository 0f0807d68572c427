package com.zalsalin.voice.devicemanagement.utils;

/**
 * A test on one element, for the helpers of {@link Utils}.
 */
public interface Predicate<T> {
    /**
     * The only abstract method, so a lambda fits.
     */
    boolean test(T element);
}
