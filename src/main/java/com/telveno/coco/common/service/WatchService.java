/*
 * Supplies the watch whose data is shown: the account's own band from BandManager by default, or a
 * client's band chosen through setStageWatch. Each choice triggers a band request, and
 * WatchResponder carries the placeholder the request was made for, with null meaning the account
 * band. Account replies update and save the BandManager device and persist the device entity.
 * Client replies replace the placeholder only if it is still the current choice, so late replies
 * for an earlier choice are dropped.
 */
package com.telveno.coco.common.service;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.manager.BandManager;
import com.telveno.coco.model.BandDeviceEntity;
import com.telveno.coco.model.BandModel;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class WatchService extends AbstractService {

    private Application application;

    private BandModel clientWatch;

    @Override
    public void initialize(Application application) {
        this.application = application;
    }

    public BandModel getAccountWatch() {
        return BandManager.getInstance().getCurrentDevice();
    }

    public BandModel getClientWatch() {
        return this.clientWatch;
    }

    public boolean isClientWatch() {
        return this.clientWatch != null ? true : false;
    }

    public BandModel getStageWatch() {
        // While a client request is pending this returns the empty placeholder from
        // BandModel.make.
        if (isClientWatch()) {
            return getClientWatch();
        } else {
            return getAccountWatch();
        }
    }

    public void setStageWatch(String userId) {
        // Null and the signed-in user's id both select the account band and refresh it from the
        // server.
        if (userId == null) {
            this.clientWatch = null;
            updateAccountWatch();
        } else if (userId.equals(ApplicationController.getInstance().getCurrentUserId())) {
            this.clientWatch = null;
            updateAccountWatch();
        } else {
            // Set before the request so the reply can tell whether it is still the current
            // choice.
            this.clientWatch = BandModel.make();
            updateClientWatch(userId);
        }
    }

    private void updateAccountWatch() {
        String url = HttpRequest.URL_BASE + "/setting/users/" + ApplicationController.getInstance().getCurrentUserId() + "/band";
        Map params = new HashMap<String, Object>();
        // A null pending marks the reply as the account band's, so it updates BandManager rather
        // than clientWatch.
        RequestUtils.get(application, url, params, 0, new WatchResponder(null));
    }

    private void updateClientWatch(String userId) {
        if (userId == null) {
            this.clientWatch = null;
        } else {
            String url = HttpRequest.URL_BASE + "/setting/users/" + ApplicationController.getInstance().getCurrentUserId() + "/band"
                    + "?GiveeId=" + userId;
            Map params = new HashMap<String, Object>();
            // clientWatch here is the placeholder just set in setStageWatch, and the responder
            // keeps that reference for the identity check.
            RequestUtils.get(application, url, params, 0, new WatchResponder(clientWatch));
        }
    }

    private class WatchResponder extends MyObserver<ResponseBody> {

        /**
         * Null for account-band requests; otherwise the placeholder that was current when the
         * request was sent.
         */
        private final BandModel pending;

        WatchResponder(BandModel pending) {
            this.pending = pending;
        }

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject object = JSON.parseObject(response);
                String deviceName = object.getString("DeviceName");
                String status = object.getString("Status");
                String id = object.getString("DeviceId");
                // Unboxed to int, so a reply without BatteryPct throws NullPointerException, and
                // the catch below drops the reply with nothing saved.
                int battery = object.getInteger("BatteryPct");
                // The same JSON is parsed into a BandDeviceEntity, which is persisted only for the
                // account band.
                BandDeviceEntity model = com.telveno.library.util.JSON.parseObject(object, BandDeviceEntity.class);
                // the account's own band is updated in place; a client's band gets a fresh model
                BandModel deviceModel = null;
                if (pending == null) {
                    deviceModel = BandManager.getInstance().getCurrentDevice();
                }
                if (deviceModel == null) {
                    deviceModel = new BandModel();
                }
                deviceModel.setDeviceVersionName(id);
                deviceModel.setDeviceName(deviceName);
                deviceModel.setDeviceState(status);
                deviceModel.setDeviceBattery(battery);
                // Device type from the name: null or a name containing BT1 gives 1, and Versa or
                // Ionic gives 2, so "Versa 2" sets 2. Any other name leaves the type as the model
                // already held it.
                if (deviceName == null) {
                    deviceModel.setDevice(1);
                } else if (deviceName.contains("BT1")) {
                    deviceModel.setDevice(1);
                } else if (deviceName.contains("Versa") || deviceName.contains("Ionic")) {
                    deviceModel.setDevice(2);
                }
                // Stored under the choice the request was sent for; a client reply is dropped if
                // the stage user changed after the request was sent.
                if (pending == null) {
                    BandManager.getInstance().saveCurrentBand(deviceModel);
                    SharedPreferencesUtils.setBandDeviceEntity(model);
                } else if (clientWatch == pending) {
                    clientWatch = deviceModel;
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
