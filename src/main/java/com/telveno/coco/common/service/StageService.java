/*
 * Records which user the app is currently showing, after telling UserService and WatchService to
 * switch to that user.
 */
package com.telveno.coco.common.service;

import android.app.Application;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.controller.Controller;

public class StageService extends AbstractService {

    private String stageUserId;

    @Override
    public void initialize(Application application) {
    }

    public void setStageUser(String userId) {
        Controller.getUserService().setStageUser(userId);
        Controller.getWatchService().setStageWatch(userId);
        // Null and the signed-in user's id both mean the account's own data and are stored as
        // null; any other id is kept.
        if (userId == null) {
            stageUserId = null;
        } else if (userId.equals(ApplicationController.getInstance().getCurrentUserId())) {
            stageUserId = null;
        } else {
            stageUserId = userId;
        }
    }

    public String getStageUserId() {
        return this.stageUserId;
    }

}
