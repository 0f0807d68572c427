package com.calvofen.sdk.media.constraints;

/**
 * Create the intial constraints for your audio/video session.
 * Set the flags to true to initiate a call with audio and/or video
 */
public class Constraints {
    /**
     * request audio stream. Defaults to false.
     */
    public boolean audio = false;

    /**
     * request video stream. Defaults to false.
     */
    public boolean video = false;

    /**
     * Both audio and video start false, so a call made with these defaults requests neither
     * stream.
     */
    public Constraints() {
    }

    /**
     * @param audio will communicate with audio using available codecs
     */
    @Deprecated
    public Constraints(boolean audio) {
        this();
        this.audio = audio;
    }

    /**
     * @param audio will communicate with audio using available codecs
     * @param video will communicate with video using available codecs
     */
    public Constraints(boolean audio, boolean video) {
        this();
        this.audio = audio;
        this.video = video;
    }

}
