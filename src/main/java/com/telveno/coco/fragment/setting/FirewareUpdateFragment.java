/*
 * Drives a firmware update for the connected band from start to finish: fetch the package, switch
 * the band into its update mode, find it again by scanning, and hand it to the DFU service.
 * onCreateView reads the arguments and then either asks the band for its firmware data or, when
 * the screen was opened for a band already in DFU mode, goes straight to the download; the update
 * button takes the same download path. After the download, onDownloadComplete calls
 * switchDeviceToDfuMode, which either starts DFU at once or sends the update command and waits for
 * an "ota" MessageEvent. That event starts a scan with a 30 second timer, and a matching scan
 * result calls startDfu. The DFU callbacks show progress, retry through onDfuError and finish the
 * activity, and a sticky InDFUProgress event stays posted while an update is running.
 */
package com.telveno.coco.fragment.setting;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.KCTDFUServiceController;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.callback.IDFUProgressCallback;
import com.valbelia.bluetooth.callback.ScanCallback;
import com.valbelia.bluetooth.le.scanner.ScanFilter;
import com.valbelia.bluetooth.le.scanner.ScanSettings;
import com.valbelia.command.BLEBluetoothManager;
import com.telveno.coco.common.R;
import com.telveno.coco.eventbusmodel.MessageEvent;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.PreferencesUtils;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.telveno.coco.util.Utils;
import com.telveno.library.base.BaseFragment;
import com.telveno.library.base.BaseSettingActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gets scan results through the ScanCallback it implements and registers itself with both the
 * library scanner and the platform LE scanner, so every stop path must stop both.
 */
