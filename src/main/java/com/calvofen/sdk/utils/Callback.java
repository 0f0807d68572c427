package com.calvofen.sdk.utils;

/**
 * A call that receives one value and returns nothing.
 */
public interface Callback<TYPE> {
    /**
     * The value may be null unless the caller states otherwise.
     */
    void apply(TYPE value);
}
