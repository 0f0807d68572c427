/*
 * Scans for nearby BLE bands through KCTBluetoothManager, shows them in a list, and connects to
 * the band the user taps or to the address read from a QR code. When the connection reports the
 * state logged as STATE_CONNECTED, it stores the band locally, sends it to the server and starts a
 * firmware check. The check asks the band for its firmware and battery and asks the server for its
 * latest OTA version. A one-second timer then polls until the activity can finish with a result
 * code that tells the caller whether to run a normal, mandatory or DFU update. The shared state
 * that drives these steps is mClickLeDevice, isDfu, the three server fields and timerCounter.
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
import android.widget.Button;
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
import com.telveno.library.interfaces.OnHttpResponseListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.simple.eventbus.EventBus;

/**
 * Also acts as the item-click, button-click and top-bar listener, so one instance handles all user
 * input on this screen.
 */
public class BT1ScanActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, TopBarView.TopBarListener {
    private final static int ACTIVITY_REQUEST_CODE_ENABLE_LOCATION_SERVICE = 1;
    private final static int ACTIVITY_REQUEST_CODE_QR = 2;

    private TopBarView topbar;
    private ListView deviceLv;
    private BluetoothAdapter bluetoothAdapter;//蓝牙适配器
    private AlertDialog locationServiceTipDialog;
    private Handler handler = new Handler();
    private NotFondOnlyDeviceTimer notFondOnlyDeviceTimer;
    /**
     * The same list instance is handed to BtAdapter, so adding to it and then calling
     * notifyDataSetChanged is how rows appear; it is only changed on the main thread.
     */
    private volatile List<BluetoothLeDevice> bluetoothLeDeviceList = new ArrayList();
    private BtAdapter adapter;

    /**
     * Both flags are false here and are written into preferences on connect, and the same false
     * values are passed literally to connect().
     */
    private static final boolean encryptIfSupported = false;
    private static final boolean boundAuthIfSupported = false;
    private Button scanButton;
    private Button stopScanButton;

    private BluetoothLeDevice mClickLeDevice;

    private Timer timer;
    private TimerTask task;
    /**
     * Counts down once per timer tick from 40; reaching zero ends the firmware wait with no
     * update.
     */
    private int timerCounter;

    private boolean isMandatory;
    private String downloadUrl;
    private String serverVersion;
    /**
     * True when the last chosen device's name contains "Dfu"; it changes how the connect handler
     * stores the band and which result onTimer returns.
     */
    private boolean isDfu = false;
    private RadarView radarView;
    private View llSearching;
    /**
     * Holds the QR polling subscription so it can be disposed on a match, on timeout or in
     * onDestroy.
     */
    private Disposable subscribe;

    private BandModel bandModel;

    private BandDeviceEntity bandDeviceEntity;

