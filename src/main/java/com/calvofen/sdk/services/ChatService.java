/*
 * Relays chat messages for a conference in both directions. To send, sendMessage tags the caller's
 * message with the local participant, built from the session's identity by the conference
 * service's participant factory. It wraps both in an internal message typed "Chat_Message",
 * serializes it to JSON and hands it to the command service for the conference id. On receipt, the
 * constructor subscribes the service to the event bus. onEvent then maps each MessageReceived back
 * to an internal message, resolves its owner id to a participant and reposts it on the default
 * EventBus as a ChatMessageEvent.
 */
package com.calvofen.sdk.services;

import android.support.annotation.NonNull;

import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.events.sdk.MessageReceived;
import com.calvofen.sdk.factories.EventsFactory;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v2.ChatMessage;
import com.calvofen.sdk.services.chat.ChatMessageEvent;
import com.calvofen.sdk.services.chat.InternalChatMessage;
import com.calvofen.sdk.utils.Opt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Manage the sending of messages to conference participants.
 *
 */
public class ChatService extends AbstractCalvofenService {

    @NoDocumentation
    public ChatService(@NonNull SdkEnvironmentHolder sdkEnvironmentHolder) {
        super(sdkEnvironmentHolder);
        registerEventBus();
    }

    @Subscribe
    public void onEvent(MessageReceived event) {
        final InternalChatMessage model = EventsFactory.mapping(event.message, InternalChatMessage.class);
        final ConferenceService service = CalvofenSDK.conference();
        // If the payload cannot be mapped or no conference service exists, the incoming message is
        // dropped without any event.
        if (null != service && null != model) {
            final Participant participant = service.findParticipantById(model.ownerId);
            EventBus.getDefault().post(new ChatMessageEvent(participant, new ChatMessage(model)));
        }
    }

    /**
     * Send a message to all participants in a conference.
     *
     * @param conference the conference used as the destination point
     * @param message    the message to send
     * @return boolean if the message was sent or not to the network
     */
    @NonNull
    public Promise<Boolean> sendMessage(@NonNull final Conference conference, @NonNull final ChatMessage message) {
        final SessionService sessionService = Opt.of(getSDKService(SessionService.class)).orNull();
        final CommandService commandService = Opt.of(getSDKService(CommandService.class)).orNull();

        if (null != sessionService && null != commandService) {
            final String userId = sessionService.getParticipantId();
            final ParticipantInfo info = sessionService.getParticipantInfo();
            // Any missing link in this chain yields a null participant, and the message is still
            // sent with that owner.
            final Participant participant = Opt.of(getSDKService(ConferenceService.class))
                    .then(ConferenceService::getParticipantFactory)
                    .then(factory -> factory.createParticipant(userId, info))
                    .orNull();

            InternalChatMessage chatMessage = new InternalChatMessage("Chat_Message", participant, message);
            String output = EventsFactory.getJson(chatMessage);
            // A null serialization result rejects the promise instead of sending.
            if (null != output) {
                return commandService.send(conference.getId(), output);
            }
            return Promise.reject(new IllegalStateException("Invalid results"));
        }

        // Reached when either the session or the command service is unavailable.
        return Promise.reject(new IllegalStateException("The sdk is not initialized"));
    }
}
