package com.calvofen.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.calvofen.android.media.utils.VideoCapturerProvider;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.docs.AnnotationService;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.network.endpoints.IRestApiScreenShare;
import com.calvofen.sdk.services.conference.promises.StartCustomScreensharePromise;
import com.calvofen.sdk.services.conference.promises.StartScreensharePromise;
import com.calvofen.sdk.services.conference.promises.StopScreenSharePromise;

/**
 * <p>
 * The Screen Share Service shares the screen of the device in the current conference: the user
 * first grants the capture (sendUserPermissionRequest), whose answer onActivityResult turns into
 * the share.
 * </p>
 */
@AnnotationService(
        service = AnnotationServiceType.ScreenShareService,
        order = 7,
        model_tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference", "Model"},
        tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference"},
        path = "screenshareservice",
        metaTitle = "Screen Share Service for Android SDK | Dolby.io",
        description = "The Screen Share Service allows the application to share the screen of the device in the conference.",
        file = "reference-android-screen-share"
)
public class ScreenShareService extends AbstractCalvofenService {

    // The activity's onActivityResult tells the capture answer apart by this code, so other
    // requests of that activity must not use 672.
    public static final int REQUEST_SCREEN_CAPTURE = 672;

    @NoDocumentation
    public ScreenShareService(@NonNull SdkEnvironmentHolder holder) {
        super(holder);
    }

    /**
     * Asks the user to let the screen be captured; the answer comes to the activity's
     * onActivityResult, to hand to {@link #onActivityResult(int, int, Intent)}.
     *
     * @return false before Lollipop, where the screen can not be captured
     */
    public boolean sendUserPermissionRequest(@NonNull Activity activity) {
        // Screen capture through MediaProjectionManager exists only from API level 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;

        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The system service can be missing, and then no request is sent.
        if (null == manager) return false;
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        return true;
    }

    /**
     * Starts the share when the answer is the user's grant of the capture.
     *
     * @return true when the result was the answer to the capture request
     */
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (REQUEST_SCREEN_CAPTURE != requestCode) return false;
        // The result is still reported as handled when the user refused or no data came back, but
        // no share is started.
        if (Activity.RESULT_OK != resultCode || null == data) return true;

        // The share takes the display size in pixels, for example 1080 by 1920 on a full HD
        // portrait screen.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The outcome is only logged, so the caller learns nothing of a failed start: true is
        // returned before the share has begun.
        startScreenShare(data, metrics.widthPixels, metrics.heightPixels)
                .then(started -> {
                    android.util.Log.d(ScreenShareService.class.getSimpleName(), "screen share started ? " + started);
                })
                .error(Throwable::printStackTrace);
        return true;
    }

    /**
     * Shares the screen, with the capture the user granted.
     */
    @NonNull
    public Promise<Boolean> startScreenShare(@NonNull Intent data, int width, int height) {
        ConferenceService conference = conference();
        return new StartScreensharePromise(conference, media(), getWebService(IRestApiScreenShare.class, conference),
                conference.getCurrentConference(), getEventBus(), data, width, height).createPromise();
    }

    /**
     * Shares the frames of the application's own capturer instead of the screen.
     */
    @NonNull
    public Promise<Boolean> startCustomScreenShare(@NonNull VideoCapturerProvider videoCapturerProvider) {
        ConferenceService conference = conference();
        return new StartCustomScreensharePromise(conference, media(), getWebService(IRestApiScreenShare.class, conference),
                conference.getCurrentConference(), getEventBus(), videoCapturerProvider).createPromise();
    }

    // Stops the share in the current conference; the services are looked up as in the starts.
    @NonNull
    public Promise<Boolean> stopScreenShare() {
        ConferenceService conference = conference();
        return new StopScreenSharePromise(conference, media(), getWebService(IRestApiScreenShare.class, conference),
                conference.getCurrentConference(), getEventBus()).createPromise();
    }

    // A missing conference service goes to throwInvalidServices before it could be returned.
    @NonNull
    private ConferenceService conference() {
        ConferenceService service = getSDKService(ConferenceService.class);
        if (null == service) throwInvalidServices();
        return service;
    }

    @NonNull
    private MediaDeviceService media() {
        MediaDeviceService service = getSDKService(MediaDeviceService.class);
        if (null == service) throwInvalidServices();
        return service;
    }
}
