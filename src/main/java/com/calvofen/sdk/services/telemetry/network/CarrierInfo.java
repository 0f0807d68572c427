/*
 * Holds the name, country code and display name of one SIM carrier as plain strings.
 */
package com.calvofen.sdk.services.telemetry.network;

import android.support.annotation.Nullable;

/**
 * A SIM carrier of the device.
 */
public class CarrierInfo {
    @Nullable
    public String name;

    @Nullable
    public String countryIso;

    @Nullable
    public String displayName;

    /**
     * The names arrive as CharSequence and are turned into strings with toString; null stays null.
     */
    public CarrierInfo(@Nullable CharSequence name, @Nullable String countryIso, @Nullable CharSequence displayName) {
        this.name = null != name ? name.toString() : null;
        this.countryIso = countryIso;
        this.displayName = null != displayName ? displayName.toString() : null;
    }
}