    private final static int PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION = 1;
    //进行蓝牙的一些相关状态的监听,比如链接成功,链接失败,数据交互正常,数据交互不正常.以及去连接,去扫描等
    private IConnectListener iConnectListener = new IConnectListener() {

        // Last connection state seen; the delayed pairing reminder reads it to check that pairing
        // is still pending one second later.
        private int connectState;

        @Override
        public void onCommand_d2a(byte[] data) {

        }

        @Override
        public void onScanDevice(final BluetoothLeDevice device) {
            LogUtil.getInstance().d("BluetoothLeDevice = " + device.toString());
            // Devices with no name are dropped before reaching the list, so unnamed advertisers
            // never show as rows.
            if (device.getDevice().getName() == null)
                return;
            // Scan callbacks may arrive off the main thread, and the list, the adapter and the
            // dialogs must be touched on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A first result cancels the pending "no device found" check, so its reminder
                    // or location dialog does not appear once devices are coming in.
                    if (notFondOnlyDeviceTimer != null) {
                        handler.removeCallbacks(notFondOnlyDeviceTimer);
                        notFondOnlyDeviceTimer = null;
                    }
                    if (locationServiceTipDialog != null) {
                        locationServiceTipDialog.dismiss();
                        locationServiceTipDialog = null;
                    }
                    // Duplicates are filtered with List.contains, that is by BluetoothLeDevice
                    // equality, so a device reported again does not add a second row.
                    if (!bluetoothLeDeviceList.contains(device)) {
                        llSearching.setVisibility(View.GONE);

                        bluetoothLeDeviceList.add(device);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onConnectDevice(BluetoothDevice device) {
            LogUtil.getInstance().i("onConnectDevice BluetoothDevice = " + device.toString());
        }

        @Override
        public void onConnectState(int code, int state) {
            // State changes are ignored until the user has chosen a device here, by tap or QR
            // match, so states from other connections do not drive this screen.
            if (mClickLeDevice == null)
                return;
            connectState = state;
            LogUtil.getInstance().e("onConnectState = " + state);
            // The numeric states map to the labels in the log lines; only 3 starts the save and
            // firmware-check sequence, while the other states only update the progress dialog or
            // show a toast.
            switch (state) {
                case 5:
                    LogUtil.getInstance().i("STATE_BOND_AUTH_IN_PROGRESS");
                    showProgressDialog(R.string.waitDeviceAccept);
                    break;
                case 6:
                    LogUtil.getInstance().i("STATE_BOND_AUTH_REJECTED");
                    dismissProgressDialog();
                    showShortToast(getString(R.string.device_rejected));
                    break;
                case 2:
                    LogUtil.getInstance().i("STATE_CONNECTING");
                    break;
                case 3:
                    LogUtil.getInstance().i("STATE_CONNECTED");
                    dismissProgressDialog();

                    ApplicationController.getInstance().getSharedPreferencesUtils();
                    // These stored values are reset to 0 on every new connection, before the new
                    // band is saved.
                    SharedPreferencesUtils.writeLong("heart_rate", 0);
                    ApplicationController.getInstance().getSharedPreferencesUtils();
                    SharedPreferencesUtils.writeLong("body_temperature", 0);
                    SharedPreferencesUtils.writeLong("step_sync_date", 0);
                    ApplicationController.getInstance().getSharedPreferencesUtils();
                    SharedPreferencesUtils.writeLong("exe_sync_date", 0);
                    // The previous band is removed first so that saveCurrentBand below stores only
                    // the newly connected one.
                    BandManager.getInstance().removeBand();

                    // A DFU device is not saved as the current band or written to preferences;
                    // only the event, the result and the firmware check below still run.
                    if (!isDfu) {
                        bandModel.setDeviceAddress(mClickLeDevice.getAddress());
                        bandModel.setDeviceName("BT1");
                        bandModel.setDevice(1);
                        bandModel.setDeviceState("CONNECTED");
                        bandModel.setDeviceType(mClickLeDevice.getDeviceType());

                        LogUtil.getInstance().i("bandModel = " + bandModel.toString());

                        BandManager.getInstance().saveCurrentBand(bandModel);

                        // When a band entity is already stored, it is updated with a PUT
                        // (setDeviceInfo); when none is stored, a new one is created and sent with
                        // a POST.
                        bandDeviceEntity = SharedPreferencesUtils.getBandDeviceEntity();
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
                        DataManager.getInstance().saveDeviceName("BT1");
                        SharedPreferencesUtils.setBandDeviceEntity(bandDeviceEntity);

                        // Stores the address, name, type and pairing or encryption options so the
                        // connection can be made again later; reconnectable is set to true.
                        PreferencesUtils.putAddress(getApplicationContext(), mClickLeDevice.getAddress());
                        PreferencesUtils.putName(getApplicationContext(), mClickLeDevice.getName());
                        PreferencesUtils.putDeviceType(getApplicationContext(), mClickLeDevice.getDeviceType());
                        PreferencesUtils.putShouldPairBeforeConnectGatt(getApplicationContext(), mClickLeDevice.shouldPairBeforeConnectGatt());
                        PreferencesUtils.putEncryptIfSupported(getApplicationContext(), encryptIfSupported);
                        PreferencesUtils.putBoundAuthIfSupported(getApplicationContext(), boundAuthIfSupported);
                        PreferencesUtils.putReconnectable(getApplicationContext(), true);
                    }

                    // Tells listeners on the EVENT_HEALTH_BT1_REFRESH tag that the connection
                    // state is now 3.
                    MessageEvent event = new MessageEvent("connect_state", Integer.valueOf(3));
                    EventBus.getDefault().post(event, "EVENT_HEALTH_BT1_REFRESH");

                    Intent intent = new Intent();
                    intent.putExtra("leDevice", mClickLeDevice);
                    // A RESULT_OK result is set now, but it is replaced by whatever setResult call
                    // runs when the firmware check finishes.
                    setResult(RESULT_OK, intent);

                    // Starts the firmware and battery sync and the polling timer; the activity
                    // stays open until onTimer or the low-battery dialog finishes it.
                    checkFirmwareVersion();
                    break;
                case 4:
                    LogUtil.getInstance().i("STATE_CONNECT_FAIL");
                    dismissProgressDialog();
                    break;
                case 8:
                    LogUtil.getInstance().i("STATE_PAIRING_REQUEST");
                    showProgressDialog(R.string.paring);
                    // Posted on the list view with a one-second delay; the toast shows only if
                    // pairing is still pending and the screen is in the foreground, so it does not
                    // pop up after pairing has moved on or the user has left.
                    deviceLv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (connectState == 8 &&
                                    getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                showShortToast("Please open the Bluetooth pairing request in the notification");
                            }
                        }
                    }, 1000);
                    break;
                case 7:
                    LogUtil.getInstance().i("STATE_PAIRING");
                    showProgressDialog(R.string.paring);
                    break;
                case 9:
                    LogUtil.getInstance().i("STATE_PAIR_SUCCESS");
                    showProgressDialog(R.string.connecting);
                    break;
                case 10:
                    LogUtil.getInstance().i("STATE_PAIR_FAIL");
                    showShortToast(getString(R.string.pairFailed));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btscan);

        // On API 23 and later the location and phone-state permissions are requested at startup.
        if (Build.VERSION.SDK_INT >= 23) {
            checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);//判断是否有某项权限请求。
            checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);//判断是否有某项权限请求。
            requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);//请求App所需的权限。Android6.0以上进行动态权限分配
        }

        // The listener must be registered before any scan starts so scan results reach
        // onScanDevice; onDestroy unregisters it.
        KCTBluetoothManager.getInstance().registerListener(iConnectListener);
        // The order matters: initView sets bluetoothAdapter, and initEvent is run only when that
        // adapter exists, because initEvent reads bluetoothAdapter.
        initData();
        initView();
        if (bluetoothAdapter != null)
            initEvent();
    }

    @Override
    public void initView() {
        deviceLv = findView(R.id.listview_scan);
        scanButton = findViewById(R.id.scan_btn);
        stopScanButton = findViewById(R.id.stop_scan_btn);

        llSearching = findView(R.id.ll_scan_searching);

        radarView = findView(R.id.radar);
        // The radar animation and the searching panel are visible from the start; the panel is
        // hidden when the first device is added.
        radarView.start();
        llSearching.setVisibility(View.VISIBLE);

        topbar = findView(R.id.topbar);
        adapter = new BtAdapter(this, bluetoothLeDeviceList);
        deviceLv.setAdapter(adapter);
        if (Build.VERSION.SDK_INT >= 18 && !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showShortToast(R.string.ble_not_supported);
            finish();
        }

        // With no adapter the activity finishes and returns early, so onCreate skips initEvent.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            showShortToast(R.string.error_bluetooth_not_supported);
            finish();
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            showShortToast(R.string.pls_switch_bt_on);
            finish();
        }
    }

    @Override
    public void initData() {
        // Falls back to an empty BandModel so the connect handler can always fill it in.
        bandModel = BandManager.getInstance().getCurrentDevice();
        if (bandModel == null)
            bandModel = new BandModel();
    }

    @Override
    public void initEvent() {
        deviceLv.setOnItemClickListener(this);
        scanButton.setOnClickListener(this);
        stopScanButton.setOnClickListener(this);
        topbar.setTopBarListener(this);

        // Make sure BLE is enabled.
        if (!bluetoothAdapter.isEnabled()) {
            showShortToast(R.string.pls_switch_bt_on);
            return;
        }
        // Without fine location the permission is requested and scanning is not started here; the
        // scan button runs the same checks again.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION);
            return;
        }

        // The list is cleared before each scan so only devices found in this scan are shown.
        bluetoothLeDeviceList.clear();
        adapter.notifyDataSetChanged();
        startScan();
        stopScanButton.setVisibility(View.VISIBLE);
        scanButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Pressing scan repeats the checks from initEvent, then swaps which of the two buttons is
        // visible.
        if (id == R.id.scan_btn) {
            // Make sure BLE is enabled.
            if (!bluetoothAdapter.isEnabled()) {
                showShortToast(R.string.pls_switch_bt_on);
                return;
            }
            if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION);
                return;
            }

            bluetoothLeDeviceList.clear();
            adapter.notifyDataSetChanged();
            startScan();
            stopScanButton.setVisibility(View.VISIBLE);
            scanButton.setVisibility(View.GONE);
        } else if (id == R.id.stop_scan_btn) {
            // stopScan also cancels the pending "no device found" check.
            stopScan();
            stopScanButton.setVisibility(View.GONE);
            scanButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter shadows the bandModel field; it is the entity that is sent. The update is sent
     * with a PUT to the user's band setting URL.
     */
    private void setDeviceInfo(final BandDeviceEntity bandModel) {
        String urlAddress = HttpRequest.getBandInfo;
        // The URL template is filled with the current user id only when it contains the
        // placeholder and a user id exists; otherwise the template is used as it is.
        if (urlAddress.contains("{user_uuid}") && !TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId()))
            urlAddress = HttpRequest.URL_BASE + String.format("/setting/users/%1$s/band", ApplicationController.getInstance().getCurrentUserId());
        LogUtil.getInstance().i("getDeviceInfo url = " + urlAddress);
        HttpRequest.put(bandModel, urlAddress, 100, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                LogUtil.getInstance().i("requestCode = " + requestCode + " -- resultJson = " + resultJson);
                if (!TextUtils.isEmpty(resultJson)) {
                    JSONObject jsonObject = JSON.parseObject(resultJson);
                    String errorCode = jsonObject.getString("errorCode");
                    if (!TextUtils.isEmpty(errorCode)) {
                        // When the server answers errorCode 200003, the same entity is sent again
                        // with a POST.
                        if (errorCode.equals("200003")) {
                            postDeviceInfo(bandModel);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Scanning stops before connecting, and the device is stored in mClickLeDevice so the
        // state callbacks know which device they refer to.
        BluetoothLeDevice leDevice = (BluetoothLeDevice) adapter.getItem(position);
        if (leDevice == null)
            return;
        stopScan();
        // The flag follows the device that was clicked last, so a later normal band is not
        // treated as DFU.
        isDfu = leDevice.getName() != null && leDevice.getName().contains("Dfu");
        mClickLeDevice = leDevice;
        showProgressDialog(R.string.connecting);
        // The device service is marked pending before the connect call; stop() clears the flag
        // again.
        Controller.getDeviceService().setPending(true);
        KCTBluetoothManager.getInstance().connect(leDevice.getDevice(),
                leDevice.getDeviceType(),
                leDevice.shouldPairBeforeConnectGatt(),
                false,
                false);
    }

    /**
     * Starts the firmware wait: 40 ticks one second apart, with the first tick after one second,
     * so the wait ends after about 40 seconds with no outcome.
     */
    private void start() {
        timerCounter = 40;
        task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so each tick is posted through the
                // handler to run onTimer on the main thread.
                handler.post(new Runnable() {
                    @Override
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
     * The device service is cleared before the sync requests so that getVersion and getBattery
     * read fresh values, while onTimer waits for the server response from getServiceVersion.
     */
    private void checkFirmwareVersion() {
        Controller.getDeviceService().setPending(true);
        Controller.getDeviceService().clear();
        SyncQiwoDataUtils.SyncFirmware(this);
        SyncQiwoDataUtils.SyncBattery(this);
        getServiceVersion();
        start();
        showProgressDialog(R.string.check_update);
    }

    /**
     * Setting the counter to zero and stopping the timer keeps later ticks from choosing another
     * outcome. The band is then disconnected before the warning is shown.
     */
    private void onFinishBatteryTooLow() {
        timerCounter = 0;
        stop();

        Controller.getDeviceService().disconnect();

        // The dialog is not cancelable, so the user must press its button, which finishes the
        // activity with result code 1.
        com.telveno.library.ui.AlertDialog dialog = new com.telveno.library.ui.AlertDialog(context, null, getString(R.string.dialog_battery_too_low), false, 0, false, new com.telveno.library.ui.AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int which, boolean isExtraButtonChecked) {
                Intent intent = new Intent();
                intent.putExtra("leDevice", mClickLeDevice);
                setResult(1);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Used when no update is applied, either because the wait ran out or the server version did
     * not call for a mandatory update. It pushes clock, language, format, sleep, heart, steps,
     * temperature and exercise settings to the band, then finishes with result code 1.
     */
    private void onFinishWithoutUpdate() {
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

        Intent intent = new Intent();
        intent.putExtra("leDevice", mClickLeDevice);
        setResult(1);
        finish();
    }

    /**
     * Can be called more than once: the null checks let later calls skip work already done. It
     * also clears the device service's pending flag and hides the progress dialog.
     */
    private void stop() {
        dismissProgressDialog();
        Controller.getDeviceService().setPending(false);
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Requests the bt1.ota info for the current user; the response sets serverVersion, isMandatory
     * and downloadUrl, which onTimer polls for.
     */
    private void getServiceVersion() {
        String uid = ApplicationController.getInstance().getCurrentUserId();
        String url = HttpRequest.URL_BASE + String.format("/system/users/%1$s/softwareinfo/bt1.ota", uid);
        RequestUtils.get(context, url, new HashMap<>(), 0, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String value) {
                JSONObject json;
                LogUtil.getInstance().d("version result:" + value);
                try {
                    json = JSON.parseObject(value);
                    // The "Latest", "IsMandatory" and "Url" keys feed serverVersion, isMandatory
                    // and downloadUrl.
                    serverVersion = json.getString("Latest");
                    isMandatory = json.getBoolean("IsMandatory");
                    downloadUrl = json.getString("Url");
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a parse error downloadUrl becomes empty, so onTimer never passes its
                    // first check and the wait ends at the 40-tick timeout.
                    serverVersion = "";
                    isMandatory = false;
                    downloadUrl = "";
                }
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                LogUtil.getInstance().e("e = " + e.getMessage() + "\r\nonFailure code = " + code + " & errorMsg = " + errorMsg);
            }
        });
    }

    /**
     * Sends the entity with a POST to the same band URL, built as in setDeviceInfo; the response
     * is only logged.
     */
    private void postDeviceInfo(final BandDeviceEntity deviceInfo) {
        String urlAddress = HttpRequest.getBandInfo;
        if (urlAddress.contains("{user_uuid}") && !TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId()))
            urlAddress = HttpRequest.URL_BASE + String.format("/setting/users/%1$s/band", ApplicationController.getInstance().getCurrentUserId());
        LogUtil.getInstance().i("post_getDeviceInfo url = " + urlAddress);
        HttpRequest.post(deviceInfo, urlAddress, 100, new OnHttpResponseListener() {

            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                LogUtil.getInstance().i("post_requestCode = " + requestCode + " -- resultJson = " + resultJson);
            }
        });
    }

    /**
     * Each scan arms a new five-second check; a device found before then cancels it in
     * onScanDevice.
     */
    private void startScan() {
        radarView.start();
        KCTBluetoothManager.getInstance().scanDevice(true);
        notFondOnlyDeviceTimer = new NotFondOnlyDeviceTimer();
        handler.postDelayed(notFondOnlyDeviceTimer, 5000);
    }

    /**
     * The check is removed from the handler and the field cleared, so a stale runnable cannot fire
     * after the scan stops.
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
     * The counter is decremented first, so when it reaches 0 on the 40th tick the activity
     * finishes without an update even if the server or the band never answered.
     */
    private void onTimer() {
        timerCounter--;
        if (timerCounter <= 0) {
            this.onFinishWithoutUpdate();
        } else {
            // Work starts only when the server has sent a download URL and either the band has
            // reported a version or the device is DFU; otherwise the tick only logs and waits.
            if (!TextUtils.isEmpty(downloadUrl) && (!TextUtils.isEmpty(Controller.getDeviceService().getVersion()) || isDfu)) {
                // Timer and progress dialog are stopped only once an outcome is chosen. If the
                // server version, band version or battery is still null, this tick ends with no
                // result and the timer keeps waiting.
                // A device whose advertised name contains "Dfu" has no usable firmware version. It
                // is always sent back for a mandatory update with result code -1.
                if (isDfu) {
                    timerCounter = 0;
                    stop();
                    Intent intent = new Intent();
                    intent.putExtra("leDevice", mClickLeDevice);
                    intent.putExtra("currentVersion", "DFU");
                    intent.putExtra("serverVersion", serverVersion);
                    intent.putExtra("downloadUrl", downloadUrl);
                    intent.putExtra("mandatory", "true");
                    intent.putExtra("isDfu", "true");
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (serverVersion != null && Controller.getDeviceService().getVersion() != null && Controller.getDeviceService().getBattery() != null) {
                    // Only when Utils.versionCompare returns true for the band's version against
                    // the server's is an update considered; otherwise the wait ends without one.
                    if (Utils.versionCompare(Controller.getDeviceService().getVersion(), serverVersion)) {
                        if (isMandatory) {
                            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                            Intent batteryStatus = context.registerReceiver(null, intentFilter);
                            // Reading the sticky ACTION_BATTERY_CHANGED broadcast with a null
                            // receiver returns the last battery status without registering
                            // anything.
                            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                            // For example, level 45 and scale 100 give 45.0, and that passes only
                            // if the band's own battery is also above 20; a phone at 20.0 exactly
                            // takes the low-battery path.
                            float batteryPct = level * 100 / (float) scale;
                            if (batteryPct > 20 && Controller.getDeviceService().getBattery() > 20) {
                                timerCounter = 0;
                                stop();

                                Intent intent = new Intent();
                                intent.putExtra("leDevice", mClickLeDevice);
                                intent.putExtra("currentVersion", Controller.getDeviceService().getVersion());
                                intent.putExtra("serverVersion", serverVersion);
                                intent.putExtra("downloadUrl", downloadUrl);
                                intent.putExtra("mandatory", "true");
                                intent.putExtra("isDfu", "false");
                                // Result code 2 marks a mandatory normal update, with the
                                // versions, the URL and the device as extras; the DFU path above
                                // uses RESULT_OK.
                                setResult(2, intent);
                                finish();
                            } else {
                                // Reached when the phone or the band is at 20 percent or less: the
                                // band is disconnected and the user is warned instead of updating.
                                this.onFinishBatteryTooLow();
                            }
                        } else {
                            // Reached when the update is not mandatory: the band is synced and the
                            // activity finishes with no update.
                            this.onFinishWithoutUpdate();
                        }
                    } else {
                        this.onFinishWithoutUpdate();
                    }
                }

            } else {
                LogUtil.getInstance().w("waiting for the two value");
            }
        }
    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public void rightClick() {
        // Opens the QR scanner; its result comes back in onActivityResult with request code 2.
        Intent intent = new Intent(this, QRScannerActivity.class);
        toActivity(intent, ACTIVITY_REQUEST_CODE_QR);
    }

    @Override
    public void subClick() {

    }

    /**
     * Runs five seconds after a scan starts, unless a scan result or stopScan removed it first.
     */
    private class NotFondOnlyDeviceTimer implements Runnable {

        @Override
        public void run() {
            // Only the most recent instance may act; one that startScan has already replaced
            // returns without doing anything.
            if (this != notFondOnlyDeviceTimer) {
                return;
            }
            notFondOnlyDeviceTimer = null;
            // When location is on and nothing was found, only the reminder toast shows; otherwise
            // the dialog asks the user to enable location.
            if (isLocationServiceEnable() & bluetoothLeDeviceList.size() == 0) {
                showShortToast(getString(R.string.bt1_ble_remind));
            } else {
                showLocationServiceTipDialog();
            }
        }

    }

    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE
    };
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * On KitKat and later it reads LOCATION_MODE; older versions check the allowed-providers
     * string for "gps" or "network".
     */
    private boolean isLocationServiceEnable() {
        int locationMode = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // If the setting cannot be read, locationMode stays 0 and location is reported as
                // off.
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Throwable e) {
                Log.e("isLocationServiceEnable", "Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE): " + e, e);
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // For example, "gps,network" gives 3, "network" gives 2 and an empty string gives 0,
            // so only 0 counts as disabled.
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (!TextUtils.isEmpty(locationProviders)) {
                if (locationProviders.contains("gps") && locationProviders.contains("network")) {// GPS  AGPS
                    locationMode = 3;
                } else if (locationProviders.contains("gps")) {// GPS
                    locationMode = 1;
                } else if (locationProviders.contains("network")) {// 网络定位：根据基站来定位
                    locationMode = 2;
                } else {
                    locationMode = 0;
                }
            } else {//未开启地理位置权限
                locationMode = 0;
            }
        }

        return locationMode != 0;
    }

    private void showLocationServiceTipDialog() {
        // At most one dialog is shown at a time; both buttons reset the field so the next check
        // can show it again, and a scan result dismisses it.
        if (locationServiceTipDialog == null) {
            locationServiceTipDialog = new AlertDialog.Builder(this)
                    .setTitle("Enable Location")
                    .setMessage("Not seen only devices? Searching for available devices should enable Location(Location services), go Settings -> Location to enable.")
                    .setCancelable(false).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            locationServiceTipDialog = null;
                        }
                    }).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            locationServiceTipDialog = null;
                            // Scanning stops before the location settings open; onActivityResult
                            // starts it again if location was turned on there.
                            stopScan();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ENABLE_LOCATION_SERVICE);
                        }
                    }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When returning from location settings, scanning restarts only if location is now
        // enabled.
        if (requestCode == ACTIVITY_REQUEST_CODE_ENABLE_LOCATION_SERVICE) {
            if (isLocationServiceEnable()) {
                startScan();
            }
        } else if (requestCode == ACTIVITY_REQUEST_CODE_QR) {
            if (resultCode == RESULT_OK) {
                // The QR scanner's "result" extra is used as the device address for
                // connectScannedDevice.
                String result = data.getStringExtra("result");
                LogUtil.getInstance().d("qr result: " + result);
                showProgressDialog(R.string.connecting);
                connectScannedDevice(result);
            }
        }
    }

    /**
     * Does not start a scan itself; it polls bluetoothLeDeviceList every two seconds for a device
     * whose address matches the scanned code.
     */
    private void connectScannedDevice(final String address) {
        subscribe = Observable.interval(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // interval emits 0, 1, 2 and so on, starting two seconds after
                        // subscribing, so the value 21 arrives after about 44 seconds; the
                        // activity then gives up and finishes.
                        if (aLong > 20) {
                            subscribe.dispose();
                            subscribe = null;
                            dismissProgressDialog();
                            finish();
                            return;
                        } else {
                            if (bluetoothLeDeviceList != null) {
                                for (BluetoothLeDevice leDevice : bluetoothLeDeviceList) {
                                    // Colons are removed before comparing, so the device
                                    // "AA:BB:CC:DD:EE:FF" matches the scanned text "AABBCCDDEEFF".
                                    if (leDevice.getAddress().replaceAll(":", "").equals(address)) {
                                        stopScan();
                                        isDfu = leDevice.getName() != null && leDevice.getName().contains("Dfu");
                                        mClickLeDevice = leDevice;
                                        Controller.getDeviceService().setPending(true);
                                        KCTBluetoothManager.getInstance().connect(leDevice.getDevice(),
                                                leDevice.getDeviceType(),
                                                leDevice.shouldPairBeforeConnectGatt(),
                                                false,
                                                false);
                                        // On a match, polling is disposed and the connect goes on
                                        // through the state callbacks, as after a tap on the list.
                                        subscribe.dispose();
                                        subscribe = null;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Scanning, the QR polling and the connection listener are all released here, so no
        // callback reaches the activity after it is destroyed.
        super.onDestroy();
        stopScan();
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
        KCTBluetoothManager.getInstance().unregisterListener(iConnectListener);
    }
}
