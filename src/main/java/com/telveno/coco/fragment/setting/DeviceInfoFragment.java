/*
 * Shows the connected wearable's name, identifier, battery level, connection image and firmware
 * version, and lets the user remove the device or start a firmware update. Data comes from three
 * places: the stage watch model and the hosting settings activity in initData, firmware and
 * connection events delivered through EventBus, and a server query for the latest firmware
 * version. Each source stores into the shared fields and then refreshes the views that depend on
 * them. The removal dialog chooses between a remote deletion path for device type 2 and a
 * Bluetooth unpair path for device type 1, and both end by finishing the activity.
 */
package com.telveno.coco.fragment.setting;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.telveno.coco.activity.FitBitIntegrationWebviewActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.common.controller.Controller;
import com.telveno.coco.eventbusmodel.MessageEvent;
import com.telveno.coco.manager.BandManager;
import com.telveno.coco.model.BandDeviceEntity;
import com.telveno.coco.model.BandModel;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.PreferencesUtils;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.telveno.coco.util.Utils;
import com.telveno.library.base.BaseFragment;
import com.telveno.library.base.BaseSettingActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.manager.HttpManager;
import com.telveno.library.ui.AlertDialog;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Des 显示设备传回的固件信息
 */

public class DeviceInfoFragment extends BaseFragment implements View.OnClickListener {
    private ImageView ivConnectedDevice;
    private ImageView ivPowerIcon;
    private ImageView ivArrows;
    private TextView tvPower;
    private TextView tvRemoveDevice;
    private RelativeLayout rlDeviceId;
    private TextView tvDeviceId;
    private RelativeLayout rlDeviceSync;
    private RelativeLayout rlUpdate;
    private TextView tvVersion;
    private TextView tvUpgrade;
    /**
     * Hosting activity, cast in initData; it supplies careeId, cached version data, the page title
     * and navigation to the update page.
     */
    private BaseSettingActivity mActivity;
    private BandModel mBandModel;
    /**
     * Captured once in initData; the firmware update click is refused while it is null.
     */
    private BluetoothDevice device;
    private BandDeviceEntity bandDeviceEntity;
    private AlertDialog deleteDialog;

    /**
     * Version strings are seeded from the activity in initData, then replaced by the firmware
     * event (currentVersion) and by the server reply (serverVersion, downloadUrl).
     */
    private String currentVersion;
    private String serverVersion;
    private String downloadUrl;
    /**
     * Starts at 0, which matches none of the live-state branches in refreshConnectionStatus, so
     * the model's stored state decides the image until the first connect_state event arrives.
     */
    private int bt1ConnectionState = 0;//默认为0
    /**
     * Filled only by the firmware event and passed unchanged to the update page; they stay 0 if no
     * firmware reply arrives before the update click.
     */
    private int braceletType, platformCode;

