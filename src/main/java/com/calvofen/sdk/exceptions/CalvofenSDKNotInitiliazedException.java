/*
 * Unchecked exception raised when the SDK is used before it is initialised; the message-based
 * constructors build on one fixed text.
 */
package com.calvofen.sdk.exceptions;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;

@AnnotationModel(service = AnnotationServiceType.CalvofenSDK, metaTitle = "", description = "")
public class CalvofenSDKNotInitiliazedException extends IllegalStateException {
    private static final String ERROR_MESSAGE = "The SDK is not initialized. Please use CalvofenSDK.initialize() to perform actions";

    @NoDocumentation
    public CalvofenSDKNotInitiliazedException() {
        super(ERROR_MESSAGE);
    }

    @NoDocumentation
    public CalvofenSDKNotInitiliazedException(String s) {
        // Appends the given detail after the fixed text, separated by a single space.
        super(ERROR_MESSAGE + " " + s);
    }

    @NoDocumentation
    public CalvofenSDKNotInitiliazedException(String message, Throwable cause) {
        super(ERROR_MESSAGE, cause);
    }

    @NoDocumentation
    public CalvofenSDKNotInitiliazedException(Throwable cause) {
        // With only a cause, the message becomes the cause's toString() instead of the fixed text.
        super(cause);
    }
}
