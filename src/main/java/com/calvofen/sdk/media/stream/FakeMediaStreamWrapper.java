package com.calvofen.sdk.media.stream;

import android.support.annotation.NonNull;

import com.calvofen.sdk.models.Participant;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Remembers, for one conference, the participants whose audio was stopped locally: their stream
 * stays in place, only their sound is off.
 */
public class FakeMediaStreamWrapper {

    /**
     * A set, so stopping a participant twice leaves one entry; copy-on-write lets threads read and
     * write it without a lock.
     */
    @NonNull
    private final Set<String> stoppedAudio = new CopyOnWriteArraySet<>();

    public void onParticipantUpdatedStoppedAudio(@NonNull Participant participant, boolean stopped) {
        String id = participant.getId();
        // A participant without id cannot be tracked, and isAudioStopped stays false for it.
        if (null == id) return;

        if (stopped) stoppedAudio.add(id);
        else stoppedAudio.remove(id);
    }

    public boolean isAudioStopped(@NonNull Participant participant) {
        return null != participant.getId() && stoppedAudio.contains(participant.getId());
    }

    public void clear() {
        stoppedAudio.clear();
    }
}
