package com.calvofen.sdk.utils;

/**
 * Turns one element into another, used by Map.map.
 */
public interface MapCallback<ORIGINAL, OUT> {
    /**
     * The output type may differ from the input type.
     */
    OUT apply(ORIGINAL original);
}
