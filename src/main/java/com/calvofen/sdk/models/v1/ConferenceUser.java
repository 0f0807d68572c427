/*
 * Holds one conference participant's identity, profile, display info and flags such as owner,
 * muted and whispering, and is mapped from JSON with Jackson, where user_id feeds userId and
 * unknown properties are ignored. Status is kept twice, as an enum and as its name string, and
 * setConferenceStatus writes both so the string survives JSON while the enum field is skipped.
 * Equality and hash code depend only on userId, so users act as set or map keys by id.
 */
package com.calvofen.sdk.models.v1;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.calvofen.sdk.json.ParticipantInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConferenceUser {

    private String TAG = ConferenceUser.class.getSimpleName();

    @JsonProperty("user_id")
    private String userId;

    @JsonIgnore
    private String deviceType;

    @JsonIgnore
    private String status;

    @JsonIgnore
    private ConferenceParticipantStatus conferenceStatus;

    private boolean isOwner;
    private boolean isRecordingOwner = false;
    private boolean isWhispering = false;

    /**
     * Serialized form of the status; the enum field is excluded from JSON, so after reading JSON
     * only this string may be set.
     */
    private String conferenceStatusToString;

    @JsonIgnore
    private UserProfile profile;
    private String quality;

    @JsonIgnore
    private ParticipantInfo participantInfo = null;
    @JsonIgnore
    private boolean isMuted = false;

    public ConferenceUser() {
    }

    /**
     * Starts the user ON_AIR at ULTRA_HIGH quality; the status string is not written here, so
     * getConferenceStatusToString and getStatus return null for users built this way until
     * setConferenceStatus is called.
     */
    public ConferenceUser(String userId, String deviceType) {
        this.userId = userId;
        this.deviceType = deviceType;
        this.conferenceStatus = ConferenceParticipantStatus.ON_AIR;
        this.participantInfo = null;
        this.isMuted = false;
        setQuality(ConferenceQuality.ULTRA_HIGH.StringValue());
    }

    /**
     * Builds a profile from participantInfo, which must be non-null: its name fills first, last
     * and nick name alike, and its avatar URL becomes the photo id.
     */
    public ConferenceUser(String userId, String deviceType, ParticipantInfo participantInfo) {
        this.userId = userId;
        this.deviceType = deviceType;
        this.profile = new UserProfile();
        this.profile.setUserId(userId);
        this.profile.setPhotoId(participantInfo.getAvatarUrl());
        this.profile.setFirstName(participantInfo.getName());
        this.profile.setLastName(participantInfo.getName());
        this.profile.setNickName(participantInfo.getName());
        this.isWhispering = false;
        this.setQuality(ConferenceQuality.ULTRA_HIGH.StringValue());
        this.participantInfo = participantInfo;
        this.isMuted = false;
    }

    /**
     * Takes the id from profile, which must be non-null, and sets status through
     * setConferenceStatus so both the enum and the string hold IN_PROGRESS.
     */
    public ConferenceUser(UserProfile profile) {
        this.profile = profile;
        this.userId = profile.getUserId();
        this.setConferenceStatus(ConferenceParticipantStatus.IN_PROGRESS);
        setQuality(ConferenceQuality.ULTRA_HIGH.StringValue());
    }

    public boolean isRecordingOwner() {
        return isRecordingOwner;
    }

    public boolean isWhispering() {
        return isWhispering;
    }

    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public void setRecordingOwner(boolean recordingOwner) {
        isRecordingOwner = recordingOwner;
    }

    public void setWhispering(boolean whispering) {
        isWhispering = whispering;
    }

    public void setIsRecordingOwner(boolean recordingOwner) {
        isRecordingOwner = recordingOwner;
    }

    /**
     * Falls back to parsing the stored name when the enum is unset, e.g. after JSON supplies
     * "ON_AIR"; valueOf throws IllegalArgumentException for a name not in
     * ConferenceParticipantStatus, and the parsed value is not cached.
     */
    public ConferenceParticipantStatus getConferenceStatus() {
        if (conferenceStatus == null && conferenceStatusToString != null)
            return ConferenceParticipantStatus.valueOf(conferenceStatusToString);
        return conferenceStatus;
    }

    /**
     * Returns this so calls can be chained; conferenceStatus must be non-null because toString is
     * called on it.
     */
    public ConferenceUser setConferenceStatus(@NonNull final ConferenceParticipantStatus conferenceStatus) {
        this.conferenceStatus = conferenceStatus;
        this.conferenceStatusToString = conferenceStatus.toString();
        return this;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    @Deprecated
    public String getStatus() {
        return getConferenceStatusToString();
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setParticipantInfo(ParticipantInfo participantInfo) {
        this.participantInfo = participantInfo;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public ParticipantInfo getParticipantInfo() {
        return participantInfo;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public String getConferenceStatusToString() {
        return conferenceStatusToString;
    }

    public void setConferenceStatusToString(String conferenceStatusToString) {
        this.conferenceStatusToString = conferenceStatusToString;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public ConferenceUser setIsOwner(boolean owner) {
        isOwner = owner;
        return this;
    }

    @Override
    public String toString() {
        return "ConferenceUser{" +
                "participantInfo=" + participantInfo +
                ", participantId='" + userId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if(o == null) return false;
        if(o instanceof ConferenceUser) {
            ConferenceUser conferenceUser = (ConferenceUser) o;
            return conferenceUser.getUserId() != null && conferenceUser.getUserId().equals(getUserId());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, in line with equals using only userId.
        return userId != null ? userId.hashCode() : 0;
    }

    /**
     * Creates participantInfo on first use, then always overwrites name and avatar with the given
     * values, nulls included; the profile is left unchanged.
     */
    public void updateIfNeeded(String display_name, String photo_url) {
        if (participantInfo == null)
            participantInfo = new ParticipantInfo();

        participantInfo.setName(display_name);
        participantInfo.setAvatarUrl(photo_url);
    }
}
