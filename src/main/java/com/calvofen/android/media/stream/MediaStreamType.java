package com.calvofen.android.media.stream;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;

/**
 * MediaStreamType is the type of MediaStream that can convey the media
 */
@AnnotationModel(
        service = AnnotationServiceType.MediaDeviceService,
        metaTitle = "Media Stream Type for Android | SDK and API | Dolby.io",
        description = "Learn more about the Dolby.io Interactivity API Media Stream Type model that gathers types of media streams.")
public enum  MediaStreamType {
    /**
     * Stream data sent from the camera
     */
    Camera,
    /**
     * Stream data sent from the screen share
     */
    ScreenShare,

    /**
     * Extra slots beside Camera and ScreenShare; ordinals shift if entries are reordered or
     * inserted.
     */
    Custom1,
    Custom2,
    Custom3,
    Custom4,
    Custom5,
    Custom6,
    Custom7,
    Custom8,
    ;

}
