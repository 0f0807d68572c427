/*
 * Presents the device step of the first-login flow and reports completion to its caller with
 * RESULT_OK. The bt1 action opens FirstLoginBT1ScanActivity with request code 1, and the right
 * top-bar button skips ahead. Any OK result coming back from a launched screen is forwarded before
 * this screen finishes.
 */
package com.telveno.coco.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.telveno.coco.common.R;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.ui.AlertDialog;

/**
 * 首次使用CoCo设备，添加设备
 */
public class FirstLoginAddDeviceActivity extends BaseActivity implements TopBarView.TopBarListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login_add_device);
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {
        TopBarView topBarView = findView(R.id.topbar);
        topBarView.setTopBarListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void subClick() {

    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public void rightClick() {
        // Skipping device setup still returns OK, so the contact screen finishes the flow as well.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result from a launched screen ends this step.
        if (Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    public void bt1(View view) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();;
        // When Bluetooth is off a dialog is shown, and closing it with either button still opens
        // the scan screen, because isPositive is not checked.
        if (!bluetoothAdapter.isEnabled()) {
            new AlertDialog(FirstLoginAddDeviceActivity.this, "", getString(R.string.access_open_ble),
                    false, 1, new AlertDialog.OnDialogButtonClickListener() {

                @Override
                public void onDialogButtonClick(int requestCode, boolean isPositive) {

                    toActivity(new Intent(getActivity(), FirstLoginBT1ScanActivity.class), 1);
                }
            }).show();
        }else{
            toActivity(new Intent(getActivity(), FirstLoginBT1ScanActivity.class), 1);
        }
    }
}
