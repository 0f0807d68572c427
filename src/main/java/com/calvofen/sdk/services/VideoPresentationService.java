/*
 * Shares a hosted video in the current conference and controls its playback for all participants
 * through REST calls. Each control method hands its solver, that action's solver list and the
 * request to the inherited consumeInternalCall. The matching server event reaches an
 * onInternalServiceEvent overload, which updates the tracked presentation, reposts the event on
 * the bus and passes the same list to tryUnlock. The inherited presentations collection gains an
 * entry on each start event and loses it on stop.
 */
package com.calvofen.sdk.services;

import android.support.annotation.NonNull;

import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;
import com.calvofen.sdk.docs.AnnotationService;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.json.VideoPresentationPaused;
import com.calvofen.sdk.json.VideoPresentationPlay;
import com.calvofen.sdk.json.VideoPresentationSeek;
import com.calvofen.sdk.json.VideoPresentationStarted;
import com.calvofen.sdk.json.VideoPresentationStopped;
import com.calvofen.sdk.network.endpoints.IRestApiVideoPresentation;
import com.calvofen.sdk.services.abstracts.AbstractPresentationService;
import com.calvofen.sdk.services.presentation.PresentationState;
import com.calvofen.sdk.services.presentation.video.VideoPresentation;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

@AnnotationService(description = "The Video Presentation Service allows an application to share a hosted video file with the participants, and synchronously control the playback for all participants.",
        file = "reference-android-video-presentation",
        metaTitle = "Video Presentation Service SDK for Android | Dolby.io",
        order = 6,
        path = "videopresentationservice",
        tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference"},
        model_tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference", "Model"},
        service = AnnotationServiceType.VideoPresentationService)
public class VideoPresentationService extends AbstractPresentationService<VideoPresentation, IRestApiVideoPresentation> {
    // One solver list per action, so each server event is matched only with the requests of its
    // own kind; all five are non-null after construction.
    private List<Solver<VideoPresentation>> mCachePausedSolvers;
    private List<Solver<VideoPresentation>> mCacheStartedSolvers = new ArrayList<>();
    private List<Solver<VideoPresentation>> mCacheStoppedSolvers = new ArrayList<>();
    private List<Solver<VideoPresentation>> mCachePlaySolvers;
    private List<Solver<VideoPresentation>> mCacheSeekSolvers;

    @NoDocumentation
    public VideoPresentationService(@NonNull SdkEnvironmentHolder holder) {
        super(holder);
        mCachePausedSolvers = new ArrayList<>();
        mCachePlaySolvers = new ArrayList<>();
        mCacheSeekSolvers = new ArrayList<>();
        registerEventBus();
    }

    @Nullable
    @Override
    protected IRestApiVideoPresentation service() {
        return getWebService(IRestApiVideoPresentation.class);
    }

    @NoDocumentation
    void onInternalServiceEvent(VideoPresentationStarted started) {
        // Reuses the tracked presentation for this key or builds a new one, which is tracked only
        // from here on.
        VideoPresentation presentation = getPresentationInformation(started.key);
        presentation.url = started.url;
        presentations.add(presentation);

        presentation.state = PresentationState.STARTED;
        // The event's timestamp becomes the playback position later events update.
        presentation.lastSeekTimestamp = started.timestamp;
        VideoPresentationService.this.getEventBus().post(started);
        tryUnlock(presentation, mCacheStartedSolvers);
    }

    @NoDocumentation
    void onInternalServiceEvent(VideoPresentationStopped stopped) {
        // An unknown key yields a fresh object, so removing it leaves the tracked presentations
        // unchanged.
        VideoPresentation presentation = getPresentationInformation(stopped.key);
        presentation.state = PresentationState.STOP;
        presentations.remove(presentation);

        VideoPresentationService.this.getEventBus().post(stopped);
        tryUnlock(presentation, mCacheStoppedSolvers);
    }

    @NoDocumentation
    void onInternalServiceEvent(VideoPresentationPaused paused) {
        VideoPresentation presentation = getPresentationInformation(paused.key);
        presentation.state = PresentationState.PAUSED;
        presentation.lastSeekTimestamp = paused.timestamp;

        VideoPresentationService.this.getEventBus().post(paused);
        tryUnlock(presentation, mCachePausedSolvers);
    }

    @NoDocumentation
    void onInternalServiceEvent(VideoPresentationPlay play) {
        VideoPresentation presentation = getPresentationInformation(play.key);
        presentation.state = PresentationState.PLAY;
        presentation.lastSeekTimestamp = play.timestamp;

        VideoPresentationService.this.getEventBus().post(play);
        tryUnlock(presentation, mCachePlaySolvers);
    }

    @NoDocumentation
    void onInternalServiceEvent(VideoPresentationSeek seek) {
        VideoPresentation presentation = getPresentationInformation(seek.key);
        presentation.state = PresentationState.SEEK;
        presentation.lastSeekTimestamp = seek.timestamp;

        VideoPresentationService.this.getEventBus().post(seek);
        tryUnlock(presentation, mCacheSeekSolvers);
    }

    @NonNull
    public Promise<VideoPresentation> start(@NonNull final String url) {
        return createPromise((presentation, solver) -> {
            // The URL is wrapped in the request body sent to the start endpoint.
            IRestApiVideoPresentation.VideoPresentationUrl urlPresentation = new IRestApiVideoPresentation.VideoPresentationUrl(url);
            consumeInternalCall(solver, mCacheStartedSolvers, internalCall(presentation.startVideoPresentation(getConferenceId(), urlPresentation)));
        });
    }

    @NonNull
    public Promise<VideoPresentation> stop() {
        return createPromise((presentation, solver) -> consumeInternalCall(solver, mCacheStoppedSolvers, internalCall(presentation.stopVideoPresentation(getConferenceId()))));
    }

    @NonNull
    public Promise<VideoPresentation> play() {
        return createPromise((presentation, solver) -> consumeInternalCall(solver, mCachePlaySolvers, internalCall(presentation.playVideoPresentation(getConferenceId()))));
    }

    @NonNull
    public Promise<VideoPresentation> pause(long timestamp) {
        return createPromise((presentation, solver) -> {
            // The pause position goes in the same seek body type used by seek.
            IRestApiVideoPresentation.VideoPresentationSeek seek = new IRestApiVideoPresentation.VideoPresentationSeek(timestamp);
            consumeInternalCall(solver, mCachePausedSolvers, internalCall(presentation.pauseVideoPresentation(getConferenceId(), seek)));
        });
    }

    @NonNull
    public Promise<VideoPresentation> seek(long timestamp) {
        return createPromise((presentation, solver) -> {
            IRestApiVideoPresentation.VideoPresentationSeek seek = new IRestApiVideoPresentation.VideoPresentationSeek(timestamp);
            consumeInternalCall(solver, mCacheSeekSolvers, internalCall(presentation.seekVideoPresentation(getConferenceId(), seek)));
        });
    }

    // Returns a clone of the first presentation not marked STOP, so callers cannot change the
    // tracked object; null when none is active.
    @Nullable
    public VideoPresentation getCurrentPresentation() {
        for (VideoPresentation presentation : presentations) {
            if (!PresentationState.STOP.equals(presentation.state)) {
                return presentation.clone();
            }
        }
        return null;
    }

    @NonNull
    private VideoPresentation getPresentationInformation(@NonNull String key) {
        for (VideoPresentation presentation : presentations) {
            if (key.equals(presentation.key)) {
                return presentation;
            }
        }
        return new VideoPresentation(key, "");
    }
}
