package com.telveno.coco.common.value;

/**
 * What ConferenceService needs to join a video conference: the label shown for this user (the
 * first name), the user's id and the conference's name (for example "coco-" + id).
 */
public class ConferenceValue {

    /**
     * The fields are final and set only by the constructor, so a value cannot change after
     * ConferenceService gets it. Nulls are not checked.
     */
    private final String label;
    private final String user;
    private final String conference;

    public ConferenceValue(String label, String user, String conference) {
        this.label = label;
        this.user = user;
        this.conference = conference;
    }

    public String getLabel() {
        return label;
    }

    public String getUser() {
        return user;
    }

    public String getConference() {
        return conference;
    }
}
