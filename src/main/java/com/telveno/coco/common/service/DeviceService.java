/*
 * Keeps the band's firmware version, battery level and a pending flag, filled from device events
 * passed to process. disconnect turns off automatic reconnection, closes the Bluetooth manager and
 * tries to unpair the saved device. Only when unpairing succeeds does it clear the saved address,
 * ask the server to delete the band record, and drop the locally stored band. getPending and
 * setPending only store a flag for callers.
 */
package com.telveno.coco.common.service;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.valbelia.bluetooth.KCTBluetoothManager;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.manager.BandManager;
import com.telveno.coco.model.BandDeviceEntity;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.PreferencesUtils;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.telveno.library.interfaces.OnHttpResponseListener;

public class DeviceService extends AbstractService {

    private Application application;

    private String version;
    /**
     * Null until a battery event arrives, and again after clear.
     */
    private Integer battery;
    private boolean pending;

    public DeviceService() {
        this.version = null;
        this.pending = false;
    }

    @Override
    public void initialize(Application application) {
        this.application = application;
    }

    /**
     * Type 19 carries a version string in params[0], and type 65 carries a battery Integer. Any
     * other type is ignored.
     */
    public void process(int type, Object... params) {
        switch (type) {
            case 19:
                this.processVersionEvent(params[0]);
                break;
            case 65:
                this.processBatteryEvent(params);
                break;
        }
    }

    /**
     * Ignores empty params and a null first value, so the previous battery reading stays.
     */
    private void processBatteryEvent(Object... params) {
        if (params == null || params.length < 1) {
            return;
        }

        Integer value = (Integer) params[0];
        if (value == null) {
            return;
        }

        this.battery = value;
    }

    /**
     * An empty or null string leaves the old version. Every 'v' and 'V' is removed, not just a
     * prefix, so "V1.2" becomes "1.2" and "v1v" becomes "1".
     */
    private void processVersionEvent(Object object) {
        String value = (String) object;
        if (TextUtils.isEmpty(value)) {
            return;
        }
        this.version = value.replace("v", "").replace("V", "");
    }

    /**
     * Resets the readings but leaves the pending flag unchanged.
     */
    public void clear() {
        this.version = null;
        this.battery = null;
    }

    public Integer getBattery() {
        return this.battery;
    }

    public String getVersion() {
        return this.version;
    }

    public boolean getPending() {
        return this.pending;
    }

    public void setPending(boolean value) {
        this.pending = value;
    }

    /**
     * The reconnect flag is cleared and the connection closed before anything that can fail, so
     * both take effect even if unpairing is skipped or throws.
     */
    public void disconnect() {
        PreferencesUtils.putReconnectable(ApplicationController.getInstance().getContext(), false);
        KCTBluetoothManager.getInstance().close();
        try {
            //獲取裝置地址
            String mDeviceAddress = PreferencesUtils.getAddress(ApplicationController.getInstance().getContext());
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mDeviceAddress);
            //判斷藍牙是否開啟
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                boolean flag = KCTBluetoothManager.getInstance().unPair(device);
                // All saved band data is cleared only after a successful unpair. With Bluetooth
                // off or a failed unpair, the address and band records remain.
                if (flag) {
                    PreferencesUtils.putAddress(ApplicationController.getInstance().getContext(), null);

                    BandDeviceEntity device_view = SharedPreferencesUtils.getBandDeviceEntity();
                    if (device_view != null) {
                        String requestUrl = HttpRequest.getBandInfo;
                        // Used when the configured URL still contains the {user_uuid} placeholder
                        // and a current user id exists. The URL is then rebuilt as URL_BASE +
                        // "/setting/users/<id>/band". Otherwise the configured URL is used as is.
                        if (requestUrl.contains("{user_uuid}") && !TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                            requestUrl = HttpRequest.URL_BASE + "/setting/users/" + ApplicationController.getInstance().getCurrentUserId() + "/band";
                        }
                        // Sent without waiting; the response and any error are ignored, and local
                        // data is cleared either way.
                        HttpRequest.delete(device_view, requestUrl, 100, new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                            }
                        });
                    }

                    SharedPreferencesUtils.setBandDeviceEntity(null);
                    BandManager.getInstance().saveCurrentBand(null);
                }
            }
        } catch (Throwable e) {

        }
    }
}
