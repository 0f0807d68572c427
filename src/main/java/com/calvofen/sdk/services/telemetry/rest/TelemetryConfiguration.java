package com.calvofen.sdk.services.telemetry.rest;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How the server wants the telemetry to run: whether it is on, how often a sample is taken, how
 * many samples go in one upload, and for how long (ttl, in seconds) this configuration holds.
 * A missing value keeps its default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TelemetryConfiguration {

    @JsonProperty("enabled")
    public boolean enabled = true;

    /**
     * These fields are Integer, so an explicit JSON null sets them to null; callers of
     * samplingFreqSec() and batch() must handle that. A field absent from the JSON keeps its
     * default.
     */
    @JsonProperty("samplingFreqSec")
    public Integer samplingFreqSec = 10;

    @JsonProperty("batch")
    public Integer batch = 3;

    /**
     * ttl defaults to 0, which makes needRefresh true as soon as any time has passed.
     */
    @JsonProperty("ttl")
    public long ttl;

    /**
     * When this configuration was received, in milliseconds.
     */
    @JsonIgnore
    private final long receivedAt = System.currentTimeMillis();

    /**
     * Both constructors set receivedAt at creation, so a parsed configuration counts its ttl from
     * the moment of parsing.
     */
    public TelemetryConfiguration() {
    }

    public TelemetryConfiguration(long ttl) {
        this.ttl = ttl;
    }

    public boolean enabled() {
        return enabled;
    }

    public Integer samplingFreqSec() {
        return samplingFreqSec;
    }

    public Integer batch() {
        return batch;
    }

    /**
     * True once the ttl has passed since the configuration was received.
     */
    public boolean needRefresh() {
        // For example, a ttl of 60 asks for a refresh once more than 60000 ms have passed.
        return System.currentTimeMillis() - receivedAt > ttl * 1000L;
    }

    @Override
    public String toString() {
        return "TelemetryConfiguration{" +
                "enabled=" + enabled +
                ", samplingFreqSec=" + samplingFreqSec +
                ", batch=" + batch +
                ", ttl=" + ttl +
                '}';
    }
}
