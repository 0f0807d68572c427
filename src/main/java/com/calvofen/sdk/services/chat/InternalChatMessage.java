/*
 * Flattens a chat message and its optional sender into plain string and date fields for JSON
 * mapping. Content, type text and date come from the message, and the owner id, avatar and name
 * come from the participant when it is present.
 */
package com.calvofen.sdk.services.chat;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v2.ChatMessage;

import java.util.Date;

/**
 * Unknown JSON properties are skipped during deserialization instead of making it fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InternalChatMessage {
    public String type;
    public String content;
    public Date time;
    public String title;
    public String ownerId;
    public String avatarUrl;
    public String name;

    private InternalChatMessage() {
    }

    public InternalChatMessage(String title, @Nullable Participant participant, @NonNull ChatMessage message) {
        this.title = title;
        content = message.content;
        // Stores the type as its text form, so message.type must be non-null here.
        type = message.type.text();
        time = message.date;

        // With no participant, all three sender fields stay null. With a participant but no info,
        // only ownerId is filled.
        if (null != participant) {
            ownerId = participant.getId();
            ParticipantInfo info = participant.getInfo();
            if (null != info) {
                avatarUrl = info.getAvatarUrl();
                name = info.getName();
            } else {
                avatarUrl = null;
                name = null;
            }
        } else {
            ownerId = null;
            avatarUrl = null;
            name = null;
        }
    }
}
