package com.calvofen.sdk.utils;

/**
 * Tells whether an element is kept, used by Map.filter and Map.find.
 */
public interface MapFilter<ORIGINAL> {
    /**
     * Return true to keep the element and false to drop it.
     */
    boolean apply(ORIGINAL original);
}
