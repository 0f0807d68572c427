package com.calvofen.sdk.services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.sdk.docs.AnnotationService;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.media.camera.CameraCapturerProvider;
import com.calvofen.sdk.media.camera.CameraContext;
import com.calvofen.sdk.media.camera.CameraEnumeratorPreLollipopWrapper;

/**
 * <p>
 * The Media Device Service holds the media engine of the current conference and the cameras of the
 * device.
 * </p>
 */
@AnnotationService(
        service = AnnotationServiceType.MediaDeviceService,
        order = 3,
        model_tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference", "Model"},
        tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference"},
        path = "mediadeviceservice",
        metaTitle = "Media Device Service for Android SDK | Dolby.io",
        description = "The Media Device Service allows the application to manage the media devices of the conference: the cameras and the media engine.",
        file = "reference-android-media-device"
)
public class MediaDeviceService extends AbstractCalvofenService {
    private static final String TAG = MediaDeviceService.class.getSimpleName();

    /**
     * The engine of the running conference; null out of a conference.
     */
    @Nullable
    private MediaSDK media;

    // Both are made on first use: they enumerate the cameras of the device.
    @Nullable
    private CameraContext cameraContext;
    @Nullable
    private CameraCapturerProvider cameraCapturerProvider;

    @NoDocumentation
    public MediaDeviceService(@NonNull SdkEnvironmentHolder holder) {
        super(holder);
    }

    @Nullable
    public MediaSDK getMedia() {
        return media;
    }

    public boolean hasMedia() {
        return null != media;
    }

    /**
     * The cameras of the device and the one video starts with.
     */
    @NonNull
    public synchronized CameraContext getCameraContext() {
        // This is synchronized, so concurrent first calls create only one wrapper.
        if (null == cameraContext) cameraContext = new CameraEnumeratorPreLollipopWrapper(context);
        return cameraContext;
    }

    /**
     * The capturer provider of the camera streams; screen shares have their own capturers, so any
     * other type gives null.
     */
    @Nullable
    public synchronized CameraCapturerProvider getVideoCapturerProvider(@NonNull MediaStreamType type) {
        // Only Camera gets a provider. Every other type returns null before anything is created.
        if (!MediaStreamType.Camera.equals(type)) return null;
        // The same provider instance is reused by every engine, and releaseMedia clears it.
        if (null == cameraCapturerProvider) cameraCapturerProvider = new CameraCapturerProvider(context);
        return cameraCapturerProvider;
    }

    /**
     * Creates the engine for a conference, reaching the given media server; a previous engine is
     * released first.
     */
    @NonNull
    @NoDocumentation
    synchronized MediaSDK createMedia(@NonNull String apiUrl, @NonNull MediaEngine.StreamListener listener) throws MediaEngineException {
        // Any running engine is released first, so at most one is held at a time.
        releaseMedia();

        // The static context is set before the engine is built.
        MediaSDK.setContext(context);
        // The engine gets the shared camera provider, the same one getVideoCapturerProvider
        // returns.
        media = new MediaSDK(context, apiUrl, getVideoCapturerProvider(MediaStreamType.Camera), listener,
                false, false, false, null);
        return media;
    }

    /**
     * Stops the engine and forgets it; nothing happens without one.
     */
    @NoDocumentation
    synchronized void releaseMedia() {
        // The field is cleared before stopping. hasMedia and getMedia report no engine at once,
        // while stop may still be running, and a second call returns immediately.
        MediaSDK current = media;
        media = null;
        if (null == current) return;

        // The listener is detached first, so the stopping engine's stream callbacks no longer
        // reach it.
        current.unsetStreamListener();
        current.stop()
                .then(stopped -> {
                    Log.d(TAG, "media stopped ? " + stopped);
                })
                .error(Throwable::printStackTrace);
        // The provider is cleared, not dropped, so the next createMedia reuses it.
        if (null != cameraCapturerProvider) cameraCapturerProvider.clear();
    }
}
