package com.calvofen.sdk.services;

import android.support.annotation.NonNull;

import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.docs.AnnotationService;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.network.endpoints.IRestApiMessaging;
import com.calvofen.sdk.services.conference.promises.SendBroadcastMessagePromise;

/**
 *
 * Manage sending of messages to conference participants.
 *
 */
@AnnotationService(
        description = "CommandService allows the application to send textual ChatMessage messages to all clients and redistributes them across the EventBus.",
        file = "reference-android-command",
        metaTitle = "Command Service for Android | Video SDK | Dolby.io",
        model_tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference", "Model"},
        order = 4,
        path = "commandservice",
        service = AnnotationServiceType.CommandService,
        tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference"}
)
public class CommandService extends AbstractCalvofenService {

    // Registration is left to the base class; this service has no state of its own.
    @NoDocumentation
    public CommandService(@NonNull SdkEnvironmentHolder sdkEnvironmentHolder) {
        super(sdkEnvironmentHolder);
    }

    /**
     * Send a text message to all conference participants.
     * The format of the message is defined by the application.
     * Usage: CalvofenSDK.command().send( ... )
     *
     * @param conferenceId The id of the conference used as the target for the message.
     * @param message The message.
     * @return Promise<Boolean> Resolved with whether the message was sent.
     */
    @NonNull
    public Promise<Boolean> send(@NonNull final String conferenceId,
            @NonNull final String message) {
        // Every collaborator is read from the SDK singletons at call time, and the conference
        // information is looked up by the given id. The message string is forwarded unchanged, so
        // the caller owns its format and the receivers must parse it.
        return new SendBroadcastMessagePromise(CalvofenSDK.conference(),
                CalvofenSDK.mediaDevice(),
                getWebService(IRestApiMessaging.class),
                CalvofenSDK.conference().getConferenceInformation(conferenceId),
                getEventBus(),
                conferenceId,
                message).createPromise();
    }
}
