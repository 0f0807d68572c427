/*
 * Annotation type with no members, usable only as a marker; it has the default class-file
 * retention.
 */
package com.calvofen.sdk.utils;

public @interface MediaAPI {
}
