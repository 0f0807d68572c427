/*
 * Offers three ways to add a device: a Bluetooth scan, a FitBit web integration and the system
 * settings screen for Wi-Fi. The Bluetooth scan starts for a result with request code 1. When it
 * returns, onActivityResult either closes the host activity or, when the result carries extras,
 * builds a FirewareUpdateFragment from the returned version and download values and hands it to
 * the host through jump2Next.
 */
package com.telveno.coco.fragment.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telveno.coco.activity.BT1ScanActivity;
import com.telveno.coco.activity.FitBitIntegrationWebviewActivity;
import com.telveno.coco.activity.common.SystemSettingActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.library.base.BaseFragment;
import com.telveno.library.base.BaseSettingActivity;

public class AddDeviceFragment extends BaseFragment implements View.OnClickListener {
    LinearLayout llDeviceBt;
    LinearLayout llDeviceWifi;
    LinearLayout llDeviceFitbit;

    /**
     * Host activity, cast in initData; onActivityResult uses it to close the screen or move on to
     * the next fragment.
     */
    private BaseSettingActivity mActivity;

    public static AddDeviceFragment createInstance() {
        return new AddDeviceFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_add_device);
        bindView();
        initData();
        initView();
        initEvent();
        return view;
    }

    private void bindView() {
        llDeviceBt = this.findView(R.id.ll_device_bt);
        llDeviceWifi = this.findView(R.id.ll_device_wifi);
        llDeviceFitbit = this.findView(R.id.ll_device_fitbit);
    }

    @Override
    public void initData() {
        mActivity = (BaseSettingActivity) getActivity();
    }

    @Override
    public void initEvent() {
        llDeviceBt.setOnClickListener(this);
        llDeviceWifi.setOnClickListener(this);
        llDeviceFitbit.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_device_bt) {
            // Request code 1 is the one onActivityResult checks for the scan result.
            toActivity(new Intent(getActivity(), BT1ScanActivity.class), 1, true);
        } else if (id == R.id.ll_device_fitbit) {
            // The FitBit page opens only when isMobile is true; otherwise the tap does nothing.
            if (ApplicationController.getInstance().isMobile()) {
                startActivity(new Intent(context, FitBitIntegrationWebviewActivity.class));
            }
        } else if (id == R.id.ll_device_wifi) {
            startActivity(SystemSettingActivity.createIntent(context));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the scan closes the whole host activity, not just this fragment.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            mActivity.finish();
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                FirewareUpdateFragment fragment = new FirewareUpdateFragment();
                Bundle bundle = new Bundle();
                bundle.putString("currentVersion", data.getStringExtra("currentVersion"));
                bundle.putString("serverVersion", data.getStringExtra("serverVersion"));
                bundle.putString("downloadUrl", data.getStringExtra("downloadUrl"));
                bundle.putString("mandatory", data.getStringExtra("mandatory"));
                bundle.putString("isDfu", data.getStringExtra("isDfu"));
                // The values read from the intent are passed on as they are, while braceletType
                // and platformCode are always 0.
                bundle.putInt("braceletType", 0);
                bundle.putInt("platformCode", 0);
                fragment.setArguments(bundle);
                mActivity.jump2Next(fragment);
            } else {
                mActivity.finish();
            }
        }
    }

    @Override
    public void initView() {}
}
