/*
 * Holds a process-wide static reference to the IApplicationController, set by
 * MainApplication.onCreate and null until then.
 */
package com.telveno.coco.application;

public class ApplicationController {

    private static IApplicationController controller;

    public static final void setInstance(IApplicationController controller) {
        ApplicationController.controller = controller;
    }


    public static final IApplicationController getInstance() {
        return controller;
    }

}