public class FirewareUpdateFragment extends BaseFragment implements ScanCallback, BluetoothAdapter.LeScanCallback {
    private BaseSettingActivity mActivity;
    private TextView tvVersion;
    private TextView tvNewVersion;
    private Button btUpdate;
    private FrameLayout flUpdate;
    private TextView tvPercent;
    private TextView mUpdateStatus;
    private ProgressBar mProgress;
    /**
     * Copied from the fragment arguments in initData; loadUrl may be null, and then downloadFile
     * does nothing.
     */
    private String loadUrl, serverVersion, currentVersion;
    /**
     * Shared retry budget for failures reported through onDfuError(true); it is reset to 3 only
     * when onDfuError gives up.
     */
    private int retry = 3;
    /**
     * isDownloadSuccess is set only after a download with no exception, and isDownloading is
     * cleared in onPostExecute, so checkDownload starts at most one AsyncTask while neither flag
     * allows a new one.
     */
    private boolean isDownloadSuccess = false;
    private boolean isDownloading = false;
    /**
     * Written by the download task on its background thread and later read by onDownloadComplete
     * to build dfuFileUri.
     */
    private String filePath;
    private int braceletType;
    private int platformCode;
    /**
     * Address the DFU scan filter and startDfu aim at: the connected address itself when
     * isFromDFU, otherwise the value Utils.getNewMac derives from it.
     */
    private String dfuModeAddress;
    private Uri dfuFileUri;
    private BluetoothDevice device;
    /**
     * True when the "isDfu" argument is exactly "true"; this skips the firmware-data command and
     * the update command, and DFU starts as soon as the download is done.
     */
    private boolean isFromDFU = false;
    /**
     * Non-null only while a DFU run started by startDfu is live; completion, abort, error and
     * onDfuError all clear it, and onDestroy aborts it if it is still set.
     */
    private KCTDFUServiceController dfuServiceController;
    private boolean isInDFU;
    private final int REQUEST_STORAGE_PERMISSION = 17;
    private Handler mHandler;
    /**
     * The timer currently in force; ScanTimerRunnable compares itself with this field, so setting
     * it to null disables a timer message that was already posted.
     */
    private Runnable scanTimer;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup order matters: views are bound before initView uses them, and EventBus plus the
        // DFU listener are registered before any command is sent that could produce an "ota" event
        // or DFU callbacks.
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_fireware_update);
        bindView();
        EventBus.getDefault().register(this);
        KCTBluetoothManager.getInstance().registerDFUProgressListener(mIDFUProgressCallback);
        initData();
        initView();
        initEvent();
        // A normal launch only asks the band for firmware data, and the download waits for the
        // button; a launch from DFU mode checks the storage permission and downloads at once.
        if (!isFromDFU) {
            KCTBluetoothManager.getInstance().sendCommand_a2d(BLEBluetoothManager.BLE_COMMAND_a2d_getFirmwareData_pack());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    checkDownload();
                else
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            } else {
                checkDownload();
            }
        }
        // view is expected to be set by setContentView in BaseFragment.
        return view;
    }

    private void bindView() {
        tvVersion = findView(R.id.tv_version);
        tvNewVersion = findView(R.id.tv_new_version);
        btUpdate = findView(R.id.bt_update);
        flUpdate = findView(R.id.fl_update);
        tvPercent = findView(R.id.tv_percent);
        mUpdateStatus = findView(R.id.tv_status_message);
        mProgress = findView(R.id.firmware_progressbar);
    }

    @Override
    public void initView() {
        mActivity.setTitle(getString(R.string.label_fireware_update));
        tvVersion.setText(String.format(mActivity.getString(R.string.update_device_version), currentVersion));
        tvNewVersion.setText(serverVersion);
        // Only a toast is shown; if the device is null the fragment stays open, and
        // switchDeviceToDfuMode later reads device without a check.
        if (device == null) {
            showShortToast("The connected device is null!");
        } else if (KCTBluetoothManager.getInstance().getConnectState() != 3) {
            showShortToast(mActivity.getString(R.string.device_not_connect));
        }
    }

    @Override
    public void initData() {
        mActivity = (BaseSettingActivity) getActivity();
        // The handler holds the activity only weakly, so delayed scan timers are dropped once the
        // activity is collected.
        mHandler = new FirewareUpdateFragment.Handler(mActivity);
        // Assumes the fragment was created with arguments; getArguments() is dereferenced with no
        // null check.
        String isDfu = getArguments().getString("isDfu");
        if (isDfu != null && isDfu.equals("true")) {
            this.isFromDFU = true;
        }
        LogUtil.getInstance().d("isFromDFU = " + isFromDFU);
        this.currentVersion = getArguments().getString("currentVersion");
        this.serverVersion = getArguments().getString("serverVersion");
        this.loadUrl = getArguments().getString("downloadUrl");
        this.braceletType = getArguments().getInt("braceletType");
        this.platformCode = getArguments().getInt("platformCode");
        device = KCTBluetoothManager.getInstance().getConnectDevice();
        // The dfuFromDfu preference records which mode this launch came from, overwriting the
        // value left by any earlier run.
        if (isFromDFU) {
            dfuModeAddress = device == null ? null : device.getAddress();
            PreferencesUtils.putFromDfu(mActivity, true);
        } else {
            dfuModeAddress = device == null ? null : Utils.getNewMac(device.getAddress());
            PreferencesUtils.putFromDfu(mActivity, false);
        }
        String mandatory = getArguments().getString("mandatory");
        // A mandatory update turns off escaping from the settings activity, and this fragment
        // never turns it back on.
        if (mandatory != null && mandatory.equals("true")) {
            mActivity.setEscapable(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only "ota" events are handled. A Boolean true means the band accepted the update
        // command, so the normal link is dropped and a scan for the DFU-mode address starts. Any
        // other payload ends the flow through the non-retryable path.
        if ("ota".equals(event.getMessage())) {
            if (event.getObject() instanceof Boolean && (boolean) event.getObject()) {
                KCTBluetoothManager.getInstance().disConnect_a2d();
                LogUtil.getInstance().i("scan [" + dfuModeAddress + "] to dfu...");
                BluetoothAdapter.getDefaultAdapter().startLeScan(this);
                List<ScanFilter> list = new ArrayList<>();
                // The filter matches only dfuModeAddress; the address check in onScanResult is a
                // second guard for the platform scan, which has no filter.
                ScanFilter scanFilter = new ScanFilter.Builder().setDeviceAddress(dfuModeAddress).build();
                list.add(scanFilter);
                // Scan mode 2 is passed to the library's ScanSettings as is; setLegacy(false)
                // allows extended advertising reports.
                ScanSettings settings = new ScanSettings.Builder().setLegacy(false).setScanMode(2).build();
                KCTBluetoothManager.getInstance().startScan(list, settings, this);
                scanTimer = new ScanTimerRunnable();
                // If the band is not found within 30000 ms, ScanTimerRunnable stops scanning and
                // reports a non-retryable error.
                mHandler.execDelayed(scanTimer, 30000);
            } else {
                onDfuError(false);
            }
        }
    }

    @Override
    public void onScanResult(int callbackType, @NonNull BluetoothLeDevice device) {
        LogUtil.getInstance().d("ScanCallback: onScanResult: found [" + device + "]. dfu");
        // The timer is cancelled and both scanners are stopped before DFU starts, so a late
        // timeout or a second result cannot start another run.
        if (device.getAddress().equals(dfuModeAddress)) {
            if (scanTimer != null) {
                mHandler.cancel(scanTimer);
                scanTimer = null;
            }
            KCTBluetoothManager.getInstance().stopScan(FirewareUpdateFragment.this);
            BluetoothAdapter.getDefaultAdapter().stopLeScan(FirewareUpdateFragment.this);
            startDfu(dfuModeAddress);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        LogUtil.getInstance().e("onScanFailed i = " + errorCode);
        // A scan failure cleans up the same way as a timeout: cancel the timer, stop both
        // scanners, then fail without retry.
        if (scanTimer != null) {
            mHandler.cancel(scanTimer);
            scanTimer = null;
        }
        KCTBluetoothManager.getInstance().stopScan(FirewareUpdateFragment.this);
        BluetoothAdapter.getDefaultAdapter().stopLeScan(FirewareUpdateFragment.this);
        onDfuError(false);
    }

    @Override
    public void onBatchScanResults(@NonNull List<BluetoothLeDevice> list) {
        LogUtil.getInstance().d("onBatchScanResults list = " + list.toString());
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    /**
     * Timeout for the DFU-mode scan, posted through mHandler.execDelayed.
     */
    private class ScanTimerRunnable implements Runnable {
        @Override
        public void run() {
            // Identity check: a timer that was cancelled or replaced by a newer scan no longer
            // equals the field and does nothing when it runs.
            if (this != FirewareUpdateFragment.this.scanTimer) {
                return;
            }
            Log.w(TAG, "scan timeout");
            scanTimer = null;
            KCTBluetoothManager.getInstance().stopScan(FirewareUpdateFragment.this);
            BluetoothAdapter.getDefaultAdapter().stopLeScan(FirewareUpdateFragment.this);
            onDfuError(false);
        }
    }

    private IDFUProgressCallback mIDFUProgressCallback = new IDFUProgressCallback() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            LogUtil.getInstance().d("onDeviceConnecting: " + deviceAddress);
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            LogUtil.getInstance().d("onDeviceConnected: " + deviceAddress);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            LogUtil.getInstance().d("onDfuProcessStarting: " + deviceAddress);
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            LogUtil.getInstance().d("onDfuProcessStarted: " + deviceAddress);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            LogUtil.getInstance().d("onEnablingDfuMode: " + deviceAddress);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            LogUtil.getInstance().d("onProgressChanged: " + percent);
            // Clears any status text, such as the installing message, once progress starts
            // arriving.
            showMessage("");
            runUiThread(new Runnable() {
                @Override
                public void run() {
                    tvPercent.setText(percent + "%");
                    mProgress.setProgress(percent);
                    // Percent 0 is shown as 1%, matching the 1% set in onDownloadComplete, so the
                    // bar never goes back to empty after the install begins.
                    if (percent == 0) {
                        tvPercent.setText("1%");
                        mProgress.setProgress(1);
                    }
                }
            });
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            LogUtil.getInstance().e("onFirmwareValidating：" + deviceAddress);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            LogUtil.getInstance().e("onDeviceDisconnecting: " + deviceAddress);
            isInDFU = false;
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            LogUtil.getInstance().e("onDeviceDisconnected: " + deviceAddress);
            isInDFU = false;
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            LogUtil.getInstance().e("onDfuCompleted: " + deviceAddress);
            // On success the server version is saved as the firmware version, the sticky
            // InDFUProgress is removed, AutoReconnect is posted so the normal link can come back,
            // and the activity closes with RESULT_OK.
            showMessage(getString(R.string.firmware_update_success));
            isInDFU = false;
            dfuServiceController = null;
            PreferencesUtils.putDfuing(mActivity, false);
            SharedPreferencesUtils.writeString("firmware_version", serverVersion);
            EventBus.getDefault().removeStickyEvent(MessageEvent.InDFUProgress.class);
            EventBus.getDefault().post(new MessageEvent.AutoReconnect(true));
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            LogUtil.getInstance().e("onDfuAborted: " + deviceAddress);
            isInDFU = false;
            dfuServiceController = null;
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            LogUtil.getInstance().e("dfu error code:" + error + "  ; errorType:" + errorType + "  ; msg:" + message);
            // DFU library errors count as retryable, so onDfuError may call startDfu again before
            // the fields below are cleared. Clearing dfuServiceController here therefore discards
            // the controller from that retry.
            onDfuError(true);
            isInDFU = false;
            dfuServiceController = null;
        }
    };

    private void showMessage(final CharSequence text) {
        // Skips the update when the label already shows the same text, which avoids repeated UI
        // posts from onProgressChanged. setText goes through runOnUiThread so callbacks can call
        // this from any thread.
        if (mUpdateStatus.getText() != null && mUpdateStatus.getText().equals(text)) {
            return;
        }
        mActivity.runOnUiThread(() -> mUpdateStatus.setText(text));
    }

    private void downloadFile() {
        if (loadUrl != null) {
            new DownloadFileFromURL().execute(loadUrl);
        }
    }

    /**
     * Background Async Task to download file
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Per-task state; downloadFailed tells onPostExecute to skip onDownloadComplete after an
         * exception.
         */
        private ProgressDialog progressDialog;
        private String archiveFolder = "";
        private String archiveName = "";
        private String archiveFile = "";
        private boolean downloadFailed = false;
        int count;
        long total = 0;

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled and shows only a percentage out of 100, fed by
            // onProgressUpdate.
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialog3);
            progressDialog.setTitle("Downloading...");
            progressDialog.setMessage("Please wait.");
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {
            try {
                // The file goes under the app cache in a coco folder. archiveName keeps the
                // leading slash from lastIndexOf, so ".../fw/app.zip" becomes "/app.zip" appended
                // to that folder path.
                archiveFolder = getActivity().getCacheDir() + "/coco/";
                archiveName = f_url[0].substring(f_url[0].lastIndexOf("/"));
                archiveFile = archiveFolder + archiveName;
                // Sets the fragment's filePath from the background thread; onDownloadComplete
                // reads it only after onPostExecute.
                filePath = archiveFile;
                File folder = new File(archiveFolder);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();
                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream());
                // Output stream to write file
                FileOutputStream output = new FileOutputStream(archiveFile);
                // Progress is computed from the long total, so total*100 cannot overflow int. For
                // example, 512 bytes read of a 2048-byte file publishes (512*100)/2048 = 25.
                byte data[] = new byte[1024];
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                // On success isDownloading is left true here and cleared in onPostExecute before
                // isDownloadSuccess is set, so onDownloadComplete sees isDownloading false.
                isDownloading = true;
            } catch (Exception e) {
                // Any exception, including a bad URL or an I/O failure, is only logged. The task
                // then returns archiveFile anyway, and downloadFailed stops the DFU step.
                LogUtil.getInstance().e(e.getMessage());
                isDownloading = false;
                isDownloadSuccess = false;
                downloadFailed = true;
            }

            return archiveFile;
        }

        /**
         * Updating progress bar
         * */
        @Override
        protected void onProgressUpdate(String... progress) {
            // The published value is a decimal string; its absolute value is passed to the dialog.
            int _progress = Integer.parseInt(progress[0]);
            progressDialog.setProgress(Math.abs(_progress));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Runs on the UI thread. After a failure it returns with both flags false, so the next
            // button press downloads again.
            isDownloading = false;
            if (downloadFailed) {
                return;
            }
            isDownloadSuccess = true;
            onDownloadComplete();
        }

    }

    private void onDownloadComplete() {
        // Runs only after a finished, successful download. checkDownload may also call it directly
        // when an earlier download succeeded.
        if (isDownloading || !isDownloadSuccess) {
            return;
        }
        isInDFU = true;
        btUpdate.setVisibility(View.GONE);
        flUpdate.setVisibility(View.VISIBLE);
        mUpdateStatus.setText(mActivity.getString(R.string.update_installing));
        // dfuFileUri points at the cached file. switchDeviceToDfuMode hashes it and stores it in
        // preferences before DFU.
        dfuFileUri = Uri.fromFile(new File(filePath));
        switchDeviceToDfuMode();
        tvPercent.setText("1%");
        mProgress.setProgress(1);
    }

    @Override
    public void initEvent() {
        btUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.getInstance().i("start download");
                LogUtil.getInstance().d("isDownloadSuccess = " + isDownloadSuccess);
                LogUtil.getInstance().d("isDownloading = " + isDownloading);
                // Same permission path as onCreateView. A denied or cancelled request ends in the
                // toast from onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        checkDownload();
                    else
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                } else {
                    checkDownload();
                }
            }
        });

    }

    /**
     * A press during a running download does nothing, and a press after a successful download
     * skips the download and moves straight to the DFU step.
     */
    private void checkDownload() {
        if (!isDownloadSuccess) {
            if (!isDownloading) {
                downloadFile();
            }
        } else {
            onDownloadComplete();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. Any other request code also falls into the
        // failure toast.
        if (requestCode == REQUEST_STORAGE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkDownload();
        } else {
            showShortToast(R.string.access_request_permissions_fail);
        }
    }

    private void switchDeviceToDfuMode() {
        LogUtil.getInstance().i("switchDeviceToDfuMode");
        // Without a connection state of 3, nothing is stored and DFU is not marked as running. The
        // status line shows the not-connected message, and the progress views stay visible.
        if (KCTBluetoothManager.getInstance().getConnectState() != 3) {
            showMessage(mActivity.getString(R.string.device_not_connect));
            return;
        }
        // The address, server version, file URI and file SHA-1 are saved, and dfuing is set before
        // anything is sent to the band, so they are already stored if the process stops partway
        // through.
        String dfuVersionSha1 = Utils.calcSha1(mActivity, dfuFileUri);
        PreferencesUtils.putDfuModeAddress(mActivity, dfuModeAddress);
        PreferencesUtils.putDfuVersionOnServer(mActivity, serverVersion);
        PreferencesUtils.putDfuOtaFileUri(mActivity, dfuFileUri);
        PreferencesUtils.putDfuOtaFileSha1(mActivity, dfuVersionSha1);

        PreferencesUtils.putDfuing(mActivity, true);
        isInDFU = true;
        // The sticky event signals that DFU is running; onDfuError and onDestroy use it to decide
        // whether to post AutoReconnect.
        EventBus.getDefault().postSticky(new MessageEvent.InDFUProgress());

        // From DFU mode the band is already at the DFU address, so DFU starts at once and the
        // normal address is stored as Utils.getOldMac of it. Otherwise the current address is the
        // normal one, and DFU waits for the band's "ota" reply.
        if (isFromDFU) {
            dfuModeAddress = device.getAddress();
            LogUtil.getInstance().d("dfuModeAddress = " + device.getAddress());
            LogUtil.getInstance().d("NormalModeAddress = " + Utils.getOldMac(device.getAddress()));
            PreferencesUtils.putNormalModeAddress(mActivity, Utils.getOldMac(device.getAddress()));
            startDfu(dfuModeAddress);
        } else {
            dfuModeAddress = Utils.getNewMac(device.getAddress());
            PreferencesUtils.putNormalModeAddress(mActivity, device.getAddress());
            LogUtil.getInstance().i("sendCommand_a2d:BLEBluetoothManager.BLE_COMMAND_a2d_sendFirmwareUpdate_pack");
            KCTBluetoothManager.getInstance().sendCommand_a2d(BLEBluetoothManager.BLE_COMMAND_a2d_sendFirmwareUpdate_pack());
        }
    }

    private void startDfu(String dfuModeAddress) {
        LogUtil.getInstance().i("startDfu dfuFileUri = " + dfuFileUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the DFU library needs its notification channel before the
            // service starts.
            DfuServiceInitiator.createDfuNotificationChannel(getActivity());
        }
        // Keeps the returned controller so onDestroy can abort the run.
        dfuServiceController = KCTBluetoothManager.getInstance().upgrade_DFU(dfuFileUri, dfuModeAddress);
    }

    private void onDfuError(boolean retryable) {
        LogUtil.getInstance().d("onDfuError retryable = " + retryable);
        // --retry runs only when the first two checks pass. From 3, the first two retryable errors
        // restart DFU (3→2, 2→1), and the third (1→0) gives up.
        if (retryable && BluetoothAdapter.getDefaultAdapter().isEnabled() && --retry > 0) {
            LogUtil.getInstance().i("onDfuError startDfu & dfuModeAddress = " + dfuModeAddress);
            startDfu(dfuModeAddress);
        } else {
            LogUtil.getInstance().e("DFU failure");
            retry = 3;
            isInDFU = false;
            dfuServiceController = null;
            showShortToast("DFU failure");
            // AutoReconnect is posted only when the sticky InDFUProgress exists, so failures
            // before switchDeviceToDfuMode posted it do not trigger a reconnect.
            if (EventBus.getDefault().getStickyEvent(MessageEvent.InDFUProgress.class) != null) {
                EventBus.getDefault().removeStickyEvent(MessageEvent.InDFUProgress.class);
                EventBus.getDefault().post(new MessageEvent.AutoReconnect(true));
            }
            // Failure also closes the activity with RESULT_OK, as success does.
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Aborts a live DFU run, then clears the sticky state and reconnects the same way
        // onDfuError does, so leaving the screen never leaves InDFUProgress posted.
        if (dfuServiceController != null) dfuServiceController.abort();
        if (EventBus.getDefault().getStickyEvent(MessageEvent.InDFUProgress.class) != null) {
            EventBus.getDefault().removeStickyEvent(MessageEvent.InDFUProgress.class);
            EventBus.getDefault().post(new MessageEvent.AutoReconnect(true));
        }
        // Unregisters everything onCreateView and the scan path registered, stopping both scanners
        // even if no scan was started.
        EventBus.getDefault().unregister(this);
        KCTBluetoothManager.getInstance().unregisterDFUProgressListener();
        KCTBluetoothManager.getInstance().stopScan(FirewareUpdateFragment.this);
        BluetoothAdapter.getDefaultAdapter().stopLeScan(FirewareUpdateFragment.this);
    }

    /**
     * Runs posted Runnables on the thread that created it, through a single message type that
     * carries the Runnable as obj.
     */
    private static class Handler extends android.os.Handler {
        private static final int EXEC_RUNNABLE = 0;
        private WeakReference<BaseSettingActivity> mActivityRef;

        private Handler(BaseSettingActivity activityRef) {
            mActivityRef = new WeakReference<>(activityRef);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseSettingActivity gaiaActivity = mActivityRef.get();
            // Once the activity has been collected, queued Runnables are dropped without running.
            if (gaiaActivity == null) {
                return;
            }
            switch (msg.what) {
                case EXEC_RUNNABLE:
                    Runnable r = (Runnable) msg.obj;
                    r.run();
                    break;
            }
        }

        public void exec(Runnable r) {
            Message m = obtainMessage(EXEC_RUNNABLE, r);
            m.sendToTarget();
        }

        public void execDelayed(Runnable r, long delayMilliseconds) {
            Message m = obtainMessage(EXEC_RUNNABLE, r);
            sendMessageDelayed(m, delayMilliseconds);
        }

        /**
         * Removes only pending messages whose obj is this exact Runnable, so cancelling one scan
         * timer leaves any other queued Runnables in place.
         */
        public void cancel(Runnable r) {
            removeMessages(EXEC_RUNNABLE, r);
        }
    }
}
