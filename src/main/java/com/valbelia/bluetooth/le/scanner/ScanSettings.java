/*
 * Holds scan options for this library. A Builder checks the mode, build fixes the values, and
 * toPlatform turns them into the android.bluetooth.le.ScanSettings that the platform scanner
 * takes.
 */
package com.valbelia.bluetooth.le.scanner;

import android.os.Build;

/**
 * Scan mode (0 low power, 1 balanced, 2 low latency) and whether only legacy advertisements are
 * reported.
 */
public class ScanSettings {
    public static final int SCAN_MODE_LOW_POWER = 0;
    public static final int SCAN_MODE_BALANCED = 1;
    public static final int SCAN_MODE_LOW_LATENCY = 2;

    private final int scanMode;
    private final boolean legacy;

    private ScanSettings(int scanMode, boolean legacy) {
        this.scanMode = scanMode;
        this.legacy = legacy;
    }

    public int getScanMode() {
        return scanMode;
    }

    public boolean getLegacy() {
        return legacy;
    }

    public android.bluetooth.le.ScanSettings toPlatform() {
        android.bluetooth.le.ScanSettings.Builder b = new android.bluetooth.le.ScanSettings.Builder().setScanMode(scanMode);
        // The platform builder has setLegacy only from API 26 (O). On older systems the legacy
        // flag is dropped and the platform default applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            b.setLegacy(legacy);
        }
        return b.build();
    }

    public static final class Builder {
        /**
         * The defaults are low-latency scanning and legacy advertisements only.
         */
        private int scanMode = SCAN_MODE_LOW_LATENCY;
        private boolean legacy = true;

        public Builder setScanMode(int scanMode) {
            // Accepts only 0 to 2, so toPlatform passes only a mode that one of the three
            // constants names. For example, 3 or -1 throws here instead of reaching the platform.
            if (scanMode < SCAN_MODE_LOW_POWER || scanMode > SCAN_MODE_LOW_LATENCY) {
                throw new IllegalArgumentException("invalid scan mode " + scanMode);
            }
            this.scanMode = scanMode;
            return this;
        }

        public Builder setLegacy(boolean legacy) {
            this.legacy = legacy;
            return this;
        }

        public ScanSettings build() {
            return new ScanSettings(scanMode, legacy);
        }
    }
}
