package com.calvofen.sdk.json.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;

import java.util.HashMap;

/**
 * Metadata Holder
 */

@AnnotationModel(description = "", metaTitle = "", service = AnnotationServiceType.ConferenceService)
public class MetadataHolder {
    private HashMap<String, Object> values;


    public MetadataHolder() {
        this.values = new HashMap<>();
    }

    /**
     * The given map is stored as is, not copied, so later putValue calls also change the caller's
     * map; a null map makes putValue throw.
     */
    public MetadataHolder(HashMap<String, Object> map) {
        this.values = map;
    }

    /**
     * Save a metadata value
     *
     * @param key   the metadata key
     * @param value the metadata value
     * @return MetadataHolder
     */
    public MetadataHolder putValue(@NonNull String key, @Nullable Object value) {
        // An existing key is overwritten, and null values are stored as entries.
        values.put(key, value);
        return this;
    }

    /**
     * get metadata
     *
     * @return HashMap<String, Object>
     */
    public HashMap<String, Object> build() {
        // Returns the live map, not a copy; edits after build still reach it.
        return values;
    }
}
