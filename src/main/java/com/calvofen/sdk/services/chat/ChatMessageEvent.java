/*
 * Carries one chat message and the participant who sent it, as an event of the command service.
 * The sender may be absent but the message is required. The no-argument constructor leaves both
 * fields unset, to be assigned later.
 */
package com.calvofen.sdk.services.chat;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v2.ChatMessage;

@AnnotationEvent(service = AnnotationServiceType.CommandService)
public class ChatMessageEvent {

    @Nullable
    public Participant participant;

    @NonNull
    public ChatMessage message;

    @NoDocumentation
    public ChatMessageEvent() {
    }

    @NoDocumentation
    public ChatMessageEvent(@Nullable Participant participant, @NonNull ChatMessage message) {
        this.participant = participant;
        this.message = message;
    }
}
