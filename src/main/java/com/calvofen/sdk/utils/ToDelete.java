package com.calvofen.sdk.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an element meant to be removed in a later version.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface ToDelete {
}
