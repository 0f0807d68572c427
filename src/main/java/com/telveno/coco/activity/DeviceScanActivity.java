/*
 * Scans for nearby bracelets over Bluetooth LE, lists what it finds and hands the chosen device on
 * through EventBus. Scan results arrive through a ScannerListener registered on the app-wide
 * ScanDevice. They are wrapped in a Message for mHandler, which adds them to the list adapter and
 * calls refreshView. refreshView switches between the searching indicator, the list and the bottom
 * hint. A scan runs until its 20-second timer or a back press calls stopScan. Picking an item
 * posts the device and closes the page, and on Android 6.0 and later location permission is
 * checked first.
 */
package com.telveno.coco.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.telveno.coco.adapter.LeDeviceListAdapter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.util.PermissionUtils;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.view.RadarView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.Log;
import com.melrenia.zhbraceletsdk.ZhBraceletUtils;
import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;
import com.melrenia.zhbraceletsdk.linstener.ScannerListener;
import com.melrenia.zhbraceletsdk.scan.ScanDevice;
import com.melrenia.zhbraceletsdk.service.ZhBraceletService;

import org.simple.eventbus.EventBus;

/**
 * 扫描手环
 *
 */
public class DeviceScanActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener {
    private static final String TAG = "DeviceScan";// 日志标签
    /**
     * Value of Message.what that marks messages from sendDeviceDate so handleMessage can pick them
     * out.
     */
    public static final int MESSAGE_BLE_SCANF = 101;// 扫描手环设备消息
    public static final String EXTRA_DEVICE = "BLE_DEVICE";// 扫描到的手环设备
    public static final String BACK_DIRECT = "BACK_DIRECT";// 进入扫描页面的返回模式
    private LinearLayout llBottom;// 底部搜索提示
    private LinearLayout llSearching;// 搜索中提示
    private ListView lvDevice;// 设备列表
    private Button btnSearch;// 搜索按钮
    private Button btnBuy;// 购买手环按钮
    /**
     * Both come from the application singleton, so they are shared beyond this page; the listener
     * added in onCreate is removed again in onDestroy.
     */
    private ScanDevice mScanDevice = ApplicationController.getInstance().getScanDevice();// 扫描设备
    private ZhBraceletService mBleService = ApplicationController.getInstance().getZhBraceletService();

    private Handler mHandler;
    private LeDeviceListAdapter mLeDeviceListAdapter;// 设备列表适配器
    private RadarView radarView;// 雷达

    /**
     * Milliseconds each scan may run before the delayed stopScan posted in startScan ends it, i.e.
     * 20 seconds.
     */
    private int ScanDeviceTime = 20000;// 扫描设备超时时间
    /**
     * Read by refreshView when the list is empty: true shows the searching indicator, false shows
     * the bottom search hint.
     */
    private boolean searching = false;// 是否正在搜索

    // 扫描回调
    private ScannerListener mScannerListener = new ScannerListener() {

        @Override
        public void onScan(BleDeviceWrapper mbleDevice) {
            sendDeviceDate(mbleDevice);
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, DeviceScanActivity.class);
    }

