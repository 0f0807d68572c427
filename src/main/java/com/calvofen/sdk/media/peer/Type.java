/*
 * Kinds of peer signalling message, each with a fixed integer code that PendingPeerOperation uses
 * in its hash. fromString recognises only the SDP type strings "offer" and "answer".
 */
package com.calvofen.sdk.media.peer;

import android.support.annotation.Nullable;

public enum Type {
    OFFER(0) //
    , ANSWER(1) //
    , CANDIDATES(2); //

    private int mValue;

    Type(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

    public static Type fromString(@Nullable String sdpType) {
        if (null != sdpType) {
            switch (sdpType) {
                case "offer":
                    return OFFER;
                case "answer":
                    return ANSWER;
                default:
                    break;
            }
        }

        // Reached for null, for any string other than the two cases, and for candidates, so
        // callers must handle a null result.
        return null;
    }
}
