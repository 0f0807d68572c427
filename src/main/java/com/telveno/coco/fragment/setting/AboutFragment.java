/*
 * Shows the settings About screen: the app's version name, a fixed build string, and the band's
 * name, firmware version and Bluetooth address. The band details are drawn twice through
 * refreshUI, first from the device that BandManager reports and then from a server reply fetched
 * in getDeviceInfo. onCreateView fixes the order of steps: views are bound and the host activity
 * is captured before initView formats any text with it.
 */
package com.telveno.coco.fragment.setting;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.manager.BandManager;
import com.telveno.coco.model.BandModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.library.base.BaseFragment;
import com.telveno.library.base.BaseSettingActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound from the fragment_about layout in bindView; they stay null until onCreateView has run
     * that method.
     */
    ImageView ivLogo;
    TextView tvVersion;
    TextView tvBuild;
    TextView tvBandName;
    TextView tvBandVersionName;
    TextView tvBandVersionNumber;
    TextView tvBandBluetoothAddress;

    /**
     * The host activity, cast in initData. A host of any other type throws ClassCastException
     * there, and initView and refreshUI use this field for their format strings.
     */
    private BaseSettingActivity mActivity;
    /**
     * Starts as the device that BandManager reports and is replaced by the parsed server reply
     * when one arrives.
     */
    private BandModel bandModel;

    public static AboutFragment createInstance() {
        AboutFragment fragment = new AboutFragment();
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_about);
        bindView();
        initData();
        initView();
        initEvent();
        return view;
    }

    private void bindView() {
        ivLogo = findView(R.id.iv_logo);
        tvVersion = findView(R.id.tv_version);
        tvBuild = findView(R.id.tv_build);
        tvBandName = findView(R.id.tv_band_name);
        tvBandVersionName = findView(R.id.tv_band_version_name);
        tvBandVersionNumber = findView(R.id.tv_band_version_number);
        tvBandBluetoothAddress = findView(R.id.tv_band_bluetooth_address);
    }

    @Override
    public void initView() {
        tvVersion.setText(String.format(mActivity.getString(R.string.about_app_version), getVersion()));

        tvBuild.setText(getBuild());

        // The band is saved as null before the current device is read. Whatever is read is shown
        // at once, and the request below may overwrite it.
        BandManager.getInstance().saveBand(null);
        bandModel = BandManager.getInstance().getCurrentDevice();
        refreshUI(bandModel);
        getDeviceInfo();
    }

    @Override
    public void initData() {
        mActivity = (BaseSettingActivity) getActivity();
        // careeId comes from the host activity and later adds a GiveeId query to the band request.
        careeId = mActivity.getCareeId();
    }

    @Override
    public void initEvent() {
        ivLogo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
    }


    /**
     * Reads versionName for this app's own package. Any failure is printed and gives an empty
     * string, so the version line shows its format with nothing filled in.
     */
    public String getVersion() {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The build text is fixed. Once trimmed it is returned after a "Build: " prefix; an empty or
     * "0" value would give an empty label.
     */
    private String getBuild() {
        String build = "1.1.50-133.0.P-21.11.11-133";
        if (build.trim().length() > 0 && !build.trim().equals("0"))
            return "Build: " + build.trim();
        return "";
    }

    public void getDeviceInfo() {
        String url = HttpRequest.getBandInfo;
        // The user path replaces the template only when a user id is set; otherwise the template
        // is kept. GiveeId is still appended whenever careeId is non-null.
        if (url.contains("{user_uuid}")) {
            if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                url = HttpRequest.URL_BASE + "/setting/users/" + ApplicationController.getInstance().getCurrentUserId() + "/band";
            }

            if (null != careeId) {
                url += "?GiveeId=" + careeId;
            }
        }
        LogUtil.getInstance().i("getDeviceInfo url = " + url);
        HttpRequest.get(null, url, 100, new OnHttpResponseListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                LogUtil.getInstance().i("resultJson = " + resultJson);
                // An empty reply leaves the labels as they were. Otherwise the text is parsed into
                // a JSONObject and mapped onto a BandModel.
                if (!TextUtils.isEmpty(resultJson)) {
                    JSONObject jsonObject = JSON.parseObject(resultJson);
                    bandModel = com.telveno.library.util.JSON.parseObject(jsonObject, BandModel.class);
                    refreshUI(bandModel);
                }
            }
        });
    }

    private void refreshUI(BandModel bandModel) {
        // A null model changes nothing, and each null text field keeps its label's earlier text,
        // so a partial server reply does not blank the values already shown.
        if (null != bandModel) {
            if (null != bandModel.getDeviceAddress()) {
                tvBandBluetoothAddress.setText(String.format(mActivity.getString(R.string.about_band_bluetooth_address), bandModel.getDeviceAddress()));
            }
            if (null != bandModel.getDeviceName()) {
                tvBandName.setText(String.format(mActivity.getString(R.string.about_band_name), bandModel.getDeviceName()));
            }
            if (null != bandModel.getDeviceVersionName()) {
                tvBandVersionName.setText(String.format(mActivity.getString(R.string.about_band_version_name), bandModel.getDeviceVersionName()));
            }
            tvBandVersionNumber.setText(String.format(mActivity.getString(R.string.about_band_version_number), String.valueOf(bandModel.getDeviceVersionNumber())));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
