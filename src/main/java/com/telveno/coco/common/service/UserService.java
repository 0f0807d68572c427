/*
 * Supplies the user whose data is on screen: the signed-in account user by default, or a client
 * user chosen through setStageUser. Choosing another user installs a placeholder model at once and
 * requests that user's profile. The reply replaces the placeholder and is saved as the current
 * caree, unless the choice changed in the meantime.
 */
package com.telveno.coco.common.service;

import android.app.Application;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.library.util.JSON;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class UserService extends AbstractService {

    private Application application;

    private UserModel clientUser;

    @Override
    public void initialize(Application application) {
        this.application = application;
    }

    public UserModel getAccountUser() {
        return ApplicationController.getInstance().getCurrentUser();
    }

    public UserModel getClientUser() {
        return this.clientUser;
    }

    public boolean isClientUser() {
        return this.clientUser != null ? true : false;
    }

    public UserModel getStageUser() {
        // Before the profile reply arrives this returns the empty placeholder, because
        // isClientUser is already true.
        if (isClientUser()) {
            return getClientUser();
        } else {
            return getAccountUser();
        }
    }

    public void setStageUser(String userId) {
        if (userId == null) {
            this.clientUser = null;
        } else if (userId.equals(ApplicationController.getInstance().getCurrentUserId())) {
            this.clientUser = null;
        } else {
            // The placeholder must be set before updateUser, because UserResponder captures
            // clientUser when it is created there.
            this.clientUser = UserModel.make();
            updateUser(userId);
        }
    }

    private void updateUser(String userId) {
        if (userId == null) {
            this.clientUser = null;
        } else {
            // The path uses the signed-in user, and the requested user goes in the GiveeId query
            // parameter.
            String url = String.format("setting/users/%1$s/profile",
                    ApplicationController.getInstance().getCurrentUserId())
                    + "?GiveeId=" + userId;
            Map params = new HashMap<String, Object>();
            RequestUtils.get(application, url, params, 0, new UserResponder());
        }
    }

    private class UserResponder extends MyObserver<ResponseBody> {

        /**
         * Captured at construction. A later setStageUser replaces clientUser, so a reply that
         * arrives after the user changed fails the identity check below and is dropped.
         */
        private final UserModel placeholder = clientUser;

        @Override
        public void onSuccess(String response) {
            try {
                UserModel user = JSON.parseObject(response, UserModel.class);
                // A reply without an id, or one that fails to parse, leaves the placeholder in
                // place.
                if (user != null && user.getId() != null && clientUser == placeholder) {
                    ApplicationController.getInstance().saveCurrentCaree(user);
                    clientUser = user;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable e, String errorCode, String msg) {
            e.printStackTrace();
        }

    }

}
