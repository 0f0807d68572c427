/*
 * Immutable pair of a dial id and whether that dial allows changing its background; the
 * no-argument form gives id 0 with no background change.
 */
package com.valbelia.bluetooth.bean;

import android.support.annotation.NonNull;

public class CustomClockDialStatus {

    public final int dialId;
    public final boolean supportChangeBackground;

    public CustomClockDialStatus(){
        this(0, false);
    }

    public CustomClockDialStatus(int dialId, boolean supportChangeBackground) {
        this.dialId = dialId;
        this.supportChangeBackground = supportChangeBackground;
    }

    @Override
    @NonNull
    public String toString() {
        return "dialId=" + dialId + " supportChangeBackground=" + supportChangeBackground;
    }
}
