/*
 * Unchecked exception whose fixed message tells callers to register the current activity with
 * ScreenCapturerService in onResume, naming the class from its runtime name.
 */
package com.calvofen.sdk.exceptions;

import com.calvofen.sdk.services.screenshare.ScreenCapturerService;

public class ScreenCapturerServiceStartException extends IllegalStateException {
    public ScreenCapturerServiceStartException() {
        super("Unable to start the " + ScreenCapturerService.class.getSimpleName() + ". Please check " + "that you registered the last or current activity via "
                + ScreenCapturerService.class.getSimpleName() + ".register(@NonNull " + "Activity activity) in onResume");
    }
}
