/*
 * Decodes an invitation payload typed "InvitationReceivedEvent" and resolves who sent it from two
 * sources: flat top-level fields and a nested inviter object. Both getters take top-level values
 * first and fall back to the inviter only for values still empty, so payloads of either shape give
 * one answer. Several fields are renamed from their JSON keys, such as confAlias, confToken and
 * conferenceInfo.
 */
package com.calvofen.sdk.events.websocket;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.v1.Conference;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;
import com.calvofen.sdk.utils.Opt;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("InvitationReceivedEvent")
@FromWebsocket
@InternalEvent
public class InternalInvitationReceivedEvent extends Event {

    @JsonProperty("confAlias")
    @Nullable
    public String conferenceAlias;

    @JsonProperty("confToken")
    @Nullable
    public String conference_token;

    public String conferenceId;

    @JsonProperty("conferenceInfo")
    @Nullable
    public Conference conference;

    @JsonProperty("externalName")
    @Nullable
    public String externalName;

    @JsonProperty("externalId")
    @Nullable
    public String externalId;

    @JsonProperty("participantId")
    @Nullable
    public String participantId;

    @JsonProperty("userId")
    @Nullable
    public String userId;

    @JsonProperty("externalAvatarUrl")
    public String externalAvatarUrl;

    @Nullable
    public ParticipantInviter inviter;

    @Nullable
    public String getInviterId() {
        // Combines participantId and userId through Opt, then uses the inviter's id only when an
        // inviter exists and that result is empty. An empty final result becomes null, so callers
        // never receive an empty string.
        String participantId = Opt.of(this.participantId).or(this.userId);
        if (null != this.inviter && TextUtils.isEmpty(participantId)) {
            participantId = Opt.of(this.inviter.participantId).orNull();
        }

        return TextUtils.isEmpty(participantId) ? null : participantId;
    }

    @Nullable
    public ParticipantInfo getInviterParticipantInfo() {
        // Starts from the top-level external fields; each one still empty is filled from the
        // inviter, and the name chains through Opt from externalName to nickName to an empty
        // string.
        String id = Opt.of(externalId).orNull();
        String avatar = Opt.of(externalAvatarUrl).orNull();
        String name = Opt.of(externalName).orNull();

        if (null != inviter) {
            if (TextUtils.isEmpty(id)) {
                id = Opt.of(inviter.externalId).orNull();
            }

            if (TextUtils.isEmpty(name)) {
                name = Opt.of(inviter.externalName).or(Opt.of(inviter.nickName).or(""));
            }

            if (TextUtils.isEmpty(avatar)) {
                avatar = Opt.of(inviter.externalAvatarUrl).orNull();
            }
        }

        // Tests for null, not emptiness: an inviter whose name chain ends in the empty-string
        // default gives a ParticipantInfo rather than null.
        if (null == id && null == name && null == avatar)
            return null;

        // Turns any remaining null or empty value into "" so ParticipantInfo gets only non-null
        // strings, passed in the order name, id, avatar.
        if (TextUtils.isEmpty(id))
            id = "";
        if (TextUtils.isEmpty(name))
            name = "";
        if (TextUtils.isEmpty(avatar))
            avatar = "";

        return new ParticipantInfo(name, id, avatar);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public class ParticipantInviter {
        public ParticipantInviter() {
        }

        /**
         * Copies externalName into nickName too, so both name sources used by the name fallback
         * agree.
         */
        public ParticipantInviter(String participantId, String externalId, String externalAvatarUrl, String externalName) {
            this();
            this.participantId = participantId;
            this.externalId = externalId;
            this.externalAvatarUrl = externalAvatarUrl;
            this.externalName = externalName;
            this.nickName = externalName;
        }

        @Nullable
        @JsonProperty("userId")
        public String participantId;

        @Nullable
        public String nickName;

        @Nullable
        public String externalId;

        @Nullable
        public String externalName;

        @Nullable
        public String externalAvatarUrl;

    }

    @Override
    public String getType() {
        return "InvitationReceivedEvent";
    }

}
