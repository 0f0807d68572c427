/*
 * Bundles an accept flag, a conferenceId and a type string. The constructor sets all three, but
 * they stay public and mutable.
 */
package com.telveno.coco.model;

public class VideoResponseEvent {
    public boolean isAccept;
    public String conferenceId;
    public String type;

    public VideoResponseEvent(boolean isAccept, String conferenceId, String type) {
        this.isAccept = isAccept;
        this.conferenceId = conferenceId;
        this.type = type;
    }
}
