/*
 * Starts and stops recording of the current conference by building a start or stop promiseable.
 * Each promiseable is built from the ConferenceService, the MediaDeviceService, the recording REST
 * endpoint for that conference, the current conference information and the event bus. Both methods
 * first check the two services with isInProperServiceState and call throwInvalidServices when the
 * check fails, before any promise is made.
 */
package com.calvofen.sdk.services;

import android.support.annotation.NonNull;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.docs.AnnotationService;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.network.endpoints.IRestApiRecording;
import com.calvofen.sdk.services.conference.promises.StartRecordingPromiseable;
import com.calvofen.sdk.services.conference.promises.StopRecordingPromiseable;

/**
 * <p>
 * The Recording Service records the current conference on the server. Each change of the recording
 * is told by a RecordingStatusUpdatedEvent.
 * </p>
 */
@AnnotationService(
        service = AnnotationServiceType.RecordingService,
        order = 8,
        model_tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference", "Model"},
        tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference"},
        path = "recordingservice",
        metaTitle = "Recording Service for Android SDK | Dolby.io",
        description = "The Recording Service allows the application to record the conference.",
        file = "reference-android-recording"
)
public class RecordingService extends AbstractCalvofenService {

    @NoDocumentation
    public RecordingService(@NonNull SdkEnvironmentHolder holder) {
        super(holder);
    }

    /**
     * Starts recording the current conference.
     */
    @NonNull
    public Promise<Boolean> start() {
        // Both services are fetched fresh on each call and validated together before either is
        // used.
        ConferenceService conference = getSDKService(ConferenceService.class);
        MediaDeviceService media = getSDKService(MediaDeviceService.class);
        if (!isInProperServiceState(conference, media)) throwInvalidServices();

        // The REST endpoint is resolved against the ConferenceService. The current conference is
        // read at call time, so the request targets whichever conference is current when start is
        // called.
        return new StartRecordingPromiseable(conference, media, getWebService(IRestApiRecording.class, conference),
                conference.getCurrentConference(), getEventBus()).createPromise();
    }

    /**
     * Stops recording the current conference.
     */
    @NonNull
    public Promise<Boolean> stop() {
        ConferenceService conference = getSDKService(ConferenceService.class);
        MediaDeviceService media = getSDKService(MediaDeviceService.class);
        // Same check and inputs as start; only the promiseable differs.
        if (!isInProperServiceState(conference, media)) throwInvalidServices();

        return new StopRecordingPromiseable(conference, media, getWebService(IRestApiRecording.class, conference),
                conference.getCurrentConference(), getEventBus()).createPromise();
    }
}
