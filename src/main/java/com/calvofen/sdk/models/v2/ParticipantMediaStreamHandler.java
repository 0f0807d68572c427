/*
 * Queries and edits a participant's media streams by type or by stream, working on the list
 * returned by participant.streams() on every call rather than keeping its own. Lookups scan in
 * list order and stop at the first stream whose type matches, so only the earliest stream of a
 * type is seen or removed. Mutating methods return the participant or whether something was
 * removed.
 */
package com.calvofen.sdk.models.v2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.models.Participant;

import java.util.List;

@AnnotationModel(description = "The Participant Media Stream Handler checks media stream type, gets first streams, inserts or updates them, and removes the specific stream or all streams.", metaTitle = "Participant Media Stream Handler | Android | Dolby.io", service = AnnotationServiceType.SessionService)
public class ParticipantMediaStreamHandler {

    private Participant participant;

    @NoDocumentation
    public ParticipantMediaStreamHandler(@NonNull Participant participant) {
        this.participant = participant;
    }

    public boolean has(@NonNull MediaStreamType mediaStreamType) {
        for (MediaStream stream : participant.streams()) {
            if (mediaStreamType.equals(stream.getType()))
                return true;
        }

        return false;
    }

    /**
     * Returns null when no stream has the type; a stream whose getType() is null never matches.
     */
    @Nullable
    public MediaStream getFirst(@NonNull MediaStreamType mediaStreamType) {
        for (MediaStream stream : participant.streams()) {
            if (mediaStreamType.equals(stream.getType()))
                return stream;
        }

        return null;
    }

    @NonNull
    public Participant insertOrUpdate(@NonNull MediaStream stream) {
        List<MediaStream> streams = participant.streams();
        boolean alreadyContains = false;
        for (MediaStream mediaStream : streams) {
            if (mediaStream.equals(stream)) {
                alreadyContains = true;
                break;
            }
        }

        if (!alreadyContains) {
            streams.add(stream);
        } else {
            // move the existing stream to the end of the list
            streams.remove(stream);
            streams.add(stream);
        }

        return participant;
    }

    @NonNull
    public Participant removeAllStreams() {
        participant.streams().clear();
        return participant;
    }

    @NonNull
    public boolean remove(@NonNull MediaStream mediaStream) {
        return participant.streams().remove(mediaStream);
    }

    @NonNull
    public boolean remove(@NonNull MediaStreamType type) {
        List<MediaStream> streams = participant.streams();
        MediaStream selectedStream = null;
        for (MediaStream mediaStream : streams) {
            if (type.equals(mediaStream.getType())) {
                selectedStream = mediaStream;
                break;
            }
        }

        if (null != selectedStream) {
            streams.remove(selectedStream);
            return true;
        }

        return false;
    }
}