    // --------------------SDK初始化--------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);
        // The listener is registered before initHandle creates mHandler, but startScan runs last,
        // once the handler and adapter that results flow into exist.
        mScanDevice.addScannerListener(mScannerListener);
        initView();
        initHandle();
        initSetAdapter();
        initData();
        initEvent();
        startScan();
    }

    // --------------------初始化View--------------------

    @Override
    public void initView() {

        llBottom = findView(R.id.ll_scan_bottom);
        llSearching = findView(R.id.ll_scan_searching);

        lvDevice = findView(R.id.lv_device);

        btnSearch = findView(R.id.btn_search);
        btnBuy = findView(R.id.btn_buy);

        radarView = findView(R.id.radar);
        radarView.start();

    }

    @Override
    public void initData() {
        // Location permission is checked on Android 6.0 and later, where BLE scanning needs it; a
        // granted permission starts a scan through the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestMorePermissions();
        }
    }

    @Override
    public void initEvent() {
        btnSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_search) {
            startScan();
        }
    }

    @Override
    public boolean onLongClick(View v) {

        return false;
    }

    @Override
    public void onDragBottom(boolean isSlideBottom) {

    }

    @Override
    public void onHttpResponse(int requestCode, String httpResponse, Exception e) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onReturnClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Stops the SDK scan and the radar before closing on the back key.
        stopScan();
        super.onBackPressed();

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the shared ScanDevice so later results no longer reach this page.
        mScanDevice.removeScannerListener(mScannerListener);
        super.onDestroy();
    }

    // --------------------设定适配器--------------------

    /**
     * 初始化设定适配器
     */
    private void initSetAdapter() {
        mLeDeviceListAdapter = new LeDeviceListAdapter(context);
        lvDevice.setAdapter(mLeDeviceListAdapter);
        // 点击连接
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final BleDeviceWrapper device = mLeDeviceListAdapter.getDevice(position);
                Log.i(TAG, "DeviceAddress = " + device.getDeviceAddress());
                // If a bracelet is already bound, it is unbound first so the picked device can
                // replace it; with no service this step is skipped.
                if (mBleService != null && ZhBraceletUtils.DeviceIsBand(context)) {
                    mBleService.UnBindDevice();
                }
                // Connecting is left to subscribers of the "BAND_SDK_TO_CONNECT" tag; this page
                // only delivers the device and then finishes 200 ms later.
                EventBus.getDefault().post(device, "BAND_SDK_TO_CONNECT");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 200);


            }
        });
    }

    // --------------------扫描设备--------------------

    /**
     * 开始扫描
     */
    private void startScan() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth, or an enable() call that reports failure, closes the page
        // with a toast instead of scanning.
        if (bluetoothAdapter == null || !bluetoothAdapter.enable()) {// 打开蓝牙
            Toast.makeText(context, "the blue is disabled", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            searching = true;
            mScanDevice.startSCan();
            radarView.start();
            // 扫描设备超时
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    stopScan();
                }
            }, ScanDeviceTime);
            // Runs after searching is set, so an empty list shows the searching indicator.
            refreshView();
        }

    }

    /**
     * 结束扫描
     */
    private void stopScan() {

        // Cleared before refreshView so an empty list switches from the searching indicator to the
        // bottom hint.
        searching = false;
        mScanDevice.stopSCan();
        radarView.stop();
        refreshView();
    }


    /**
     * Runs on whichever thread the SDK calls onScan from; sending to mHandler moves the adapter
     * update onto the main thread, where mHandler was created.
     */
    private void sendDeviceDate(BleDeviceWrapper obj) {
                Message message = new Message();
                message.what = MESSAGE_BLE_SCANF;
                message.obj = obj;
                mHandler.sendMessage(message);
    }

    // --------------------消息处理--------------------
    private void initHandle() {
        // Created without a Looper argument during onCreate, so it is bound to the main thread's
        // looper and may touch views.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MESSAGE_BLE_SCANF: {
                        BleDeviceWrapper device = (BleDeviceWrapper) msg.obj;
                        // A null device only refreshes the view; otherwise addDevice is followed
                        // by notifyDataSetChanged so the list redraws.
                        if (device != null) {
                            mLeDeviceListAdapter.addDevice(device);
                            mLeDeviceListAdapter.notifyDataSetChanged();
                        }
                        refreshView();
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 更新视图状态（有设备显示设备，无设备显示状态）
     */
    private void refreshView() {
        // Wrapped in try so a layout failure is only printed and does not break the scan callbacks
        // that call this method.
        try {
            if (mLeDeviceListAdapter.getCount() > 0) {
                llSearching.setVisibility(View.GONE);
                llBottom.setVisibility(View.VISIBLE);
                lvDevice.setVisibility(View.VISIBLE);

                // The list is sized to its rows, 52 dp each, capped at three: 2 devices give 104
                // dp, while 5 devices still give 156 dp and the rest scroll.
                ViewGroup.LayoutParams layoutParams = lvDevice.getLayoutParams();
                int dip2px = ToolUtil.dip2px(getApplicationContext(), 52);
                if (mLeDeviceListAdapter.getCount() >= 3) {
                    layoutParams.height = dip2px * 3;
                } else {
                    layoutParams.height = dip2px * mLeDeviceListAdapter.getCount();
                }
                lvDevice.setLayoutParams(layoutParams);

            } else if (!searching) {
                llSearching.setVisibility(View.GONE);
                llBottom.setVisibility(View.VISIBLE);
                lvDevice.setVisibility(View.GONE);
            } else {
                llSearching.setVisibility(View.VISIBLE);
                llBottom.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --- for android 6.0 Permission management ---
    private final String[] PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final int REQUEST_CODE_RESULT = 1;
    private final int REQUEST_CODE_PERMISSIONS = 2;

    /**
     * Request codes for the two dialogs below; their button listeners ignore the code and act on
     * any button.
     */
    private final int DIALOG_REQUEST_PERMISSIONS_EXPLAIN = 10;
    private final int DIALOG_REQUEST_PERMISSIONS_SET = 11;

    /**
     * 动态请求权限
     */
    private void requestMorePermissions() {
        // The callbacks choose the next step: a grant starts scanning, onUserHasAlreadyTurnedDown
        // shows the explanation dialog first, and onUserHasAlreadyTurnedDownAndDontAsk asks again
        // straight away.
        PermissionUtils.checkMorePermissions(context, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                startScan();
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
     * 解释用途对话框
     */
    private void showExplainDialog() {
        AlertDialog dialog = new AlertDialog(
                context,
                null,
                getString(R.string.access_request_tip),
                true,
                DIALOG_REQUEST_PERMISSIONS_EXPLAIN,
                new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        // Requests the permissions whichever button is pressed; the answer comes
                        // back in onRequestPermissionsResult under REQUEST_CODE_PERMISSIONS.
                        PermissionUtils.requestMorePermissions(context, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                    }
                });

        dialog.show();
    }

    /**
     * 设置对话框
     */
    private void showToAppSettingDialog() {
        AlertDialog dialog = new AlertDialog(
                context,
                null,
                getString(R.string.access_request_tip),
                true,
                DIALOG_REQUEST_PERMISSIONS_SET,
                new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        // Any button opens the app's system settings page; this dialog is reached
                        // from the don't-ask-again case after a permission request.
                        PermissionUtils.toAppSetting(context);
                    }
                });

        dialog.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // A grant here starts a scan. Denial shows a tip, and a permanent denial also
            // points the user to the app settings page.
            case REQUEST_CODE_PERMISSIONS://动态申请
                PermissionUtils.onRequestMorePermissionsResult(context, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        startScan();
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDown(String... permission) {
                        showShortToast(getString(R.string.access_request_tip));
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                        // 拒绝后不再询问
                        showShortToast(getString(R.string.access_request_tip));
                        showToAppSettingDialog();
                    }
                });
                break;
            // Here only the raw grant results decide: success starts a scan, and anything else
            // shows a tip toast.
            case REQUEST_CODE_RESULT://再次申请
                if (PermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    startScan();
                } else {
                    showShortToast(getString(R.string.access_request_tip_camera));
                }
                break;

        }
    }
}
