/*
 * Shows and changes settings for a band: connection state, battery, firmware text, three toggles
 * (wrist-lift screen, hourly heart monitor, do-not-disturb) and unit and time-format radio
 * choices. onCreate builds the views. initData then either fills them from the connected band or
 * opens the scan screen, and it always fetches the saved settings over HTTP. The GET reply goes
 * through onHttpResponse into refreshSettingFromServer. Each toggle change is written to the band
 * through the bracelet service and then posted to the server, whole, by updateDeviceSettings. A
 * non-null careeId turns off band writes and connect controls and adds a GiveeId query to every
 * request, and EventBus connect-state events re-run refreshDeviceConnectState.
 */
package com.telveno.coco.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.manager.BandManager;
import com.telveno.coco.model.BandModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.PermissionUtils;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.vo.DeviceSettingsVo;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.Log;
import com.melrenia.zhbraceletsdk.ZhBraceletUtils;
import com.melrenia.zhbraceletsdk.service.NotificationSetting;
import com.melrenia.zhbraceletsdk.service.ZhBraceletService;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DeviceActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener,
        OnBottomDragListener, OnHttpResponseListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "DeviceActivity";

    public static Intent createIntent(Context context) {
        return new Intent(context, DeviceActivity.class);
    }

    /**
     * A null gardenerId gives the same intent as the one-argument overload; otherwise the id goes
     * in under the key that getPageCareeId() returns when this is called.
     */
    public static Intent createIntent(Context context, String gardenerId) {
        if (gardenerId == null) {
            return new Intent(context, DeviceActivity.class);
        } else {
            return new Intent(context, DeviceActivity.class).putExtra(ApplicationController.getInstance().getPageCareeId(), gardenerId);
        }
    }


    private LinearLayout llDeviceDisconnected;
    private LinearLayout llDeviceConnected;
    private Button btnConnect, btnDisconnect;

    private LinearLayout llPowerRemaining;
    private ImageView ivPowerRemaining;
    private TextView tvPowerPercent;
    private CheckBox cbBrighten, cbMonitor, cbDisturb;
    private LinearLayout llFirmware;
    private TextView tvFirmware;
    private LinearLayout llFindBand;

    /**
     * Read once when the activity object is built and may be null; refreshDeviceConnectState reads
     * it again on each connected state, so every band call below checks it for null first.
     */
    private ZhBraceletService mBleService = ApplicationController.getInstance().getZhBraceletService();
    /**
     * Filled from the bandVibrateOnNotification field of the last settings GET reply.
     */
    private String[] notifications;
    private NotificationSetting mNotificationSetting = ApplicationController.getInstance().getNotificationSetting();;
    /**
     * True only while refreshSettingFromServer applies server values, so onCheckedChanged returns
     * before touching the band or the server.
     */
    private boolean applyingServerSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);

        // Pairs with the unregister in onDestroy; between the two, EVENT_DEVICE_CONNECT_STATE
        // posts reach changeConnectState.
        EventBus.getDefault().register(this);

        initView();
        initData();
        // Listeners are attached after initData, so the setChecked calls that
        // refreshSettingFromDevice makes at start-up fire no onCheckedChanged and post nothing to
        // the server; refreshes after a later connect event do post.
        initEvent();

        initHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initView() {
        llDeviceDisconnected = findView(R.id.ll_device_disconnected);
        llDeviceConnected = findView(R.id.ll_device_connected);
        btnConnect = findView(R.id.btn_connect);
        btnDisconnect = findView(R.id.btn_disconnect);

        llPowerRemaining = findView(R.id.ll_power_remaining);
        ivPowerRemaining = findView(R.id.iv_power_remaining);
        tvPowerPercent = findView(R.id.tv_power_percent);

        cbBrighten = findView(R.id.cb_brighten);
        cbMonitor = findView(R.id.cb_monitor);
        cbDisturb = findView(R.id.cb_disturb);

        llFirmware = findView(R.id.ll_firmware);
        tvFirmware = findView(R.id.tv_firmware);
        llFindBand = findView(R.id.ll_find_band);

        // Only the battery row and the connect and disconnect buttons are hidden; the firmware
        // row, find-band row and toggles stay visible.
        if (careeId != null) {
            // Hide the operation.
            llPowerRemaining.setVisibility(View.GONE);
            btnConnect.setVisibility(View.GONE);
            btnDisconnect.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // Ask for notification access if it is not enabled.
        if (null == careeId ) {
            // The dialog appears only when careeId is null, a service exists and
            // ZhBraceletUtils.isEnabled reports false.
            if (null != mBleService) {
                if (!ZhBraceletUtils.isEnabled(context)) {
                    OpenNoticeDialog();
                }
            }
        }

        if (careeId == null) {
            // Start scan if device is not connected.
            if (ZhBraceletUtils.DeviceIsBand(this)) {
                // When DeviceIsBand reports true the panels are set from the live connection;
                // otherwise the scan activity is started instead.
                refreshDeviceConnectState();
            } else {

                // Start device scan activity.
                intent = DeviceScanActivity.createIntent(context);
                toActivity(intent);
            }

            // Sync device settings....
            syncDeviceSettings();
        } else {
            // Both branches request the server settings, so the GET is sent even while the scan
            // screen is opening.
            syncDeviceSettings();
        }
    }

    /**
     * The dialog is built with type 1001; the callback does nothing when enable is false, and with
     * enable true and type 1001 it opens notification access through ZhBraceletUtils.
     */
    void OpenNoticeDialog(){
        new AlertDialog(context, getString(R.string.tips_title_notification_turn_on)
            , getString(R.string.tips_notification_turn_on), true, 1001,
                        new AlertDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(int type, boolean enable) {
                                if(!enable){
                                    return;
                                }
                                if( 1001 == type) {
                                    ZhBraceletUtils.openNotificationAccess(context);
                                }

                            }}
                        ).show();
        }

    @Override
    public void initEvent() {
        btnConnect.setOnClickListener(DeviceActivity.this);
        btnDisconnect.setOnClickListener(DeviceActivity.this);
        llFirmware.setOnClickListener(DeviceActivity.this);
        llFindBand.setOnClickListener(DeviceActivity.this);

        cbBrighten.setOnCheckedChangeListener(this);
        cbDisturb.setOnCheckedChangeListener(this);
        cbMonitor.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(final View v) {
        // A true result from avoidRepeatClick drops the click, so a quick double tap cannot start
        // two scans or two find-device commands.
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        final int id = v.getId();
        if (id == R.id.btn_connect) {
            // Start device scan activity.
            intent = DeviceScanActivity.createIntent(context);
            toActivity(intent);
        } else if (id == R.id.btn_disconnect) {
            // Only posts value 0 under EVENT_DEVICE_UNBIND and changes no view here; the panels
            // switch only when a later EVENT_DEVICE_CONNECT_STATE event runs
            // refreshDeviceConnectState.
            EventBus.getDefault().post(0, "EVENT_DEVICE_UNBIND");
        } else if (id == R.id.ll_find_band){
            if (null != mBleService) {
                mBleService.findDevice();
            }
        }

    }

    /**
     * Every reply passes a shared error check before it is routed by requestCode. A parse
     * exception shows request_failed, logs the request code and stops. errorCode 100000 and
     * errorCode-with-description replies also stop here. Only replies that pass all three reach
     * the switch.
     */
    @Override
    public void onHttpResponse(int requestCode, String result, Exception e) {
        hideLoading();
        JSONObject json = null;
        Integer errorCode = null;
        String description = null;
        try {
            json = JSON.parseObject(result);
            errorCode = json.getInteger("errorCode");
            description = json.getString("description");
            // Checked before the generic error path: the saved user is cleared, and pressing the
            // dialog button with type 100000 opens LoginActivity and finishes this screen.
            if (errorCode != null && errorCode == 100000) {
                hideLoading();
                ApplicationController.getInstance().saveCurrentUser(null);
                new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false, 100000, false,
                        new AlertDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(int type, boolean enable) {
                                if (type == 100000) {
                                    intent = LoginActivity.createIntent(context);
                                    toActivity(intent);
                                    finish();
                                }
                            }
                        }
                ).show();
                return;
            }
            // Both fields must be non-null to count as an error, so a body such as {"errorCode":5}
            // with no description falls through to the switch.
            if (errorCode != null & description != null) {
                hideLoading();
                HttpRequest.showHttpErrorInfo(errorCode, context);
                return;
            }
        } catch (Exception ex) {
            hideLoading();
            ex.printStackTrace();
            showShortToast(R.string.request_failed);
            Log.e(TAG, "onHttpResponse pase JSON error. Request Code=>" + requestCode);
            return;
        }
        switch (requestCode) {
            case HttpRequest.REQUEST_CODE_DEVICE_SETTINGS_GET:

                if (result == null) {
                    showShortToast(R.string.request_failed);
                    return;
                }
                // If this second parse throws, settings stays null, so the toast shows and no
                // value reaches the UI or the band.
                DeviceSettingsVo settings = null;
                try {
                    settings = com.telveno.library.util.JSON.parseObject(result, DeviceSettingsVo.class);
                } catch (Exception e1) {
                    Log.e(TAG, "onHttpResponse  try { user = Json.parseObject(... >> } catch (JSONException e1) {\n" + e1.getMessage());
                    showShortToast(R.string.request_failed);
                }
//            <editor-fold desc="Set settings into UI.">
                if (settings != null) {
                    notifications = settings.getBandVibrateOnNotification();
                    refreshSettingFromServer(settings);
                }
//            </editor-fold>
                break;
            // POST replies carry nothing used here; only the loading indicator, shown for careeId
            // posts, is hidden.
            case HttpRequest.REQUEST_CODE_DEVICE_SETTINGS_POST: // Update device settings
            {
                hideLoading();
            }
            break;
        }
    }


    @Override
    public void onReturnClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onDragBottom(boolean v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, for any request code, also closes this screen, using
        // null_anim as the exit animation.
        if (resultCode != Activity.RESULT_OK) {
            exitAnim = R.anim.null_anim;
            finish();
        }
    }

    /**
     * Handles all three checkboxes. The band is written only when a service exists and careeId is
     * null, but the server update below always runs, including for changes made programmatically
     * by refreshSettingFromDevice; those made by refreshSettingFromServer are skipped.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        if (applyingServerSettings) return;

        int id = buttonView.getId();
        if (id == R.id.cb_monitor) {
            Log.i(TAG, getString(R.string.label_device_monitor) + " = " + isChecked);
            if (null != mBleService) {
                if (careeId == null) {
                    mBleService.setPoHeart(isChecked);
                }
            }
        } else if (id == R.id.cb_brighten) {
            Log.i(TAG, getString(R.string.label_device_brighten) + " = " + isChecked);
            if (null != mBleService) {
                if (careeId == null) {
                    mBleService.setTaiWan(isChecked);
                }
            }
        } else if (id == R.id.cb_disturb) {
            Log.i(TAG, getString(R.string.label_device_disturb) + " = " + isChecked);
            if (null != mBleService) {
                if (careeId == null) {
                    mBleService.setNotDisturb(isChecked);
                }
            }
        }
        //Every time, save the data into server.
        updateDeviceSettings();
    }   // end void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {


    /**
     * Reads the group's current checked id rather than the checkedId argument. Imperial maps to
     * setUnit(true), metric to setUnit(false), 12h to setTimeFormat(false) and 24h to
     * setTimeFormat(true). The post that follows sends only the checkbox states and firmware text,
     * and it runs even when no id matches.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        int checkedRadioButtonId = group.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.rb_imperical) {
            Log.i(TAG, "Units imperical, setUnit(true) ");
            if (null != mBleService) {
                if (careeId == null) {
                    mBleService.setUnit(true);
                }
            }
        } else if (checkedRadioButtonId == R.id.rb_metric) {
            Log.i(TAG, "Units metric, setUnit(false) ");
            if (null != mBleService) {
                if (careeId == null) {
                    mBleService.setUnit(false);
                }
            }
        } else if (checkedRadioButtonId == R.id.rb_12h) {
            Log.i(TAG, "Time format 12H, setTimeFormat(false)");
            if (null != mBleService) {
                if (careeId == null) {
                    mBleService.setTimeFormat(false);
                }
            }
        } else if (checkedRadioButtonId == R.id.rb_24h) {
            Log.i(TAG, "Time format 24H, setTimeFormat(true)");
            if (null != mBleService) {
                if (careeId == null) {
                    mBleService.setTimeFormat(true);
                }
            }
        }

        updateDeviceSettings();
    }

    /**
     * The state argument is ignored; the connection is read again from ApplicationController.
     */
    @Subscriber(tag = "EVENT_DEVICE_CONNECT_STATE")
    public void changeConnectState(int state) {
        refreshDeviceConnectState();
    }

    /**
     * On connect it reads the service and notification setting again, because the values captured
     * when the object was built may be stale or null, then fills the views from the band; on
     * disconnect only the two panels swap.
     */
    private void refreshDeviceConnectState() {
        if (ApplicationController.getInstance().isConnected()) {
            llDeviceConnected.setVisibility(View.VISIBLE);
            llDeviceDisconnected.setVisibility(View.GONE);
            mBleService = ApplicationController.getInstance().getZhBraceletService();
            mNotificationSetting = ApplicationController.getInstance().getNotificationSetting();
            refreshSettingFromDevice();
        } else {
            llDeviceConnected.setVisibility(View.GONE);
            llDeviceDisconnected.setVisibility(View.VISIBLE);
        }
    }


    // Refresh devices setting, since we can get
    // device's setting;
    private void refreshSettingFromDevice() {
        if (null != mBleService) {
            if (ApplicationController.getInstance().isConnected()) {
                // setChecked fires the listener only when the value changes, so an unchanged box
                // neither writes the band nor posts, while each changed box writes its value back
                // to the band and posts.
                cbBrighten.setChecked(mBleService.getTaiWan());
                cbMonitor.setChecked(mBleService.getPoHeart());
                cbDisturb.setChecked(mBleService.getNotDisturb());
                BandModel device = BandManager.getInstance().getCurrentDevice();
                if (device != null) {
                    tvFirmware.setText(String.valueOf(device.getDeviceVersionNumber()));
                    int power = device.getDeviceBattery();
                    ;

                    // The battery percent becomes the layout weight directly: a battery of 40
                    // gives weight 40.0 and the text "40%".
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivPowerRemaining.getLayoutParams();
                    params.weight = power * 1.0f;
                    ivPowerRemaining.setLayoutParams(params);
                    tvPowerPercent.setText(power + "%");
                }
            }   // end if(ApplicationController.getInstance().isConnected()) {
        }   // end if (null != mBleService  {
    }   // end private void refreshSettingFromDevice () {

    private void refreshSettingFromServer(DeviceSettingsVo settings) {
        // setChecked fires onCheckedChanged, which here neither writes the band nor posts the
        // settings back to the server.
        applyingServerSettings = true;
        // A null field is skipped, so a reply without doNotDisturb leaves cbDisturb and the band's
        // setting as they were.
        if (settings.getLiftWristTurnOnBandScreen() != null) {
            cbBrighten.setChecked(settings.getLiftWristTurnOnBandScreen());
            if (null != mBleService) {
                if (careeId == null) {
                    // The band is written here directly because the flag stops onCheckedChanged
                    // from doing it.
                    mBleService.setTaiWan(settings.getLiftWristTurnOnBandScreen());
                }
            }
        }
        if (settings.getHourlyHrMonitor() != null) {
            cbMonitor.setChecked(settings.getHourlyHrMonitor());
            if (null != mBleService) {
                if (careeId == null) {
                    mBleService.setPoHeart(settings.getHourlyHrMonitor());
                }
            }

        }
        if (settings.getDoNotDisturb() != null) {
            cbDisturb.setChecked(settings.getDoNotDisturb());
            if (null != mBleService) {
                if (careeId == null) {
                    mBleService.setNotDisturb(settings.getDoNotDisturb());
                }
            }
        }
        applyingServerSettings = false;
    }

    private Handler mHandler;
    private static final int REQUEST_TO_DEVICE_SCAN = 1;

    /**
     * Created during onCreate on the main thread; handleMessage has no cases, so every message
     * only reaches the default Handler handling.
     */
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Both location permissions are checked and requested together as one array.
     */
    private final String[] PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * REQUEST_CODE_RESULT and REQUEST_CODE_PERMISSIONS pick the branch in
     * onRequestPermissionsResult, and the two DIALOG_ values are the type ids given to the
     * dialogs.
     */
    private final int REQUEST_CODE_RESULT = 1;
    private final int REQUEST_CODE_PERMISSIONS = 2;
    private final int DIALOG_REQUEST_PERMISSIONS_EXPLAIN = 10;
    private final int DIALOG_REQUEST_PERMISSIONS_SET = 11;

    /**
     * onHasPermission does nothing. The TurnedDown callback shows the explanation dialog first.
     * The TurnedDownAndDontAsk callback requests at once with REQUEST_CODE_PERMISSIONS.
     */
    private void requestMorePermissions() {
        PermissionUtils.checkMorePermissions(context, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                showExplainDialog();
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                PermissionUtils.requestMorePermissions(context, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
            }
        });
    }

    /**
     * Any button press, whatever type or enable, requests again with REQUEST_CODE_PERMISSIONS, so
     * the answer comes back through onRequestPermissionsResult.
     */
    private void showExplainDialog() {
        AlertDialog dialog = new AlertDialog(context, null, getString(R.string.access_request_tip), true, DIALOG_REQUEST_PERMISSIONS_EXPLAIN,
                new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int type, boolean enable) {
                        PermissionUtils.requestMorePermissions(context, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                    }
                }
        );
        dialog.show();
    }

    /**
     * Any button press calls PermissionUtils.toAppSetting, whatever type or enable holds.
     */
    private void showToAppSettingDialog() {
        AlertDialog dialog = new AlertDialog(context, null, getString(R.string.access_request_tip), true, DIALOG_REQUEST_PERMISSIONS_SET,
                new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int type, boolean enable) {
                        PermissionUtils.toAppSetting(context);
                    }
                }
        );
        dialog.show();
    }

    /**
     * REQUEST_CODE_RESULT shows a toast when the grants fail. REQUEST_CODE_PERMISSIONS checks
     * again: TurnedDown shows a toast, and TurnedDownAndDontAsk shows the toast and then the
     * settings dialog. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_RESULT:
                if (!PermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    showShortToast(getString(R.string.access_request_tip_camera));
                }
                break;
            case REQUEST_CODE_PERMISSIONS:
                PermissionUtils.onRequestMorePermissionsResult(context, PERMISSIONS,
                        new PermissionUtils.PermissionCheckCallBack() {
                            @Override
                            public void onHasPermission() {
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDown(String... permission) {
                                showShortToast(getString(R.string.access_request_tip));
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                showShortToast(getString(R.string.access_request_tip));
                                showToAppSettingDialog();
                            }
                        });
                break;
        }
    }

    /**
     * Sends all three checkbox states as they are now plus the firmware label, so every post
     * carries the whole settings object, not just the changed field.
     */
    private void updateDeviceSettings() {
        String userId = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format(HttpRequest.URL_DEVICE_SETTINGS, userId);
        // For example, a careeId of c7 adds "?GiveeId=c7" after the URL built from
        // URL_DEVICE_SETTINGS and the current user id.
        if (careeId != null) {
            url += "?GiveeId=" + careeId;
        }
        DeviceSettingsVo vo = new DeviceSettingsVo();
        vo.setLiftWristTurnOnBandScreen(cbBrighten.isChecked());
        vo.setDoNotDisturb(cbDisturb.isChecked());
        // The firmware text is whatever the label holds, which refreshSettingFromDevice sets from
        // the connected band's version number.
        vo.setFirmwareUpdate(tvFirmware.getText().toString());
        vo.setHourlyHrMonitor(cbMonitor.isChecked());

        HttpRequest.post(vo, url, HttpRequest.REQUEST_CODE_DEVICE_SETTINGS_POST, this);

        // Loading is shown only for careeId posts; onHttpResponse hides it when the reply arrives.
        if (careeId != null) {
            showLoading();
        }
    }

    /**
     * Uses the same URL as updateDeviceSettings but sends a GET. Loading is always shown here and
     * is hidden again in onHttpResponse.
     */
    private void syncDeviceSettings() {
        String userId = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format(HttpRequest.URL_DEVICE_SETTINGS, userId);
        if (careeId != null) {
            url += "?GiveeId=" + careeId;
        }
        HttpRequest.get(null, url, HttpRequest.REQUEST_CODE_DEVICE_SETTINGS_GET, this);
        showLoading();
    }

    /**
     * Returns false so a long press is not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
