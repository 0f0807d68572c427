/*
 * Extends MediaEngine and turns its asynchronous session-description and ICE callbacks into
 * pending operations that a caller can wait on. createAnswerForPeer registers an ANSWER operation
 * before asking the engine for an answer, and onSessionCreated later unlocks it with the produced
 * description. Discovered ICE candidates are forwarded to the stream listener and collected per
 * peer, and onIceGatheringComplete unlocks a CANDIDATES operation. The operation list and the
 * candidate store each have their own static lock, so every instance shares the same two monitors.
 */
package com.calvofen.sdk.media;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.SdpCandidate;
import com.calvofen.android.media.crypto.AbstractNativeMediaCryptoCallback;
import com.calvofen.android.media.errors.CreateAnswerError;
import com.calvofen.android.media.errors.CreatePeerConnectionError;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.errors.RemoteDescriptionError;
import com.calvofen.android.media.utils.VideoCapturerProvider;
import com.calvofen.sdk.media.peer.PendingPeerCallback;
import com.calvofen.sdk.media.peer.PendingPeerOperation;
import com.calvofen.sdk.media.peer.SdpCandidates;
import com.calvofen.sdk.media.peer.SdpDescription;
import com.calvofen.sdk.media.peer.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.webrtc.EglBase;
import org.webrtc.MediaCodecVideoHelperFactory;
import org.webrtc.PeerConnection;

