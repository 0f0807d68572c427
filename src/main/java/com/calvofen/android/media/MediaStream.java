package com.calvofen.android.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.android.media.stream.MediaStreamType;

/**
 * A stream of a peer, as handed by the media engine from its native stream handle. The label is
 * read once from the native stream; with the peer id it names the stream when a renderer is
 * attached to it.
 */
public class MediaStream {

    @NonNull
    private final String peerId;

    private final long nativeStream;

    @Nullable
    private final String label;

    @NonNull
    private final MediaStreamType type;

    public MediaStream(@NonNull String peerId, long nativeStream) {
        // Without a type, the stream counts as a camera stream.
        this(peerId, nativeStream, MediaStreamType.Camera);
    }

    public MediaStream(@NonNull String peerId, long nativeStream, @NonNull MediaStreamType type) {
        this.peerId = peerId;
        this.nativeStream = nativeStream;
        this.type = type;
        // A zero handle has no native stream to read, so the label stays null and equals then
        // tells such streams apart by peer and type only.
        this.label = 0 != nativeStream ? GetLabel(nativeStream) : null;
    }

    @NonNull
    public String peerId() {
        return peerId;
    }

    @Nullable
    public String label() {
        return label;
    }

    @NonNull
    public MediaStreamType getType() {
        return type;
    }

    /**
     * Two streams are the same when they belong to the same peer, carry the same label and are of
     * the same type.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaStream)) return false;
        MediaStream other = (MediaStream) o;
        // Labels compare null-safely: two unlabelled streams of the same peer and type are equal.
        return peerId.equals(other.peerId)
                && (null == label ? null == other.label : label.equals(other.label))
                && type == other.type;
    }

    @Override
    public int hashCode() {
        int result = peerId.hashCode();
        // Uses the same fields as equals, with 0 for a missing label, so equal streams hash alike.
        result = 31 * result + (null != label ? label.hashCode() : 0);
        result = 31 * result + type.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "MediaStream{" + peerId + ", " + label + ", " + type + "}";
    }

    private static native String GetLabel(long nativeStream);
}
