/*
 * Connection states of a remote user, with their transition rule: next takes the disconnected and
 * fluctuating flags and returns the state to move to, or null to stay. A disconnected flag wins
 * over fluctuating in every state.
 */
package com.calvofen.sdk.services.localstats;

import android.support.annotation.Nullable;

public enum LocalStatsUserTypes {
    DEFAULT,
    CONNECTING,
    CONNECTED,
    FLUCTUATES,
    DISCONNECTED,
    ;


    @Nullable
    public LocalStatsUserTypes next(boolean disconnect, boolean fluctuates) {
        switch (this) {
            case DISCONNECTED:
                if (disconnect) {
                    return null;
                } else {
                    if (fluctuates) {
                        return CONNECTING;
                    } else {
                        return CONNECTED;
                    }
                }
            case CONNECTING:
            case FLUCTUATES:
                if (disconnect) {
                    return DISCONNECTED;
                } else {
                    if (fluctuates) {
                        return null;
                    } else {
                        return CONNECTED;
                    }
                }
            case CONNECTED:
                if (disconnect) {
                    return DISCONNECTED;
                } else {
                    if (fluctuates) {
                        return FLUCTUATES;
                    } else {
                        return null;
                    }
                }

            case DEFAULT:
                //default behavior
            default:
                if (disconnect) {
                    return DISCONNECTED;
                } else {
                    return fluctuates ? CONNECTING : null;
                }
        }
    }
}
