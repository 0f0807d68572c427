/*
 * Throwable that bundles a server error message, where the error came from, and the HttpException
 * it was derived from. All three fields are public and mutable.
 */
package com.calvofen.sdk.events.promises;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.events.error.HttpException;
import com.calvofen.sdk.models.v2.ServerErrorMessage;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;

@AnnotationModel(service = AnnotationServiceType.ConferenceService, metaTitle = "", description = "Learn how to use our Android WebRTC SDK and easily add Screen Sharing, HD Video, & Crystal Clear Voice Capabilities to your Mobile App." )
public class ServerErrorException extends Throwable {

    /**
     * Defaults to UNDEFINED, and error defaults to an empty message. The public constructor
     * overwrites both with its arguments.
     */
    @NonNull
    public ServerErrorOrigin origin = ServerErrorOrigin.UNDEFINED;

    @NonNull
    public ServerErrorMessage error = new ServerErrorMessage();

    @NonNull
    public HttpException httpException;

    /**
     * Private, so outside this class an instance exists only through the three-argument
     * constructor.
     */
    private ServerErrorException() {
    }

    @NoDocumentation
    public ServerErrorException(@NonNull ServerErrorMessage error,
                                @NonNull ServerErrorOrigin origin,
                                @NonNull HttpException httpException) {
        // Chains to the private constructor, so the field initializers run first; the assignments
        // below then replace them with the arguments.
        this();
        this.error = error;
        this.origin = origin;
        this.httpException = httpException;
    }
}