public class MediaSDK
        extends MediaEngine {
    public static final String TAG = MediaSDK.class.getSimpleName();

    /**
     * Wait limit passed to every pending operation; the default is 5 * 1000 = 5000. Because it is
     * static, setDescriptionTimeout changes it for all instances, but only for waits that start
     * afterwards.
     */
    private static long DescriptionTimeout = 5 * 1000;
    private static final Object mOperationLock = new Object();
    private static final Object mCandidateLock = new Object();

    /**
     * Per-peer candidates gathered by the engine, guarded by mCandidateLock.
     */
    @NonNull
    private SdpCandidates            mPeerCandidates        = new SdpCandidates();
    /**
     * Operations awaiting a session description or the end of gathering, guarded by
     * mOperationLock.
     */
    @NonNull
    private List<PendingPeerOperation>   mPeerOperations = new ArrayList<>();

    public MediaSDK(@NonNull Context context, @NonNull String turnServer, @NonNull VideoCapturerProvider videoCapturerProvider,
                    @NonNull StreamListener streamListener,
                    boolean eglEncodingSupport, boolean eglDecodingSupport, boolean eglRemoteDecodingSupport,
                    @Nullable AbstractNativeMediaCryptoCallback mediaCryptoCallback)
            throws MediaEngineException {
        super(context, turnServer, videoCapturerProvider, streamListener, eglEncodingSupport, eglDecodingSupport, eglRemoteDecodingSupport, mediaCryptoCallback);

        // Any failure while listing codecs is swallowed, so the logging can never make
        // construction fail.
        try {
            Log.d(TAG, "MediaSDK: constructed an instance of Media with the following codecs available");
            ArrayList<MediaCodecInfo> codecList = MediaCodecVideoHelperFactory.getCodecs();
            // MediaCodecInfo became available at API 16 (Jelly Bean), so earlier releases skip the
            // listing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                for (MediaCodecInfo codecInfo : codecList) {
                    Log.d(TAG, "codec :: "
                            + codecInfo.getName()
                            + " encoder:="
                            + codecInfo.isEncoder()
                            + " types:="
                            + Arrays.toString(codecInfo.getSupportedTypes())
                    );
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Affects every instance, because the field is static.
     */
    public static void setDescriptionTimeout(long timeout){
        DescriptionTimeout = timeout;
    }

    /**
     * Writes the context shared through MediaEngine's static field; context() reads the same value
     * back.
     */
    public static void setContext(@NonNull Context context){
        MediaEngine.Context = context;
    }

    public static Context context() {
        return MediaEngine.Context;
    }

    /**
     * Republishes the new EglBase on the default EventBus, so subscribers can rebuild their
     * rendering with it.
     */
    @Override
    protected void onEglBaseRecreated(@NonNull EglBase newBase) {
        EventBus.getDefault().post(new EglBaseRefreshEvent(newBase));
    }

    /**
     * Create a peer connection, set descriptions and candidates then wait for an answer
     *
     * @param peerId                  Peer id
     * @param typeOfIncomingStream    Type of incoming stream
     * @param description             Session description
     * @param candidates              Candidates to set on the peer
     * @param isScreenShareConnection Whether the connection is a screen share one
     * @param callback                Callback where the answer will be returned to
     * @throws MediaEngineException
     */
    public void createAnswerForPeer(@NonNull String peerId, long typeOfIncomingStream, @NonNull SdpDescription description, @NonNull List<SdpCandidate> candidates, boolean isScreenShareConnection, @NonNull PendingPeerCallback callback) throws MediaEngineException {
        // A connection failure is rethrown as CreatePeerConnectionError before anything else is
        // set on the peer.
        createConnection(peerId, isScreenShareConnection);

        // setPeerDescription returns null on success, and any other string is its error text,
        // which is wrapped into RemoteDescriptionError.
        String result = setPeerDescription(peerId, typeOfIncomingStream, description.type, description.sdp);
        if (result != null)
            throw new RemoteDescriptionError(String.format("Unable set remote SDP for Peer: %s :: %s", peerId, result));

        checkMasterStream();

        // The candidates are added only after the remote description, since WebRTC accepts remote
        // ICE candidates only once a remote description exists.
        for (SdpCandidate candidate : candidates)
            setPeerCandidate(peerId, candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp);

        // The ANSWER operation is registered before createAnswer runs, so the session description
        // the engine reports back finds something to unlock. If an ANSWER is already pending for
        // this peer, createPeerOperation throws here and no answer is requested.
        WaitForSdpMessage(peerId, Type.ANSWER, callback);

        // Engine errors are rethrown as CreateAnswerError, with the peer id and the original
        // message.
        try {
            createAnswer(peerId, isScreenShareConnection);
        } catch (MediaEngineException e) {
            throw new CreateAnswerError(String.format("Unable to create answer for Peer: %s %s", peerId, e.getMessage()));
        }
    }

    /**
     * Does the same steps as createAnswerForPeer on an existing connection, but creates no
     * connection and waits for nothing.
     */
    @Deprecated
    public void addPeerFromAnswer(@NonNull String peerId, long typeOfIncomingStream, @NonNull SdpDescription description,
                                  @NonNull List<SdpCandidate> candidates)
            throws MediaEngineException {
        String result = setPeerDescription(peerId, typeOfIncomingStream, description.type, description.sdp);
        if (result != null)
            throw new RemoteDescriptionError(String.format("Unable set remote SDP for Peer: %s :: %s", peerId, result));

        checkMasterStream();

        for (SdpCandidate candidate : candidates)
            setPeerCandidate(peerId, candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp);
    }

    @Override
    public void onSessionCreated(@NonNull String peerId, @NonNull String type, @NonNull String description) {
        Log.d(TAG, String.format("Session description received for peer: %s with type: %s and SDP: %s", peerId, type, description));
        // Type.fromString yields null for an unrecognised type, and such a description is only
        // logged and dropped.
        Type internalType = Type.fromString(type);

        if (null != internalType) {
            unlockPeerOperation(internalType, peerId, new SdpDescription(type, description));
        }
        else Log.w(TAG, String.format("Session description received from an unknown type: %s", type));
    }

    @Override
    public void onIceCandidateDiscovered(@NonNull String peerId, @NonNull SdpCandidate[] candidates) {
        Log.d(TAG, String.format("ICE candidate discovered for peer: %s with id", peerId));

        // The listener is called outside mCandidateLock, and only the store update is
        // synchronised.
        streamListener.onIceCandidateDiscovered(peerId, candidates);

        synchronized (mCandidateLock) {
            for (SdpCandidate candidate : candidates)
                mPeerCandidates.add(peerId, candidate);
        }
    }

    @Override
    public void onIceGatheringComplete(@NonNull String peerId) {
        Log.d(TAG, String.format("ICE candidate gathering complete for peer: %s", peerId));

        // The collected list serves only the empty-gathering warning; it is not handed to the
        // unlocked operation.
        List<SdpCandidate> peerCandidates;
        synchronized (mCandidateLock) {
            peerCandidates = mPeerCandidates.candidates(peerId);
        }

        if (peerCandidates.isEmpty())
            Log.w(TAG, String.format("No ICE candidate gathered for peer: %s", peerId));

        // The unlock still runs when nothing was gathered, with a null description.
        unlockPeerOperation(Type.CANDIDATES, peerId, null);
    }

    /**
     * Swaps in a listener whose methods all do nothing, so later engine callbacks, such as
     * forwarded ICE candidates, reach no one.
     */
    public void unsetStreamListener(){
        streamListener = new StreamListener() {
            @Override
            public void onScreenStreamAdded(@NonNull String peerId, @NonNull MediaStream stream) {

            }

            @Override
            public void onStreamAdded(@NonNull String peerId, @NonNull MediaStream stream) {

            }

            @Override
            public void onStreamRemoved(@NonNull String peerId) {

            }

            @Override
            public void onScreenStreamRemoved(@NonNull String peerId) {

            }

            @Override
            public void onStreamUpdated(@NonNull String peerId, @NonNull MediaStream stream) {

            }

            @Override
            public void onIceCandidateDiscovered(String peerId, @NonNull SdpCandidate[] candidates) {

            }

            @Override
            public void onPeerConnectionStatusChanged(@NonNull String peerId, @NonNull PeerConnection.PeerConnectionState state) {

            }

            @Override
            public void onPeerConnectionError(@Nullable String peerId, @NonNull Throwable throwable) {

            }

            @Override
            public void onShutdown() {

            }

            @Override
            public void onDvcError(@NonNull String peerId, @NonNull String reason) {

            }
        };
    }

    /**
     * Rethrows any engine failure as CreatePeerConnectionError, adding the peer id to the message.
     */
    private void createConnection(String peerId, boolean isScreenShareConnection) throws MediaEngineException {
        try {
            createPeerConnection(peerId, isScreenShareConnection);
        } catch (MediaEngineException e) {
            throw new CreatePeerConnectionError(String.format("Unable to create connection with Peer: %s: %s", peerId, e.getMessage()));
        }
    }

    @NonNull
    private PendingPeerOperation createPeerOperation(@NonNull Type type, @NonNull String peerId) throws MediaEngineException {
        // The duplicate check below relies on PendingPeerOperation's equality.
        PendingPeerOperation operation = new PendingPeerOperation(type, peerId);

        synchronized (mOperationLock) {
            // Only one pending operation per type and peer is allowed; a duplicate throws. The
            // check and the add both run under mOperationLock.
            if (mPeerOperations.contains(operation))
                throw new MediaEngineException(String.format("An operation of type: %s is already pending for peer: %s", type.name(), peerId));

            mPeerOperations.add(operation);
        }

        return operation;
    }

    private void unlockPeerOperation(@NonNull Type type, @NonNull String peerId, @Nullable SdpDescription description) {
        Log.d(TAG, "unlockPeerOperation: " + type + " " + peerId + " " + description);

        boolean operationUnlocked = false;

        synchronized (mOperationLock) {
            // Each operation's tryUnlock decides whether it matches the type and peer, and at most
            // one operation is unlocked per call.
            for (PendingPeerOperation operation : mPeerOperations) {
                Log.d(TAG, "unlockPeerOperation: " + operation + " :: valid value ? " + (null == description));

                if (operation.tryUnlock(type, peerId, description)) {
                    // Breaking right after the removal is required, because continuing the
                    // for-each over the modified ArrayList would throw
                    // ConcurrentModificationException.
                    mPeerOperations.remove(operation);
                    operationUnlocked = true;
                    break;
                }
            }

            // A callback with no matching operation is only logged as a warning and then lost.
            if (!operationUnlocked)
                Log.w(TAG, String.format("No pending operation found for peer: %s with type: %s", peerId, type.name()));
        }
    }

    /**
     * Registration throws MediaEngineException if an operation of this type is already pending for
     * the peer.
     */
    private void WaitForSdpMessage(@NonNull String peerId, @NonNull Type type, @NonNull PendingPeerCallback callback) throws MediaEngineException {
        PendingPeerOperation operation = createPeerOperation(type, peerId);

        // The callback is attached before the wait starts, and the wait uses the
        // DescriptionTimeout value current at this moment.
        operation.setListener(callback);
        operation.waitOperation(DescriptionTimeout);
    }
}
