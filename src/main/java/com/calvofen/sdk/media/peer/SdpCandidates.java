package com.calvofen.sdk.media.peer;

import android.support.annotation.NonNull;

import com.calvofen.android.media.SdpCandidate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The ICE candidates gathered so far, per peer.
 */
public class SdpCandidates {

    /**
     * Candidates are kept per peer id in arrival order; a duplicate candidate is stored again.
     */
    @NonNull
    private final HashMap<String, List<SdpCandidate>> candidates = new HashMap<>();

    public void add(@NonNull String peerId, @NonNull SdpCandidate candidate) {
        List<SdpCandidate> list = candidates.get(peerId);
        // The first candidate for a peer creates its list.
        if (null == list) {
            list = new ArrayList<>();
            candidates.put(peerId, list);
        }
        list.add(candidate);
    }

    /**
     * A copy of the candidates of the peer, empty when none was gathered.
     */
    @NonNull
    public List<SdpCandidate> candidates(@NonNull String peerId) {
        List<SdpCandidate> list = candidates.get(peerId);
        // The caller gets its own list, so editing it never changes what is stored.
        return null != list ? new ArrayList<>(list) : new ArrayList<>();
    }
}
