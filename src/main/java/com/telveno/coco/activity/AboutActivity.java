/*
 * Shows an about screen. On creation it looks up the text views and then fills them once: the app
 * version comes from the package manager, the build label is fixed, and the band's name, address
 * and firmware version come from the device that BandManager reports as current. Nothing is
 * refreshed afterwards, and the click, drag and HTTP callbacks do no work.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.manager.BandManager;
import com.telveno.coco.model.BandModel;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.melrenia.zhbraceletsdk.service.ZhBraceletService;

/**
 * 关于
 *
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener,
		View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener {

	private final static String TAG = AboutActivity.class.getSimpleName();
	/**
	 * Taken from the application singleton when the activity object is constructed, before
	 * onCreate runs.
	 */
	private ZhBraceletService mBleService = ApplicationController.getInstance().getZhBraceletService();
	private TextView tvAppVersion;
	private TextView tvAppBuild;
	private TextView tvBandVersionName;
	private TextView tvBandVersionNumber;
	private TextView tvBandBluetoothAddress;
	private TextView tvBandName;
	public static Intent createIntent(Context context) {
		return new Intent(context, AboutActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		// initData reads the views that initView assigned, so the two must run in this order.
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		tvAppVersion = findView(R.id.tv_app_version);
		tvAppBuild = findView(R.id.tv_app_build);
		tvBandVersionName = findView(R.id.tv_band_version_name);
		tvBandVersionNumber = findView(R.id.tv_band_version_number);
		tvBandBluetoothAddress = findView(R.id.tv_band_bluetooth_address);
		tvBandName = findView(R.id.tv_band_name);
	}

	@Override
	public void initData() {
		String appVersion = getVersion();
		tvAppVersion.setText(String.format(getString(R.string.about_app_version),
				appVersion));
		tvAppBuild.setText(getBuild());

		// When no band is current, the band lines keep whatever text the layout gives them. Each
		// string field is set only when it is non-null, so a missing address, name or version name
		// leaves just that line as laid out.
		BandModel bandModel = BandManager.getInstance().getCurrentDevice();
		if(bandModel != null){
			if(bandModel.getDeviceAddress() != null){
				tvBandBluetoothAddress.setText(String.format(getString(R.string.about_band_bluetooth_address),
						bandModel.getDeviceAddress()));
			}
			if (bandModel.getDeviceName() != null)
				tvBandName.setText(String.format(getString(R.string.about_band_name),
						bandModel.getDeviceName()));
			if (bandModel.getDeviceVersionName() != null)
				tvBandVersionName.setText(String.format(getString(R.string.about_band_version_name),
						bandModel.getDeviceVersionName()));
			// The version number is written whenever a band exists, and is converted with
			// String.valueOf before formatting.
			tvBandVersionNumber.setText(String.format(getString(R.string.about_band_version_number),
					String.valueOf(bandModel.getDeviceVersionNumber())));
		}
	}

	@Override
	public void initEvent() {

	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onReturnClick(View v) {
		// Closes the screen from the top bar's return button, the same as the back key.
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Returns the versionName of this app's own package. If the lookup throws, it returns an empty
	 * string, and the version line then shows the format with an empty value.
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	private String getBuild() {

		String lastBuild = "1.1.50-133.0.P-21.11.11-133";
		// A blank label or "0" yields an empty string; otherwise the trimmed label is returned, so
		// surrounding spaces never reach the view.
		if (lastBuild.trim().length() <= 0 || lastBuild.trim().equals("0")) {
			return "";
		}
		return lastBuild.trim();
	}

	@Override
	public void onDragBottom(boolean isBottom) {

	}

	@Override
	public void onHttpResponse(int requestCode, String resultJson,
			Exception exception) {

	}
}
