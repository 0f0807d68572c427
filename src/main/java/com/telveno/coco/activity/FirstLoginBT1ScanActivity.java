/*
 * Runs a first-login screen that scans for Bluetooth LE devices, lets the user pick one, connects
 * to it through the Bluetooth manager singleton, and then decides whether to open a firmware
 * upgrade screen. Scan results arrive through iConnectListener, which fills bluetoothLeDeviceList
 * for the list adapter. A tap calls connect, and connection state 3 saves the device locally,
 * reports it to the server and starts checkFirmwareVersion. That method requests the device's
 * firmware version and battery, fetches the server's latest version, and starts a one-second timer
 * whose onTimer ticks choose between upgrading, stopping for low battery, or syncing data and
 * finishing. The fields serverVersion, downloadUrl, isDfu and mClickLeDevice are shared between
 * the callbacks and the timer.
 */
package com.telveno.coco.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.callback.IConnectListener;
import com.telveno.coco.adapter.BtAdapter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.common.controller.Controller;
import com.telveno.coco.eventbusmodel.MessageEvent;
import com.telveno.coco.manager.BandManager;
import com.telveno.coco.manager.DataManager;
import com.telveno.coco.model.BandDeviceEntity;
import com.telveno.coco.model.BandModel;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.PreferencesUtils;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.telveno.coco.util.SyncQiwoDataUtils;
import com.telveno.coco.util.Utils;
import com.telveno.coco.view.RadarView;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.base.BaseSettingActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.simple.eventbus.EventBus;

/**
 * Item clicks start a connection and top-bar clicks go back or skip setup; the click listener for
 * views has no body.
 */
public class FirstLoginBT1ScanActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, TopBarView.TopBarListener {
    /**
     * Request code for the upgrade screen; any result for it in onActivityResult finishes this
     * screen with RESULT_OK.
     */
    private static final int ACTIVITY_REQUEST_UPGRADE = 1002;
    /**
     * Shares the value 1 with the permission request code below, but the two arrive through
     * different callbacks (onActivityResult and onRequestPermissionsResult), so they do not meet.
     */
    private static final int ACTIVITY_REQUEST_CODE_ENABLE_LOCATION_SERVICE = 1;
    private static final int PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION = 1;

    /**
     * Both flags go to connect and into the saved preferences, so the stored settings match the
     * ones this connection used.
     */
    private final static boolean encryptIfSupported = false;
    private final static boolean boundAuthIfSupported = false;

    /**
     * Device the user tapped; onConnectState ignores every state change while it is null, and it
     * is passed on to the upgrade screen.
     */
    private BluetoothLeDevice mClickLeDevice;
    private Handler handler = new Handler();
    private BluetoothAdapter bluetoothAdapter;// 设备蓝牙适配器
    private BtAdapter adapter;
    /**
     * Same list object the adapter shows; scan results change it on the main thread through
     * runOnUiThread, and each change is followed by notifyDataSetChanged.
     */
    private volatile List<BluetoothLeDevice> bluetoothLeDeviceList = new ArrayList<>();
    private ListView deviceLv;
    private TopBarView topbar;

    private RadarView radarView;

