package com.calvofen.sdk.services.presentation.video;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.services.presentation.PresentationState;

/**
 * A video presented in the conference: its key, its url, where it stands and the position of the
 * last seek, pause or play.
 */
public class VideoPresentation {
    /* key of the presentation */
    @NonNull
    public final String key;

    @NonNull
    public String url;

    /**
     * The constructor leaves this null until a state is set.
     */
    @Nullable
    public PresentationState state;

    public long lastSeekTimestamp;

    public VideoPresentation(@NonNull String key, @NonNull String url) {
        this.key = key;
        this.url = url;
    }

    /**
     * This builds a new object rather than calling super.clone. Fields changed on this object
     * afterwards do not reach the copy.
     */
    @Override
    public VideoPresentation clone() {
        VideoPresentation videoPresentation = new VideoPresentation(this.key, this.url);
        videoPresentation.state = state;
        videoPresentation.lastSeekTimestamp = lastSeekTimestamp;
        return videoPresentation;
    }
}
