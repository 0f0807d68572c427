package com.calvofen.sdk.json;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.json.internal.MetadataHolder;
import com.calvofen.sdk.json.internal.ParamsHolder;
import com.calvofen.sdk.utils.InternalEvent;

import java.util.HashMap;

/**
 * Builder-style holder for conference creation options; each setter returns this so calls can be
 * chained.
 */
@InternalEvent
public class CreateConferenceParams {

    public HashMap<String, Object> params;
    /**
     * Starts as an empty map, so metadata is never null unless a holder builds null.
     */
    public HashMap<String, Object> metadata = new HashMap<>();
    @Nullable
    public String conferenceAlias;
    @Nullable
    public String conferenceId;

    public CreateConferenceParams() {
    }

    /**
     * Set custom data to a conference object
     *
     * @param holder the custom data contained in a holder object
     * @return the current CreateConferenceParams instance
     */
    @NonNull
    public CreateConferenceParams setMetadataHolder(@Nullable MetadataHolder holder) {
        // A null holder leaves the current metadata unchanged, rather than clearing it.
        if (null != holder)
            this.metadata = holder.build();

        return this;
    }

    @NonNull
    public CreateConferenceParams setParamsHolder(@Nullable ParamsHolder holder) {
        // params stays null until a non-null holder is given.
        if (null != holder)
            this.params = holder.build();

        return this;
    }

    /**
     * Set the alias desired for the conference
     *
     * @param alias, the desired alias
     * @return the current CreateConferenceParams instance
     */
    @NonNull
    public CreateConferenceParams setConferenceAlias(@Nullable String alias) {
        this.conferenceAlias = alias;
        return this;
    }

    /**
     * Set a desired ID to the conference that could be used when joining the conference
     *
     * @param id the new and unique id of this conference
     * @return the current CreateConferenceParams instance
     */
    @NonNull
    public CreateConferenceParams setConferenceId(@Nullable String id) {
        this.conferenceId = id;
        return this;
    }
}
