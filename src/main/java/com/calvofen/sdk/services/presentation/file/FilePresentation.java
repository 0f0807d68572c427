/*
 * Value object for a file shown during a conference. The fixed key and url name the file. A
 * mutable state, current page and page count follow the presentation, and clone copies all five
 * fields into a new instance.
 */
package com.calvofen.sdk.services.presentation.file;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.services.presentation.PresentationState;

@AnnotationModel(
        description = "The FilePresentation model tracks changes of files presented during " +
                "conferences. " + "This model is emitted when the presenter changes the state of the " +
                "presentation.",
        metaTitle = "Android Presentation | Android | Dolby.io",
        service = AnnotationServiceType.FilePresentationService
)
public class FilePresentation {
    /* key and url of the presented file */
    public final String key, url;
    /**
     * Null until a caller assigns it, because neither constructor sets it.
     */
    public PresentationState state;
    /**
     * Neither constructor sets nbPage, so it stays 0 until assigned.
     */
    public int page, nbPage;

    /**
     * Private no-argument constructor that fills key and url with "" so the final fields are
     * assigned.
     */
    @NoDocumentation
    private FilePresentation() {
        this.key = "";
        this.url = "";
        this.page = 0;
    }

    @NoDocumentation
    public FilePresentation(@NonNull String key, @NonNull String url) {
        this.key = key;
        this.url = url;
        this.page = 0; // by default: first page
    }

    /**
     * Builds the copy through the public constructor rather than super.clone, so the class needs
     * no Cloneable and throws no CloneNotSupportedException. The key and url strings and the state
     * enum are shared.
     */
    @Override
    @NoDocumentation
    public FilePresentation clone() {
        FilePresentation filePresentation = new FilePresentation(this.key, this.url);
        filePresentation.state = state;
        filePresentation.page = page;
        filePresentation.nbPage = nbPage;
        return filePresentation;
    }
}
