package com.calvofen.sdk.authent.token;

import android.support.annotation.NonNull;

/**
 * Asks the app for a new token; mandatory mirrors the scheduler's last tick.
 */
public interface RefreshTokenCallback {
    /**
     * @param mandatory true if it's mandatory, false if it's optional
     */
    void onRequired(boolean mandatory, @NonNull TokenCallback callback);
}
