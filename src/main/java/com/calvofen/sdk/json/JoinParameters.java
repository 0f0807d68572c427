/*
 * Join request payload that is serialized with Jackson. The full constructor first runs the no-arg
 * one, then fills the device type, SDP version, participant role and the nested Options. Options
 * carries the forwarding flag, an optional video forwarding cap and media constraints.
 */
package com.calvofen.sdk.json;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.authent.models.DeviceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.media.constraints.Constraints;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("DeviceType")
public class JoinParameters extends Event {

    @JsonProperty("forwardingStrategy")
    public final boolean forwardingStrategy;

    @JsonProperty("sync")
    public boolean sync;

    @JsonProperty("device_type")
    public DeviceType deviceType;

    @JsonProperty("participantType")
    public String participantType;

    @SuppressWarnings("unused") //but used by the json parser
    @JsonProperty("options")
    private Options options;


    @JsonProperty("sdp_version")
    public String sdpVersion;

    /**
     * Sets the defaults shared by both constructors. Options must be created here because the
     * other constructor writes into it.
     */
    public JoinParameters() {
        forwardingStrategy = true;
        sync = true;
        options = new Options();
    }

    public JoinParameters(DeviceType deviceType,
                          boolean listener,
                          @Nullable Integer maxVideoForwarding,
                          @Nullable Constraints constraint) {
        // Must come first; without it options is null and the assignments below throw a
        // NullPointerException.
        this();

        this.deviceType = deviceType;
        // Falls back to "SDP_V2" when MediaSDK reports no version.
        this.sdpVersion = MediaSDK.getSDPVersion();
        if (null == this.sdpVersion) {
            this.sdpVersion = "SDP_V2";
        }

        // With no constraints given, audio is the inverse of listener: a listener gets audio
        // false, a user gets audio true. Given constraints are used exactly as passed.
        if (null == constraint) {
            Constraints constraints = new Constraints();
            constraints.audio = !listener;
            this.options.constraints = constraints;
        } else {
            options.constraints = constraint;
        }

        // The role string follows the same listener flag used for audio.
        if (listener)
            this.participantType = "LISTENER";
        else
            this.participantType = "USER";


        // When null, Options keeps its default null, so no cap is sent as a number.
        if(null != maxVideoForwarding)
        {
            this.options.maxVideoForwarding = maxVideoForwarding;
        }

    }

    public boolean isSync() {
        return sync;
    }

    @NoDocumentation
    @Override
    public String getType() {
        return "DeviceType";
    }

    /**
     * Nested JSON object under the options key; its field defaults apply until the outer
     * constructor overrides them.
     */
    public static class Options {
        @SuppressWarnings("unused") //but used by the json parser
        public boolean forwardingStrategy = true;

        @SuppressWarnings("unused") //but used by the json parser
        public Integer maxVideoForwarding = null;

        @SuppressWarnings("unused") //but used by the json parser
        public Constraints constraints = new Constraints();

    }

}