    private View llSearching;
    private BandModel bandModel;
    private BandDeviceEntity bandDeviceEntity;
    /**
     * Pending five-second check armed by startScan; a posted run acts only if it is still the
     * instance stored here, so nulling or replacing the field disarms it.
     */
    private NotFondOnlyDeviceTimer notFondOnlyDeviceTimer;
    private AlertDialog locationServiceTipDialog;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested together in onCreate on Android 6.0 and later under request code 1, the same value
     * as the fine-location code, which is why onRequestPermissionsResult also checks
     * awaitingLocationPermission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE"
    };
    /**
     * Both stay null until the server answers; a parse error sets both to empty strings.
     */
    private String serverVersion;
    private String downloadUrl;
    private TimerTask task;
    private Timer timer;
    /**
     * Remaining ticks of the update check; start sets 40 and each tick lowers it before checking,
     * so ticks 1 to 39 look for data and the 40th gives up.
     */
    private int timerCounter;
    /**
     * Set in onItemClick from the tapped device's name; it lets onTimer open the upgrade screen
     * without a device version.
     */
    private boolean isDfu = false;
    /**
     * Set only when initEvent itself asks for fine location, so only that request's result starts
     * a scan.
     */
    private boolean awaitingLocationPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login_btscan);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
            checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
            // The outcome of this dialog arrives in onRequestPermissionsResult.
            requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
        // Registered before initEvent can start a scan, so scan results and state changes reach
        // this screen from the first one.
        KCTBluetoothManager.getInstance().registerListener(iConnectListener);
        // initData runs first so bandModel is never null when the connected state fills it.
        initData();
        initView();
        initEvent();
    }

    @Override
    public void initView() {
        deviceLv = findView(R.id.listview_scan);

        llSearching = findView(R.id.ll_scan_searching);
        radarView = findView(R.id.radar);
        // The radar and the searching panel stay visible until onScanDevice adds the first device.
        radarView.start();
        llSearching.setVisibility(View.VISIBLE);

        topbar = findView(R.id.topbar);

        // The adapter wraps the field's list itself, so refreshing after a change needs no new
        // adapter.
        adapter = new BtAdapter(FirstLoginBT1ScanActivity.this, bluetoothLeDeviceList);
        deviceLv.setAdapter(adapter);

        // Android 4.3系统及以上才支持BLE的检测
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 如果没有蓝牙特性，则关闭当前界面
            if (!getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE)) {
                showShortToast(R.string.ble_not_supported);
                this.finish();
            }
        }

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // 判断设备是否有蓝牙适配器
        if (bluetoothAdapter == null) {
            showShortToast(R.string.error_bluetooth_not_supported);
            this.finish();
            return;
        }

        // With Bluetooth off the screen only shows a toast and finishes; no enable request is
        // made.
        if (!bluetoothAdapter.isEnabled()) {
            this.showShortToast(R.string.pls_switch_bt_on);
            this.finish();
        }
    }

    @Override
    public void initData() {
        bandModel = BandManager.getInstance().getCurrentDevice();
        // Without a saved device a blank model is used, and the connected state fills it in.
        if (bandModel == null) {
            bandModel = new BandModel();
        }
    }

    @Override
    public void initEvent() {
        deviceLv.setOnItemClickListener(this);
        topbar.setTopBarListener(this);
        // bluetoothAdapter is null only when initView stopped early, and then no scan or
        // permission request follows.
        if (bluetoothAdapter == null) {
            return;
        }
        // Three cases: Bluetooth off shows a toast, missing fine location on Android 6.0 and later
        // requests it and leaves the scan to onRequestPermissionsResult, and otherwise the list is
        // emptied and scanning starts at once.
        if (!bluetoothAdapter.isEnabled()) {
            this.showShortToast(R.string.pls_switch_bt_on);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(FirstLoginBT1ScanActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            awaitingLocationPermission = true;
            ActivityCompat.requestPermissions(FirstLoginBT1ScanActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION);
        } else {
            bluetoothLeDeviceList.clear();
            adapter.notifyDataSetChanged();
            startScan();
        }
    }

    private void start() {
        // 40 ticks one second apart, the first after one second, give the device and server about
        // 40 seconds to answer.
        timerCounter = 40;
        task = new TimerTask() {
            public void run() {
                // The Timer thread only posts to the handler created with the activity, so onTimer
                // runs on the main thread and can touch dialogs and the fields other callbacks
                // set.
                handler.post(new Runnable() {
                    public void run() {
                        onTimer();
                    }
                });
            }
        };
        timer = new Timer();
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Each tick needs downloadUrl plus either a device version or isDfu. With isDfu the upgrade
     * screen opens at once with current version "DFU"; otherwise the tick waits until server
     * version, device version and battery all exist, then opens the upgrade screen, stops for low
     * battery, or finishes without update when versionCompare returns false.
     */
    private void onTimer() {
        timerCounter--;

        if (timerCounter > 0) {
            // Example: downloadUrl filled, device version still empty and isDfu false falls to the
            // logging branch, and the next tick checks again.
            if (!TextUtils.isEmpty(downloadUrl) && ((!TextUtils.isEmpty(Controller.getDeviceService().getVersion())) || isDfu)) {
                if (isDfu) {
                    stop();

                    timerCounter = 0;
                    Bundle data = new Bundle();
                    data.putParcelable("leDevice", mClickLeDevice);
                    data.putString("currentVersion", "DFU");
                    data.putString("serverVersion", serverVersion);
                    data.putString("downloadUrl", downloadUrl);
                    data.putString("mandatory", "true");
                    // Every value, the flags included, is sent as a string inside the "data"
                    // bundle for the upgrade screen.
                    data.putString("isDfu", "true");

                    BaseSettingActivity.startActivity(this, null, "");
                    Intent intent = new Intent(this, FirstLoginUpdateActivity.class);
                    intent.putExtra("data", data);
                    // The result of this request reaches onActivityResult, which finishes this
                    // screen.
                    toActivity(intent, ACTIVITY_REQUEST_UPGRADE);

                } else {
                    // If the server version, device version or device battery is still null,
                    // nothing happens on this tick. The timer keeps running, so a later tick
                    // checks again.
                    if (serverVersion != null && Controller.getDeviceService().getVersion() != null && Controller.getDeviceService().getBattery()!=null) {
                        if (Utils.versionCompare(Controller.getDeviceService().getVersion(), serverVersion)) {

                            // A null receiver returns the last sticky battery broadcast without
                            // registering anything.
                            Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                            // Example: level 45 of scale 100 gives 45.0; the float cast keeps
                            // fractions, so level 41 of scale 200 gives 20.5, which passes the
                            // check below.
                            float batteryPct = 100 * level / (float) scale;
                            //手機與設備電量不高於20時不進行update
                            if (batteryPct > 20f && Controller.getDeviceService().getBattery() > 20) {
                                timerCounter = 0;
                                stop();

                                Bundle data = new Bundle();
                                data.putParcelable("leDevice", mClickLeDevice);
                                data.putString("currentVersion", Controller.getDeviceService().getVersion());
                                data.putString("serverVersion", serverVersion);
                                data.putString("downloadUrl", downloadUrl);
                                data.putString("mandatory", "true");
                                data.putString("isDfu", "false");

                                Intent intent1 = new Intent(this, FirstLoginUpdateActivity.class);
                                intent1.putExtra("data", data);
                                toActivity(intent1, ACTIVITY_REQUEST_UPGRADE);
                            } else {
                                onFinishBatteryTooLow();
                            }
                        } else {
                            onFinishWithoutUpdate();
                        }
                    }
                }
            } else {
                // Reached while downloadUrl is empty, or the device version is missing outside the
                // isDfu case; the counter keeps falling toward the give-up branch.
                LogUtil.getInstance().w("waiting for the two value");
            }
        } else {
            // After the last tick the screen finishes as if no update were needed, even if the
            // server never answered.
            onFinishWithoutUpdate();
        }
    }

    /**
     * Stops the check, disconnects the device and shows a dialog that cannot be cancelled; its
     * button ends the screen with RESULT_FIRST_USER, which the caller can tell apart from
     * RESULT_OK.
     */
    private void onFinishBatteryTooLow() {
        LogUtil.getInstance().e("onFinishBatteryTooLow");
        timerCounter = 0;
        stop();
        Controller.getDeviceService().disconnect();
        new com.telveno.library.ui.AlertDialog(context, null, this.getString(R.string.dialog_battery_too_low), false, 0, false, new com.telveno.library.ui.AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isBtnOk) {
                        Intent intent = new Intent();
                        intent.putExtra("leDevice", mClickLeDevice);
                        setResult(FirstLoginBT1ScanActivity.this.RESULT_FIRST_USER);
                        finish();
                    }
                }
        ).show();
    }

    /**
     * Requests a set of data syncs from the connected device (clock time, language, clock format,
     * sleep, heart, steps, temperature, exercise) and closes with RESULT_OK.
     */
    private void onFinishWithoutUpdate() {
        LogUtil.getInstance().e("onFinishWithoutUpdate");
        timerCounter = 0;
        stop();
        SyncQiwoDataUtils.SyncClockTime(this);
        SyncQiwoDataUtils.SyncLanguage(this);
        SyncQiwoDataUtils.SyncClockFormat(this);
        SyncQiwoDataUtils.SyncSleep(this);
        SyncQiwoDataUtils.SyncHeart(this);
        SyncQiwoDataUtils.SyncSteps(this);
        SyncQiwoDataUtils.SyncTemperature(this);
        SyncQiwoDataUtils.SyncExercise(this);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Hides the progress dialog, clears the pending flag that onItemClick and checkFirmwareVersion
     * set, and cancels the timer and task; the null checks let it run more than once.
     */
    private void stop() {
        dismissProgressDialog();
        Controller.getDeviceService().setPending(false);
        if (timer != null) {
            timer.cancel();
            // purge drops the cancelled task from the timer's queue before the reference is
            // released.
            timer.purge();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * onTimer polls the two fields this request fills rather than waiting on this callback.
     */
    private void getServiceVersion() {
        // %1$s takes the current user id as the first argument.
        final String temp = HttpRequest.URL_BASE+String.format("/system/users/%1$s/softwareinfo/bt1.ota", ApplicationController.getInstance().getCurrentUserId());
        final Map<String, Object> map = new HashMap<>();
        RequestUtils.get(context, temp, map, 0, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.getInstance().d("version result:" + result);
                try {
                    JSONObject resultjson = JSON.parseObject(result);
                    serverVersion = resultjson.getString("Latest");
                    downloadUrl = resultjson.getString("Url");
                } catch (Exception e) {
                    e.printStackTrace();
                    serverVersion = "";
                    downloadUrl = "";
                }
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                LogUtil.getInstance().e("e = " + e.getMessage() + "\r\n" + "onFailure code = " + code + " & errorMsg = " + errorMsg);
            }
        });
    }

    /**
     * Called on connection state 3; it marks the device service pending and clears it, asks the
     * device for firmware and battery, asks the server for the latest version, then starts the
     * timer that reads all the replies.
     */
    private void checkFirmwareVersion() {
        Controller.getDeviceService().setPending(true);
        Controller.getDeviceService().clear();
        SyncQiwoDataUtils.SyncFirmware(this);
        SyncQiwoDataUtils.SyncBattery(this);
        getServiceVersion();

        start();
        // The dialog stays until stop hides it.
        this.showProgressDialog(R.string.check_update);
    }


    /**
     * Bluetooth manager callbacks, registered in onCreate and unregistered in onDestroy.
     */
    private IConnectListener iConnectListener = new IConnectListener() {
        @Override
        public void onScanDevice(BluetoothLeDevice device) {
            LogUtil.getInstance().d("BluetoothLeDevice = " + device.toString());
            // Devices without a name are skipped; for the rest, the main thread cancels the
            // five-second check, closes the location dialog, and adds the device only if
            // List.contains, using the device's equals, finds no match.
            if (device.getDevice().getName() != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (notFondOnlyDeviceTimer != null) {
                            handler.removeCallbacks(notFondOnlyDeviceTimer);
                            notFondOnlyDeviceTimer = null;
                        }
                        if (locationServiceTipDialog != null) {
                            locationServiceTipDialog.dismiss();
                            locationServiceTipDialog = null;
                        }
                        if (!bluetoothLeDeviceList.contains(device)) {
                            llSearching.setVisibility(View.GONE);
                            bluetoothLeDeviceList.add(device);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        // Last reported state, read by the delayed toast for state 8 to see whether pairing has
        // moved on.
        private int connectState;
        @Override
        public void onConnectState(int connectTarget, int state) {
            // Scan-time state changes before any tap are ignored.
            if(mClickLeDevice==null){
                return;
            }
            connectState = state;

            LogUtil.getInstance().e("onConnectState = " + state);
            MessageEvent event;
            switch (state) {
                case 2:
                    LogUtil.getInstance().i("STATE_CONNECTING");
                    break;
                // On state 3 (logged as connected), BandManager.removeBand runs, the tapped device
                // becomes the current band and is stored in preferences with its connect flags,
                // the band record goes to the server, a refresh event is posted, and the firmware
                // check begins.
                case 3:
                    LogUtil.getInstance().i("STATE_CONNECTED");
                    dismissProgressDialog();
                    BandManager.getInstance().removeBand();//断连旧设备
                    //判断是否有新升级固件
                    //把当前连接的设备信息放入bandModel，并保存到本地
                    bandModel.setDeviceAddress(mClickLeDevice.getAddress());
                    bandModel.setDeviceName("BT1");
                    bandModel.setDevice(1);
                    bandModel.setDeviceState("CONNECTED");
                    bandModel.setDeviceType(mClickLeDevice.getDeviceType());
                    LogUtil.getInstance().i("bandModel = " + bandModel.toString());
                    BandManager.getInstance().saveCurrentBand(bandModel);
                    bandDeviceEntity = SharedPreferencesUtils.getBandDeviceEntity();
                    DataManager.getInstance().saveDeviceName("BT1");
                    SharedPreferencesUtils.setBandDeviceEntity(bandDeviceEntity);
                    PreferencesUtils.putAddress(getApplicationContext(), mClickLeDevice.getAddress());
                    PreferencesUtils.putName(getApplicationContext(), mClickLeDevice.getName());
                    PreferencesUtils.putDeviceType(getApplicationContext(), mClickLeDevice.getDeviceType());
                    PreferencesUtils.putShouldPairBeforeConnectGatt(getApplicationContext(), mClickLeDevice.shouldPairBeforeConnectGatt());

                    PreferencesUtils.putEncryptIfSupported(getApplicationContext(), encryptIfSupported);
                    PreferencesUtils.putBoundAuthIfSupported(getApplicationContext(), boundAuthIfSupported);
                    PreferencesUtils.putReconnectable(getApplicationContext(), true);

                    // With no saved band record the record is created on the server by POST;
                    // otherwise it is sent by PUT, and setDeviceInfo falls back to POST when the
                    // server answers error code 200003.
                    if (bandDeviceEntity == null) {
                        bandDeviceEntity = new BandDeviceEntity();
                        bandDeviceEntity.setDeviceName("BT1");
                        bandDeviceEntity.setDeviceId(mClickLeDevice.getAddress());
                        bandDeviceEntity.setStatus("CONNECTED");
                        postDeviceInfo(bandDeviceEntity);
                    } else {
                        bandDeviceEntity.setDeviceName("BT1");
                        bandDeviceEntity.setDeviceId(mClickLeDevice.getAddress());
                        bandDeviceEntity.setStatus("CONNECTED");
                        setDeviceInfo(bandDeviceEntity);
                    }
                    event = new MessageEvent("connect_state", 3);
                    // Subscribers to the "EVENT_HEALTH_BT1_REFRESH" tag receive connect state 3.
                    EventBus.getDefault().post(event, "EVENT_HEALTH_BT1_REFRESH");
                    checkFirmwareVersion();
                    break;
                case 4:
                    LogUtil.getInstance().i("STATE_CONNECT_FAIL");
                    dismissProgressDialog();
                    break;
                case 5:
                    LogUtil.getInstance().i("STATE_BOND_AUTH_IN_PROGRESS");
                    showProgressDialog(R.string.waitDeviceAccept);
                    break;
                case 6:
                    LogUtil.getInstance().i("STATE_BOND_AUTH_REJECTED");
                    dismissProgressDialog();
                    showShortToast(getString(R.string.device_rejected));
                    break;
                case 7:
                    LogUtil.getInstance().i("STATE_PAIRING");
                    showProgressDialog(R.string.paring);
                    break;
                case 8:
                    LogUtil.getInstance().i("STATE_PAIRING_REQUEST");
                    showProgressDialog(R.string.paring);
                    // After one second the toast shows only if the state is still 8 and the screen
                    // is at least resumed, so a pairing that moved on, or a screen in the
                    // background, shows nothing.
                    deviceLv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(connectState == 8 && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
                                showShortToast("Please open the Bluetooth pairing request in the notification");
                            }
                        }
                    },1000);
                    break;
                case 9:
                    LogUtil.getInstance().i("STATE_PAIR_SUCCESS");
                    showProgressDialog(R.string.connecting);
                    break;
                case 10:
                    LogUtil.getInstance().i("STATE_PAIR_FAIL");
                    showShortToast(getString(R.string.pairFailed));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCommand_d2a(byte[] data) {

        }

        @Override
        public void onConnectDevice(BluetoothDevice device) {
            LogUtil.getInstance().i("onConnectDevice BluetoothDevice = " + device.toString());
        }
    };

    /**
     * The per-user path replaces the template only when it holds "{user_uuid}" and a user id
     * exists; otherwise the template is used unchanged. The reply is not read.
     */
    private void postDeviceInfo(BandDeviceEntity bandDeviceEntity) {
        String getBandBindUrl = HttpRequest.getBandInfo;
        if (getBandBindUrl.contains("{user_uuid}")) {
            if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                getBandBindUrl = HttpRequest.URL_BASE + "/setting/users/" + ApplicationController.getInstance().getCurrentUserId() + "/band";
            }
        }
        LogUtil.getInstance().i("post_getDeviceInfo url = " + getBandBindUrl);
        HttpRequest.post(bandDeviceEntity, getBandBindUrl, 100, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
            }
        });
    }

    /**
     * Same URL rule as postDeviceInfo, but sent by PUT, with the reply checked for the error that
     * triggers a POST.
     */
    private void setDeviceInfo(BandDeviceEntity bandDeviceEntity) {
        String getBandBindUrl = HttpRequest.getBandInfo;
        if (getBandBindUrl.contains("{user_uuid}")) {
            if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                getBandBindUrl = HttpRequest.URL_BASE + "/setting/users/" + ApplicationController.getInstance().getCurrentUserId() + "/band";
            }
        }
        LogUtil.getInstance().i("getDeviceInfo url = " + getBandBindUrl);
        HttpRequest.put(bandDeviceEntity, getBandBindUrl, 100, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                LogUtil.getInstance().i("requestCode = " + requestCode + " -- resultJson = " + resultJson);
                // Empty replies and replies without errorCode end here.
                if (!TextUtils.isEmpty(resultJson)) {
                    JSONObject jsonObj = JSON.parseObject(resultJson);
                    String errorCode = jsonObj.getString("errorCode");
                    if (!TextUtils.isEmpty(errorCode)) {
                        if (errorCode.equals("200003")) {
                            postDeviceInfo(bandDeviceEntity);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public void subClick() {

    }

    /**
     * Skips device setup and reports RESULT_OK, the same result as a connection that needed no
     * update.
     */
    @Override
    public void rightClick() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The state changes that follow connect arrive in onConnectState, which needs mClickLeDevice
     * set here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BluetoothLeDevice leDevice = (BluetoothLeDevice) adapter.getItem(position);
        // getItem may give null, and then the tap does nothing.
        if (leDevice == null) {
            return;
        }
        // Scanning stops before connecting, which also disarms the five-second check.
        stopScan();
        // The match is case-sensitive: a name containing "Dfu" anywhere sets the flag, "dfu" does
        // not, and a null name leaves it false.
        isDfu = leDevice.getName()!=null && leDevice.getName().contains("Dfu");
        mClickLeDevice = leDevice;

        this.showProgressDialog(R.string.connecting);
        // The pending flag stays set until stop clears it after the update check.
        Controller.getDeviceService().setPending(true);
        KCTBluetoothManager.getInstance()
                .connect(leDevice.getDevice(),
                        leDevice.getDeviceType(),
                        leDevice.shouldPairBeforeConnectGatt(),
                        encryptIfSupported,
                        boundAuthIfSupported
                );
    }

    /**
     * Runs five seconds after startScan; the identity check drops a run whose instance stopScan,
     * onScanDevice or a newer startScan has replaced.
     */
    private class NotFondOnlyDeviceTimer implements Runnable {
        @Override
        public void run() {
            if (this != notFondOnlyDeviceTimer) {
                return;
            }
            notFondOnlyDeviceTimer = null;
            // With location on and no device found a reminder toast shows; in the other cases,
            // such as location off, the location dialog opens.
            if (isLocationServiceEnable() & bluetoothLeDeviceList.size() == 0) {
                showShortToast(getString(R.string.bt1_ble_remind));
            } else {
                showLocationServiceTipDialog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the deferred scan only for the request made in initEvent and only once fine
        // location is granted; a denial leaves the screen without a scan.
        if (requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION && awaitingLocationPermission
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            awaitingLocationPermission = false;
            bluetoothLeDeviceList.clear();
            adapter.notifyDataSetChanged();
            startScan();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the scan and unregistering keep the manager from calling into this destroyed
        // screen.
        stopScan();
        KCTBluetoothManager.getInstance().unregisterListener(iConnectListener);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Each call arms a fresh five-second check; an earlier instance still posted fails the
     * identity check when it runs.
     */
    private void startScan() {
        radarView.start();

        KCTBluetoothManager.getInstance().scanDevice(true);
        notFondOnlyDeviceTimer = new NotFondOnlyDeviceTimer();
        handler.postDelayed(notFondOnlyDeviceTimer, 5000L);
    }

    /**
     * Also disarms the pending check, so a scan stopped by a tap or by leaving for location
     * settings shows no reminder.
     */
    private void stopScan() {
        radarView.stop();

        KCTBluetoothManager.getInstance().scanDevice(false);
        if (notFondOnlyDeviceTimer != null) {
            handler.removeCallbacks(notFondOnlyDeviceTimer);
            notFondOnlyDeviceTimer = null;
        }
    }

    /**
     * Android 4.4 and later read LOCATION_MODE and treat any read error as off; older versions
     * derive a mode from the allowed-providers string. Only mode 0, which is LOCATION_MODE_OFF,
     * returns false.
     */
    private boolean isLocationServiceEnable() {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Throwable    throwable) {
                Log.e("isLocationServiceEnable", "Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE): " +
                        throwable, throwable);
                locationMode = Settings.Secure.LOCATION_MODE_OFF;
            }
        } else {
            // Example: "gps,network" gives 3, "gps" gives 1, "network" gives 2, and an empty or
            // null string gives 0, which counts as off.
            String locationProviders = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (!TextUtils.isEmpty(locationProviders)) {
                boolean contains = locationProviders.contains(LocationManager.GPS_PROVIDER);
                if (contains) {
                    boolean contains1 = locationProviders.contains(LocationManager.NETWORK_PROVIDER);
                    if (contains1) {
                        locationMode = 3;
                    } else {
                        locationMode = 1;
                    }
                } else {
                    boolean contains1 = locationProviders.contains(LocationManager.NETWORK_PROVIDER);
                    if (contains1) {
                        locationMode = 2;
                    } else {
                        locationMode = 0;
                    }
                }
            } else {
                locationMode = 0;
            }
        }
        if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
            return false;
        } else {
            return true;
        }
    }

    private void showLocationServiceTipDialog() {
        // At most one dialog shows at a time; either button or onScanDevice clears the field,
        // which lets a later check open it again.
        if (locationServiceTipDialog == null) {
            locationServiceTipDialog = new AlertDialog.Builder(this)
                    .setTitle("Enable Location")
                    .setMessage("Not seen only devices? Searching for available devices should enable Location(Location services), go Settings -> Location to enable.")
                    .setCancelable(false)
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            locationServiceTipDialog = null;
                        }
                    })
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            locationServiceTipDialog = null;
                            // Scanning stops before leaving for settings; onActivityResult
                            // restarts it only if location has been turned on.
                            stopScan();
                            Intent enableLocationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(enableLocationIntent, ACTIVITY_REQUEST_CODE_ENABLE_LOCATION_SERVICE);
                        }
                    }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACTIVITY_REQUEST_CODE_ENABLE_LOCATION_SERVICE:
                if (isLocationServiceEnable()) {
                    startScan();
                }
                break;
            // Any result from the upgrade screen, a cancel included, ends this screen with
            // RESULT_OK.
            case ACTIVITY_REQUEST_UPGRADE:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }
}
