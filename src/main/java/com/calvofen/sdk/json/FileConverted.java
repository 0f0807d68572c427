package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

/**
 * A shared file was converted into images, ready to be presented.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(EventNames.FILE_CONVERTED)
@FromWebsocket
@InternalEvent
public class FileConverted extends Event {
    /**
     * Fields absent from the payload keep Java defaults: null, or 0 for the counts.
     */
    public String conferenceId;
    public String fileId;
    public String name;
    public String ownerId;

    /**
     * Number of pages the file was converted into.
     */
    public int imageCount;
    /**
     * Size of the file, as sent in the payload.
     */
    public long size;

    @Override
    public String getType() {
        return EventNames.FILE_CONVERTED;
    }
}
