/*
 * Generic single-method listener that receives one value when something happens.
 */
package com.calvofen.audio.utils;

/**
 * A callback receiving one value.
 */
public interface Callback<TYPE> {
    void apply(TYPE value);
}
