/*
 * Holds a chat message's send date, text content and type, either given directly or converted from
 * an InternalChatMessage.
 */
package com.calvofen.sdk.models.v2;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.services.chat.InternalChatMessage;

import java.util.Date;

@AnnotationModel(description = "The Dolby.io ChatMessage constructor enables sending messages. It contains the content of the message sent via chat, send date, and message type.", metaTitle = "Chat Message API for Android | SDK | Dolby.io", service = AnnotationServiceType.CommandService)
@NoDocumentation
public class ChatMessage {

    public Date date;
    public String content;
    public ChatMessageType type;

    private ChatMessage() {
    }

    /**
     * Stores the given references as they are, without copying the Date.
     */
    public ChatMessage(@NonNull Date date, @NonNull String content, @NonNull ChatMessageType type) {
        this.date = date;
        this.content = content;
        this.type = type;
    }

    @NoDocumentation
    public ChatMessage(@NonNull InternalChatMessage message) {
        date = message.time;
        content = message.content;
        type = ChatMessageType.fromString(message.type);
    }
}
