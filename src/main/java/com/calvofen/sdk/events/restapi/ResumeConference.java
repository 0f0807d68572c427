/*
 * Carries the REST API data for resuming a conference: its ID, alias and type, participants, an
 * offer description with candidates, quality, recording state and a free-form metadata map. With
 * ignoreUnknown set, Jackson skips any JSON field that has no matching property instead of failing
 * the read. conferenceId and conferenceAlias have getters but no setters in this class.
 * getMetadata never returns null, even while the stored map is unset.
 */
package com.calvofen.sdk.events.restapi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calvofen.sdk.models.v1.OfferCandidate;
import com.calvofen.sdk.models.v1.OfferDescription;
import com.calvofen.sdk.models.v1.RestParticipant;
import com.calvofen.sdk.utils.FromRestAPI;
import com.calvofen.sdk.utils.InternalEvent;
import com.calvofen.sdk.utils.Opt;

import java.util.HashMap;
import java.util.List;

@FromRestAPI
@InternalEvent
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResumeConference {
    private String conferenceId;
    private String conferenceAlias;
    private String conferenceType;

    private List<RestParticipant> participants;
    private OfferDescription description;
    private List<OfferCandidate> candidates;
    private String quality;
    private String recordingStatus;
    private String recordingUser;
    /**
     * Stays zero until setStartRecordTimestamp is called.
     */
    private long startRecordTimestamp;

    /**
     * Null until setMetadata gives it a map, and setMetadata(null) puts it back to null.
     */
    private HashMap<String, Object> metadata;

    public List<RestParticipant> getParticipants() {
        return participants;
    }

    public void setParticipants(List<RestParticipant> participants) {
        this.participants = participants;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getRecordingStatus() {
        return recordingStatus;
    }

    public void setRecordingStatus(String recordingStatus) {
        this.recordingStatus = recordingStatus;
    }

    public String getRecordingUser() {
        return recordingUser;
    }

    public void setRecordingUser(String recordingUser) {
        this.recordingUser = recordingUser;
    }

    public long getStartRecordTimestamp() {
        return startRecordTimestamp;
    }

    public void setStartRecordTimestamp(long startRecordTimestamp) {
        this.startRecordTimestamp = startRecordTimestamp;
    }

    public String getConferenceType() {
        return conferenceType;
    }

    public void setConferenceType(String conferenceType) {
        this.conferenceType = conferenceType;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getConferenceAlias() {
        return conferenceAlias;
    }

    public OfferDescription getDescription() {
        return description;
    }

    public void setDescription(OfferDescription description) {
        this.description = description;
    }

    public List<OfferCandidate> getCandidates() {
        return candidates;
    }

    public void setCandidates(List<OfferCandidate> candidates) {
        this.candidates = candidates;
    }

    /**
     * Update the metadata
     *
     * @param metadata the metadata to set
     */
    public void setMetadata(@Nullable HashMap<String, Object> metadata) {
        this.metadata = metadata;
    }

    /**
     * This method retrieves the metadata
     *
     * @return the metadata, or an empty map if none was set
     */
    public @NonNull
    HashMap<String, Object> getMetadata() {
        // Java evaluates the fallback argument first, so a new HashMap is built on every call even
        // when metadata is set. This method never assigns the field, so an unset map is still null
        // after the call.
        return Opt.of(this.metadata).or(new HashMap<>());
    }
}
