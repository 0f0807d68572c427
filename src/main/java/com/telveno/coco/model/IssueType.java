/*
 * Six issue categories, each carrying a display label read from string resources through the
 * application context.
 */
package com.telveno.coco.model;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;

public enum IssueType {

    /**
     * Labels are resolved once, when the enum class initialises, so ApplicationController must
     * already hold a context by then, and later locale changes do not update them.
     */
    NEW_FEATURE(ApplicationController.getInstance().getContext().getString(R.string.feedback_1)),
    BUG_SETTINGS(ApplicationController.getInstance().getContext().getString(R.string.feedback_2)),
    BUG_HEALTH(ApplicationController.getInstance().getContext().getString(R.string.feedback_3)),
    BUG_MESSAGES(ApplicationController.getInstance().getContext().getString(R.string.feedback_4)),
    BUG_ECT(ApplicationController.getInstance().getContext().getString(R.string.feedback_5)),
    OTHERS(ApplicationController.getInstance().getContext().getString(R.string.feedback_6));

    public String value;

    IssueType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

}
