package com.calvofen.sdk.utils;

/**
 * A call that takes nothing and returns a value each time it is run.
 */
public interface Execute<TYPE> {
    /**
     * Nothing is cached, so each call may give a different value.
     */
    TYPE call();
}
