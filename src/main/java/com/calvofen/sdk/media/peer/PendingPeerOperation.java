/*
 * Waits for a session description of one Type from one peer. tryUnlock compares an incoming
 * description with the awaited type and peer, stores it, wraps it in an SdpMessage and forwards it
 * to the listener. waitOperation schedules a delayed check on the main thread that sends null to
 * the listener if nothing has been stored by then. Equality and hashing use only the type and the
 * peer, so operations can be matched by those two values.
 */
package com.calvofen.sdk.media.peer;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.android.media.errors.MediaEngineException;

import java.util.Collections;

public class PendingPeerOperation
        implements PendingPeerCallback {

    private static String TAG = "PendingPeerOperation";
    private Type mType;
    private String mPeer;
    private SdpDescription mValue;

    @Nullable
    private PendingPeerCallback mListener;

    /**
     * Bound to the main looper, so the timeout check runs on the main thread whichever thread
     * calls waitOperation.
     */
    final private Handler handle = new Handler(Looper.getMainLooper());

    public PendingPeerOperation(Type type, String peerId) {
        mType = type;
        mPeer = peerId;
    }

    public void waitOperation(final long timeout) throws MediaEngineException {
        Log.d(TAG, "waitOperation: " + Looper.myLooper());

        // The scheduled check is not removed after an unlock; it does nothing once a non-null
        // value is stored. An unlock with a null description leaves mValue null, so the listener
        // later gets a second null.
        handle.postDelayed(() -> {
            if (null != mListener) {
                if (null == mValue) {
                    onMessage(null);

                    Log.d(TAG, String.format(mType.name(), mPeer));
                }
            }
        }, timeout);
    }

    public boolean tryUnlock(@NonNull Type type, @NonNull String peerId //
            , @Nullable SdpDescription sdpDescription) {
        Log.d(TAG, "tryUnlock: " + Looper.myLooper());

        Log.d(TAG, "tryUnlock: " + type + " " + peerId + " " + (null != sdpDescription ? sdpDescription.type + " " + sdpDescription.sdp : null));
        // Matches only on both type and peer, and mPeer must be non-null to reach equals. A
        // mismatch returns false and leaves the state unchanged.
        if (mType == type && mPeer.equals(peerId)) {
            mValue = sdpDescription;

            // The description is wrapped with an empty list of strings.
            SdpMessage sdpMessage = new SdpMessage(sdpDescription, Collections.<String>emptyList());

            Log.d(TAG, "unlocked: " + type + " " + peerId + " " + (null != sdpDescription ? sdpDescription.type + " " + sdpDescription.sdp : null));
            onMessage(sdpMessage);
            return true;
        }
        return false;
    }

    public void setListener(@NonNull PendingPeerCallback listener) {
        mListener = listener;
    }

    private boolean equals(PendingPeerOperation other) {
        if (other == this) return true;
        Log.d(TAG, "equals: " + other.mPeer + " " + mPeer + " " + mType + " " + other.mType);
        // Two null peers count as equal, so this agrees with hashCode, which uses 0 for a null
        // peer.
        return mType == other.mType//
                && (null == mPeer ? null == other.mPeer : mPeer.equals(other.mPeer));//
    }

    @Override
    public boolean equals(Object obj) {
        Log.d(TAG, "equals: " + obj);
        if (null == obj) return false;
        if (!(obj instanceof PendingPeerOperation)) return false;
        return equals((PendingPeerOperation) obj);
    }

    @Override
    public int hashCode() {
        // Worked example: OFFER has value 0, so the hash is just the peer's hash; ANSWER gives 397
        // XOR the peer's hash.
        int result = mType.value() * 397;
        result = result ^ (null != mPeer ? mPeer.hashCode() : 0);
        return result;
    }

    @Override
    public void onMessage(@Nullable SdpMessage message) {
        if (null != message) {
            Log.d(TAG, "onMessage: " + (null != message.getDescription() ? message.getDescription().type : null) + " " + message.getDescription());
        } else {
            Log.d(TAG, "onMessage: null");
        }
        // With no listener set, the message is only logged.
        if (null != mListener) {
            mListener.onMessage(message);
        }
    }
}