    public static DeviceInfoFragment createInstance() {
        return new DeviceInfoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_device_info);
        bindView();
        // Registration comes before the firmware request below so the reply event has a
        // subscriber; it is undone in onDestroyView.
        EventBus.getDefault().register(this);
        //从BT1固件中获取固件信息
        KCTBluetoothManager.getInstance().sendCommand_a2d(
                BLEBluetoothManager.BLE_COMMAND_a2d_getFirmwareData_pack());
        // initData must run before initView, because initView and refreshDevice read
        // currentVersion, mBandModel and careeId, which initData sets.
        initData();
        initView();
        initEvent();
        return view;
    }

    /**
     * Clicks reach onClick through the views given this in bindView, so nothing is attached here.
     */
    @Override
    public void initEvent() {

    }

    private void bindView() {
        ivConnectedDevice = findView(R.id.iv_connected_device);
        ivPowerIcon = findView(R.id.iv_power_icon);
        tvPower = findView(R.id.tv_power);

        rlDeviceId = findView(R.id.rl_device_id);
        tvDeviceId = findView(R.id.tv_device_id);

        // Only these three views pass this fragment as listener, matching the three ids handled in
        // onClick.
        rlDeviceSync = findView(R.id.rl_device_sync, this);
        rlUpdate = findView(R.id.rl_fireware_update, this);
        tvVersion = findView(R.id.tv_current_version);
        tvRemoveDevice = findView(R.id.tv_remove_device, this);

        ivArrows = findView(R.id.iv_fireware_update);
        tvUpgrade = findView(R.id.tv_upgrade);
    }

    /**
     * 固件信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventFirmwareData(MessageEvent.FirmwareInfo firmwareInfo) {
        LogUtil.getInstance().d("firmwareInfo = " + firmwareInfo.toString());
        // Replaces the version cached from the activity with the value the band reports.
        currentVersion = firmwareInfo.version;
        // Any version containing a v or V loses its first character, e.g. "V1.2.3" becomes
        // "1.2.3", so it is shown and compared in the same form as the server value.
        if ((currentVersion.contains("v")) | (currentVersion.contains("V"))) {
            currentVersion = currentVersion.substring(1, currentVersion.length());
        }
        braceletType = firmwareInfo.braceletType;
        platformCode = firmwareInfo.platformCode;
        tvVersion.setText(currentVersion);
        // Re-evaluates the upgrade indicator now that the band's own version is known.
        isNeedUpgrade();
    }


    //获取固件升级的最新服务器版本
    private void getServiceVersion() {
        // The user id is inserted into the path with %1$s, e.g. user "u1" gives URL_BASE +
        // "/system/users/u1/softwareinfo/bt1.ota".
        String url = HttpRequest.URL_BASE +
                String.format("/system/users/%1$s/softwareinfo/bt1.ota", ApplicationController
                        .getInstance().getCurrentUserId());
        LogUtil.getInstance().i("url = " + url);
        RequestUtils.get(mActivity, url, new HashMap<>(), 0, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String o) {
                LogUtil.getInstance().d("onSuccess result = " + o);
                // The reply is expected to be a JSON object; a missing "Url" or "Latest" key
                // leaves the matching field null, and a null serverVersion makes the update click
                // return early.
                JSONObject object = JSON.parseObject(o);
                downloadUrl = object.getString("Url");
                serverVersion = object.getString("Latest");
                isNeedUpgrade();
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String errorMsg) {
                // On failure only a log is written, so serverVersion and downloadUrl keep the
                // values cached from the activity.
                LogUtil.getInstance().e("e = " + e.getMessage() + "\r\n" +
                        "onFailure code = " + errorCode + " & errorMsg = " + errorMsg);
            }
        });
    }

    @Override
    public void initData() {
        // A null model is allowed here and is checked by every refresh method, which blank or hide
        // their views for it.
        mBandModel = Controller.getWatchService().getStageWatch();
        mActivity = (BaseSettingActivity) getActivity();
        careeId = mActivity.getCareeId();
        device = KCTBluetoothManager.getInstance().getConnectDevice();
        bandDeviceEntity = SharedPreferencesUtils.getBandDeviceEntity();
        currentVersion = mActivity.getCurrentVersion();
        serverVersion = mActivity.getServerVersion();
        downloadUrl = mActivity.getDownloadUrl();
        // The message is formatted with the device name, or an empty string when there is no
        // model; the listener only acts on confirmation.
        deleteDialog = new AlertDialog(mActivity, null,
                String.format(getString(R.string.dialog_message_remove),
                        mBandModel == null ? "" : mBandModel.getDeviceName()), true,
                0, (which, confirmed) -> {
            if (confirmed) {
                // Only device types 2 and 1 do anything on confirm; types 0 and 3 can open the
                // dialog from onClick but confirming does nothing for them.
                if (mBandModel.getDevice() == 2) {
                    deleteFitbit();
                } else if (mBandModel.getDevice() == 1) {
                    // Without a stored address the unpair path ends here with no message.
                    String address = PreferencesUtils.getAddress(mActivity);
                    if (!TextUtils.isEmpty(address)) {
                        // The reconnectable flag is stored as false before the Bluetooth checks,
                        // so it stays false even when Bluetooth is off or unpair fails.
                        PreferencesUtils.putReconnectable(mActivity, false);
                        try {
                            // getRemoteDevice throws IllegalArgumentException for a malformed
                            // address; the catch below ends the flow with no message.
                            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
                                    .getRemoteDevice(address);
                            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                                showShortToast(getString(R.string.pls_switch_bt_on));
                            } else {
                                //解除绑定成功了
                                if (KCTBluetoothManager.getInstance().unPair(device)) {
                                    // Local state is cleared only after unpair reports success;
                                    // the server record is deleted only if an entity was saved,
                                    // and deleteDevice then finishes the activity.
                                    PreferencesUtils.putAddress(mActivity, null);
                                    if (bandDeviceEntity != null) {
                                        showLoading();
                                        deleteDevice(bandDeviceEntity);
                                        SharedPreferencesUtils.setBandDeviceEntity(null);
                                    }
                                    BandManager.getInstance().saveCurrentBand(null);
                                }
                            }
                        } catch (Throwable throwable) {
                        }
                    }
                }
            }
        });
    }


    /**
     * 更新连接状态对应的背景图
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshConnectState(MessageEvent event) {
        // Any other message is ignored; for connect_state the payload is unboxed to int, so it
        // must be an Integer.
        if (event.getMessage().equals("connect_state")) {
            LogUtil.getInstance().d(" --- newState = " + event.getObject());
            bt1ConnectionState = (int) event.getObject();
            refreshConnectionStatus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the cached model each time the page returns to the foreground.
        refreshDevice();
        //获取服务器版本
        getServiceVersion();
        //判断是否有新版本
        isNeedUpgrade();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void initView() {
        // The version text is set only when a value is cached; otherwise the layout's text stays
        // until the firmware event arrives.
        if (currentVersion != null) {
            tvVersion.setText(currentVersion);
        }
        refreshDevice();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a recreated view registers again without
        // a duplicate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_device_sync) {
            //打开Fitbit同步页面
            startActivity(new Intent(mActivity, FitBitIntegrationWebviewActivity.class));
        } else if (id == R.id.tv_remove_device) {
            //解除约束设备
            if (mBandModel == null) {
                return;
            }
            // Every known device type 0 to 3 opens the same dialog; other values and a null model
            // do nothing.
            if (mBandModel.getDevice() == 0) {
                deleteDialog.show();
            } else if (mBandModel.getDevice() == 1) {
                deleteDialog.show();
            } else if (mBandModel.getDevice() == 3) {
                deleteDialog.show();
            } else if (mBandModel.getDevice() == 2) {
                deleteDialog.show();
            }
        } else if (id == R.id.rl_fireware_update) {
            // Connect state 3 is the only state accepted, the same value refreshConnectionStatus
            // draws as connected.
            if (device == null | KCTBluetoothManager.getInstance().getConnectState() != 3) {
                showShortToast("The connected device is null!");
                return;
            }
            // Both versions are required because the comparison below and the next page use them.
            if (currentVersion == null | serverVersion == null) {
                return;
            }
            //判断是否需要升级，如果不需要升级，不执行任何操作
            if (!Utils.versionCompare(currentVersion, serverVersion)) {
                return;
            }
            // The bundle keys here are the names the update page receives its arguments under, so
            // renaming one must be matched there.
            FirewareUpdateFragment updateFragment = new FirewareUpdateFragment();
            Bundle bundle = new Bundle();
            bundle.putString("currentVersion", currentVersion);
            bundle.putString("serverVersion", serverVersion);
            bundle.putString("downloadUrl", downloadUrl);
            bundle.putInt("braceletType", braceletType);
            bundle.putInt("platformCode", platformCode);
            updateFragment.setArguments(bundle);
            mActivity.jump2Next(updateFragment);
        }
    }


    /**
     * 设备常显信息
     */
    private void refreshDevice() {
        // Each part reads mBandModel and careeId independently, so the order only affects when
        // views change, not the result.
        refreshDeviceName();
        refreshBattery();
        refreshConnectionStatus();
        refreshDeviceFirmware();
        refreshRemoveDevice();
    }

    /**
     * 移除按钮控制
     */
    private void refreshRemoveDevice() {
        // The remove button is shown only while careeId is null; a non-null careeId hides it.
        if (careeId == null) {
            tvRemoveDevice.setVisibility(View.VISIBLE);
        } else {
            tvRemoveDevice.setVisibility(View.GONE);
        }
    }

    /**
     * 同步与固件
     */
    private void refreshDeviceFirmware() {
        // With no model both the sync and update rows are hidden.
        if (mBandModel == null) {
            rlDeviceSync.setVisibility(View.GONE);
            rlUpdate.setVisibility(View.GONE);
            return;
        }
        // The update row appears only for device type 1 with a null careeId; the sync row appears
        // only for device type 2.
        if (mBandModel.getDevice() == 1) {
            //bt1
            if (careeId == null) {
                //本人
                rlDeviceSync.setVisibility(View.GONE);
                rlUpdate.setVisibility(View.VISIBLE);
            } else {
                rlDeviceSync.setVisibility(View.GONE);
                rlUpdate.setVisibility(View.GONE);
            }
        } else if (mBandModel.getDevice() == 2) {
            //fitbit
            rlDeviceSync.setVisibility(View.VISIBLE);
            rlUpdate.setVisibility(View.GONE);
        } else {
            rlDeviceSync.setVisibility(View.GONE);
            rlUpdate.setVisibility(View.GONE);
        }

    }

    /**
     * 设备名称和版本ID
     */
    private void refreshDeviceName() {
        if (mBandModel == null) {
            mActivity.setTitle("");
            tvDeviceId.setText("");
            rlDeviceId.setVisibility(View.GONE);
            return;
        }

        if (mBandModel.getDevice() == 1) {
            mActivity.setTitle(context.getResources().getString(R.string.label_device_bt1));
            String deviceAddress = mBandModel.getDeviceAddress();
            // TextUtils.isEmpty treats null as empty, so a missing address falls back to the
            // version name.
            String deviceId = TextUtils.isEmpty(deviceAddress) ? mBandModel
                    .getDeviceVersionName() : deviceAddress;
            tvDeviceId.setText(deviceId);
            rlDeviceId.setVisibility(View.VISIBLE);
        } else if (mBandModel.getDevice() == 2) {
            // Device type 2 picks one of three titles from the exact device name string; the
            // identifier text is the version name in all three.
            if ("Versa 2".equals(mBandModel.getDeviceName())) {
                mActivity.setTitle(context.getResources().getString(R.string.name_device_fitbit_versa2));
                tvDeviceId.setText(mBandModel.getDeviceVersionName());
                rlDeviceId.setVisibility(View.VISIBLE);
            } else if ("Ionic".equals(mBandModel.getDeviceName())) {
                mActivity.setTitle(context.getResources().getString(R.string.name_device_fitbit_ionic));
                tvDeviceId.setText(mBandModel.getDeviceVersionName());
                rlDeviceId.setVisibility(View.VISIBLE);
            } else {

                mActivity.setTitle(context.getResources().getString(R.string.name_device_fitbit));
                tvDeviceId.setText(mBandModel.getDeviceVersionName());
                rlDeviceId.setVisibility(View.VISIBLE);
            }
        } else {
            mActivity.setTitle("");
            tvDeviceId.setText("");
            rlDeviceId.setVisibility(View.GONE);
        }
    }

    /**
     * 电量
     */
    private void refreshBattery() {
        if (mBandModel == null) {
            tvPower.setText("");
            ivPowerIcon.setImageDrawable(null);
        } else {
            // Ranges map to icons: 0 or less shows a dash with no icon, 1–9 the 10 icon, 10–24 the
            // 25 icon, 25–49 the 50 icon, 50–94 the 75 icon and 95–100 the 100 icon; for example
            // 30 shows "30 %" with the 50 icon.
            if (mBandModel.getDeviceBattery() <= 0) {
                tvPower.setText("\u2014");
                ivPowerIcon.setImageDrawable(null);
            } else if (mBandModel.getDeviceBattery() < 10) {
                tvPower.setText(mBandModel.getDeviceBattery() + " %");
                ivPowerIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap
                        .icon_power_10));
            } else if (mBandModel.getDeviceBattery() < 25) {
                tvPower.setText(mBandModel.getDeviceBattery() + " %");
                ivPowerIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap
                        .icon_power_25));
            } else if (mBandModel.getDeviceBattery() < 50) {
                tvPower.setText(mBandModel.getDeviceBattery() + " %");
                ivPowerIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap
                        .icon_power_50));
            } else if (mBandModel.getDeviceBattery() < 95) {
                tvPower.setText(mBandModel.getDeviceBattery() + " %");
                ivPowerIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap
                        .icon_power_75));
            } else if (mBandModel.getDeviceBattery() <= 100) {
                tvPower.setText(mBandModel.getDeviceBattery() + " %");
                ivPowerIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap
                        .icon_power_100));
            } else {
                // Values above 100 blank both text and icon.
                tvPower.setText("");
                ivPowerIcon.setImageDrawable(null);
            }
        }
    }

    private void refreshConnectionStatus() {
        if (mBandModel == null) {
            ivConnectedDevice.setImageDrawable(null);
        } else if (mBandModel.getDevice() == 1) {
            // The live Bluetooth state is used only when careeId is null: 2 and 4 draw
            // disconnected and 3 draws connected. Otherwise, or for any other state such as the
            // initial 0, the model's stored state string decides.
            if (careeId == null && bt1ConnectionState == 4) {
                ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R.drawable
                        .disconnect_band_bt1));
            } else if (careeId == null && bt1ConnectionState == 2) {
                ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R.drawable
                        .disconnect_band_bt1));
            } else if (careeId == null && bt1ConnectionState == 3) {
                ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R.drawable
                        .connect_band_bt1));
            } else if ("CONNECTED".equals(mBandModel.getDeviceState())) {
                ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R.drawable
                        .connect_band_bt1));
            } else if ("INTEGRATED".equals(mBandModel.getDeviceState())) {
                ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R.drawable
                        .connect_band_bt1));
            } else {
                ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R.drawable
                        .disconnect_band_bt1));
            }
        } else if (mBandModel.getDevice() == 2) {
            // The image set is chosen by exact device name, with a generic set for any other name,
            // and the same state rules apply in each set.
            if ("Versa 2".equals(mBandModel.getDeviceName())) {
                if ("CONNECTED".equals(mBandModel.getDeviceState())) {
                    ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R
                            .drawable.connect_band_versa2));
                } else if ("INTEGRATED".equals(mBandModel.getDeviceState())) {
                    ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R
                            .drawable.connect_band_versa2));
                } else {
                    ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R
                            .drawable.disconnect_band_versa2));
                }
            } else if ("Ionic".equals(mBandModel.getDeviceName())) {
                if ("CONNECTED".equals(mBandModel.getDeviceState())) {
                    ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R
                            .drawable.connect_band_ionic));
                } else if ("INTEGRATED".equals(mBandModel.getDeviceState())) {
                    ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R
                            .drawable.connect_band_ionic));
                } else {
                    ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R
                            .drawable.disconnect_band_ionic));
                }
            } else {
                if ("CONNECTED".equals(mBandModel.getDeviceState())) {
                    ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R
                            .drawable.connect_band_fitbit));
                } else if ("INTEGRATED".equals(mBandModel.getDeviceState())) {
                    ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R
                            .drawable.connect_band_fitbit));
                } else {
                    ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R
                            .drawable.disconnect_band_fitbit));
                }
            }

        } else {
            ivConnectedDevice.setImageDrawable(null);
        }
    }

    //判断固件是否存在最新版本
    private void isNeedUpgrade() {
        refreshVersionIcon();
    }

    private void refreshVersionIcon() {
        if (careeId == null) {
            // The upgrade label and arrow replace the version text only when careeId is null and
            // the comparison reports a newer version.
            if (Utils.versionCompare(currentVersion, serverVersion)) {
                tvVersion.setVisibility(View.GONE);
                tvUpgrade.setVisibility(View.VISIBLE);
                ivArrows.setVisibility(View.VISIBLE);
            } else {
                tvVersion.setVisibility(View.VISIBLE);
                tvUpgrade.setVisibility(View.GONE);
                ivArrows.setVisibility(View.GONE);
            }
        } else {
            tvVersion.setVisibility(View.VISIBLE);
            tvUpgrade.setVisibility(View.GONE);
            ivArrows.setVisibility(View.GONE);
        }
    }

    /**
     * 删除设备
     */
    private void deleteDevice(BandDeviceEntity entity) {
        String url = HttpRequest.getBandInfo;
        // When the base path holds the placeholder, it is replaced by a built path if a user id
        // exists, e.g. user "u1" with careeId "c9" gives URL_BASE +
        // "/setting/users/u1/band?GiveeId=c9".
        if (url.contains("{user_uuid}")) {
            if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                url = HttpRequest.URL_BASE + "/setting/users/" + ApplicationController
                        .getInstance().getCurrentUserId() + "/band";
            }
            if (careeId != null) {
                url += "?GiveeId=" + careeId;
            }
        }
        LogUtil.getInstance().i("deleteDevice url = " + url);
        // The callback does not check requestCode, resultJson or the exception; every response
        // ends the page the same way.
        HttpRequest.delete(entity, url, 100, new
                OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        LogUtil.getInstance().i("deleteDevice —— requestCode = " + requestCode +
                                " -- resultJson = " + resultJson);
                        hideLoading();
                        // Bluetooth is closed only for device type 1, since device type 2 is not
                        // linked over this manager.
                        if (mBandModel.getDevice() == 1) {
                            KCTBluetoothManager.getInstance().close();
                        }
                        mActivity.finish();
                    }
                });
    }

    private void deleteFitbit() {
        showLoading();
        String url = "https://service.example/fitbit/device/" + ApplicationController.getInstance
                ().getCurrentUserId();
        // A DELETE request with no body; request code 0 is not read by the callback.
        HttpManager.getInstance().doRequest("", url, 0, null, "DELETE", new
                OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception
                            exception) {
                        // Local cleanup runs whatever the response or exception, then deleteDevice
                        // removes the saved band record when one exists.
                        PreferencesUtils.putAddress(mActivity, null);
                        if (bandDeviceEntity != null) {
                            deleteDevice(bandDeviceEntity);
                            SharedPreferencesUtils.setBandDeviceEntity(null);
                        }
                        BandManager.getInstance().saveCurrentBand(null);
                        hideLoading();
                        mActivity.finish();
                    }
                });
    }
}
