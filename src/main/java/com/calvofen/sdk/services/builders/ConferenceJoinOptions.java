/*
 * Holds the options for joining a conference, built once through the nested Builder and then only
 * read through getters. The builder takes the conference up front, and each setter returns the
 * builder so calls can be chained. build copies every field into a new object whose fields are all
 * final.
 */
package com.calvofen.sdk.services.builders;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.media.constraints.Constraints;
import com.calvofen.sdk.models.Conference;

/**
 * How to join a conference: the conference, the media constraints (audio on by default), the
 * number of videos forwarded (server default when null), and whether to join as a listener.
 */
public class ConferenceJoinOptions {

    @NonNull
    private final Conference conference;

    @Nullable
    private final Constraints constraints;

    @Nullable
    private final Integer maxVideoForwarding;

    private final boolean listener;

    /**
     * Copies the builder's values at build time, so later setter calls on the same builder do not
     * change options already built.
     */
    private ConferenceJoinOptions(@NonNull Builder builder) {
        this.conference = builder.conference;
        this.constraints = builder.constraints;
        this.maxVideoForwarding = builder.maxVideoForwarding;
        this.listener = builder.listener;
    }

    @NonNull
    public Conference getConference() {
        return conference;
    }

    @Nullable
    public Constraints getConstraints() {
        return constraints;
    }

    @Nullable
    public Integer getMaxVideoForwarding() {
        return maxVideoForwarding;
    }

    public boolean isListener() {
        return listener;
    }

    /**
     * The builder's fields stay mutable, so one builder can build several options objects with
     * different settings.
     */
    public static class Builder {
        @NonNull
        private final Conference conference;
        @Nullable
        private Constraints constraints;
        @Nullable
        private Integer maxVideoForwarding;
        /**
         * False unless setListener(true) is called before build.
         */
        private boolean listener;

        public Builder(@NonNull Conference conference) {
            this.conference = conference;
        }

        @NonNull
        public Builder setConstraints(@Nullable Constraints constraints) {
            this.constraints = constraints;
            return this;
        }

        @NonNull
        public Builder setMaxVideoForwarding(@Nullable Integer maxVideoForwarding) {
            this.maxVideoForwarding = maxVideoForwarding;
            return this;
        }

        @NonNull
        public Builder setListener(boolean listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        public ConferenceJoinOptions build() {
            return new ConferenceJoinOptions(this);
        }
    }
}
