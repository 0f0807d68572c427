package com.calvofen.sdk.json.internal;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;

import java.util.HashMap;

/**
 * Parameter Holder for the values used in the SDK
 */

@AnnotationModel(description = "ExampleVendor's ParamsHolder model sets video codecs, Simulcast transmission, and builds the holder in a native HashMap.",
        metaTitle = "ParamsHolder | Android | ExampleVendor", service = AnnotationServiceType.ConferenceService)
public class ParamsHolder {
    @NonNull
    private HashMap<String, Object> values = new HashMap<>();

    @NoDocumentation
    public ParamsHolder() {
    }

    /**
     * The map is kept by reference, so this holder and the caller share it.
     */
    @NoDocumentation
    public ParamsHolder(@NonNull HashMap<String, Object> values) {
        this.values = values;
    }

    /**
     * Set the video codec
     *
     * @param videoCodec [string] - Video codec
     * @return ParamsHolder
     */
    public ParamsHolder setVideoCodec(@NonNull String videoCodec) {
        return putValue("videoCodec", videoCodec);
    }

    /**
     * Set the Dolby Voice
     *
     * @param dolbyVoice [boolean] - Dolby Voice
     * @return ParamsHolder
     */
    public ParamsHolder setDolbyVoice(boolean dolbyVoice) {
        return putValue("dolbyVoice", dolbyVoice);
    }

    /**
     * Set the Simulcast transmission
     *
     * @param simulcast [boolean] - Simulcast transmission
     * @return ParamsHolder
     */
    public ParamsHolder setSimulcast(boolean simulcast) {
        return putValue("simulcast", simulcast);
    }

    /**
     * Save information about an option
     *
     * @param key   the option key
     * @param value the option value
     * @return ParamsHolder
     */

    @NoDocumentation
    public ParamsHolder putValue(@NonNull String key, Object value) {
        // A repeated key replaces the earlier value; the typed setters go through here with fixed
        // key names.
        values.put(key, value);
        return this;
    }

    /**
     * Get values of the ParameterHolder
     *
     * @return HashMap<String, Object>
     */
    @NonNull
    public HashMap<String, Object> build() {
        // Guarantees "dolbyVoice" is always present, defaulting to false, while leaving an
        // explicit true or false from setDolbyVoice untouched.
        if (!values.containsKey("dolbyVoice")) {
            values.put("dolbyVoice", false);
        }
        // The internal map itself is returned, so the default written above stays in this holder.
        return values;
    }
}
