/*
 * Immutable description of a watch's custom clock-dial support: dial id, feature flags, screen
 * size and a raw info block. A round-screen flag is derived from that block, and the block can be
 * exported as URL-safe Base64. The constructors chain down to the six-argument one, which computes
 * isCircleScreen once.
 */
package com.valbelia.bluetooth.bean;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

public class CustomClockDialCompatInfo {

    public final int dialId;
    public final boolean supportCustomDial;
    @Deprecated
    public final boolean supportChangeBackground;
    public final int screenW;
    public final int screenH;
    public final byte[] infoBytes;
    @Nullable
    public final Boolean isCircleScreen;

    public CustomClockDialCompatInfo(){
        // The default has dialId -1, no dial features and a 0x0 screen.
        this(-1);
    }

    public CustomClockDialCompatInfo(int dialId) {
        this(dialId, false, false, 0, 0);
    }

    public CustomClockDialCompatInfo(int dialId, boolean supportCustomDial, boolean supportChangeBackground, int screenW, int screenH) {
        this(dialId, supportCustomDial, supportChangeBackground, screenW, screenH, null);
    }

    /**
     * Stores infoBytes as given; isCircleScreen is null unless it has at least ten bytes, and byte
     * 9 = 0x02 gives true while 0x03 gives false.
     */
    public CustomClockDialCompatInfo(int dialId, boolean supportCustomDial, boolean supportChangeBackground, int screenW, int screenH, byte[] infoBytes) {
        this.dialId = dialId;
        this.supportCustomDial = supportCustomDial;
        this.supportChangeBackground = supportChangeBackground;
        this.screenW = screenW;
        this.screenH = screenH;
        this.infoBytes = infoBytes;
        // Bit 0 of byte 9 clear means a round screen
        this.isCircleScreen = this.infoBytes != null && this.infoBytes.length > 9 ? 0 == (this.infoBytes[9] & 0x01) : null;
    }

    @NonNull
    public String getEncodedInfo() {
        // Null or empty info gives an empty string; trim strips the trailing line break that
        // Base64 adds when NO_WRAP is not set.
        return infoBytes != null && infoBytes.length != 0 ? Base64.encodeToString(infoBytes, Base64.URL_SAFE).trim() : "";
    }

    @Override
    @NonNull
    public String toString() {
        return "supportCustomDial=" + supportCustomDial
                + " supportChangeBackground=" + supportChangeBackground
                + " screen=" + screenW + "x" + screenH
                + " " + getEncodedInfo();
    }
}
