/*
 * Declares the type-name getter, which Jackson skips when serializing.
 */
package com.calvofen.sdk.json;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;

public interface InterfaceEvent {
    @JsonIgnore
    @NonNull
    String getType();
}
