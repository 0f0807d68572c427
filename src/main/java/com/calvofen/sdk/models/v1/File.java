/*
 * Carries a shared file's id, name, url, size, owner and creation time in public fields read from
 * JSON, with unknown keys ignored.
 */
package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A file shared in a conference.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class File {
    public String fileId;
    public String name;
    public String url;
    public long size;
    public String ownerId;
    public long creationTimestamp;

    public File() {
    }
}
