/*
 * Event decoded from JSON whose type is "FileDeletedEvent", carrying a list of File objects under
 * the files key. getType returns that same name, and other keys are ignored.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.models.v1.File;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.ToDelete;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(EventNames.FILE_DELETED)
@FromWebsocket
@ToDelete
public class FileDeletedEvent extends Event {

    public List<File> files;

    @Override
    public String getType() {
        return EventNames.FILE_DELETED;
    }
}
