/*
 * Hosts one settings page at a time, picking the fragment by matching a title string against
 * string resources. Callers build the launch Intent with the static startActivity, which also
 * stores the title and id in static fields. onCreate restores those fields from saved state, then
 * runs bindView, initView, initData and initEvent in that order. initData adds the chosen fragment
 * only when the container is empty, and jump2Next swaps in later fragments on the back stack. The
 * escapable flag gates both back paths.
 */
package com.telveno.library.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.fragment.setting.AboutFragment;
import com.telveno.coco.fragment.setting.AccountFragment;
import com.telveno.coco.fragment.setting.AddDeviceFragment;
import com.telveno.coco.fragment.setting.DeviceInfoFragment;
import com.telveno.coco.fragment.setting.LocationFragment;
import com.telveno.coco.fragment.setting.NotificationsFragment;
import com.telveno.coco.fragment.setting.PreferenceFragment;
import com.telveno.coco.fragment.setting.ProfileFragment;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.ui.AlertDialog;

public class BaseSettingActivity extends BaseActivity implements TopBarView.TopBarListener {
    private FragmentManager mFragmentManager;
    LinearLayout llContentView;
    /**
     * Static, so it is shared by every instance and holds whatever the latest startActivity call
     * stored; it is read from here rather than from the Intent extra. A non-empty value switches
     * the top bar to blue with white title and icon in bindView.
     */
    private static String careeId;
    private Fragment currentFragment;
    /**
     * Starts as an empty string, so the equals calls in initData cannot fail on null even if
     * startActivity was never called; an unmatched title just leaves no fragment.
     */
    private static String settingTitle ="";
    private TopBarView topbarView;
    private String currentVersion;
    private String serverVersion;
    private String downloadUrl;

    /**
     * When false, both the hardware back key and the top bar return show a dialog instead of
     * leaving.
     */
    private boolean escapable = true;
    View.OnClickListener onClickListener;

    public BaseSettingActivity() {
    }

    /**
     * Starts nothing itself: it records the title and id in the static fields and returns an
     * Intent for the caller to launch. The extra key comes from ApplicationController.
     */
    public static Intent startActivity(Context context, String careeId, String title) {
        settingTitle = title;
        BaseSettingActivity.careeId = careeId;
        return new Intent(context, BaseSettingActivity.class).putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static fields can be reset if the process is recreated, so the saved values win; a
        // missing key falls back to the current static value.
        if (savedInstanceState != null) {
            settingTitle = savedInstanceState.getString("settingTitle", settingTitle);
            careeId = savedInstanceState.getString("careeId", careeId);
        }
        // The layout must be set before bindView, because findView looks up the container and top
        // bar in it, and initView and initEvent use topbarView.
        setContentView(R.layout.activity_base_setting);
        bindView();
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("settingTitle", settingTitle);
        outState.putString("careeId", careeId);
    }

    private void bindView() {
        llContentView = findView(R.id.ll_content_view);
        topbarView = findView(R.id.topbar);
        if(!TextUtils.isEmpty(careeId)){
            topbarView.setBackgroundColor(getResources().getColor(R.color.blue));
            topbarView.setTitleColor(getResources().getColor(R.color.white));
            topbarView.setBackIconColor(getResources().getColor(R.color.white));
        }

    }

    @Override
    public void initView() {
        topbarView.setTitleText(settingTitle);

    }

    public void setTitle(String title){
        topbarView.setTitleText(title);
    }

    public void setAddVisible(boolean visible){
        topbarView.setRightShow(visible);
    }

    public String getCareeId(){
        return careeId;
    }
    public String getCurrentVersion(){
        return currentVersion;
    }
    public String getServerVersion(){
        return serverVersion;
    }
    public String getDownloadUrl(){
        return downloadUrl;
    }

    public void setAddClickListener(View.OnClickListener listener){
        onClickListener = listener;
    }

    @Override
    public void initData() {
        // Titles are compared against resource strings, so the caller must pass the same localized
        // text. For example, the title_device_info text selects DeviceInfoFragment and also reads
        // three version extras; a title matching nothing leaves currentFragment null, so the
        // container stays empty.
        if(settingTitle.equals(context.getResources().getString(R.string.title_Account)))
            currentFragment = AccountFragment.createInstance();
        else if(settingTitle.equals(context.getResources().getString(R.string.label_add_device)))
            currentFragment = AddDeviceFragment.createInstance();
        else if(settingTitle.equals(context.getResources().getString(R.string.title_device_info))) {
            currentFragment = DeviceInfoFragment.createInstance();
            // These extras are read only for the device info page, so the getters return null for
            // every other page.
            currentVersion = getIntent().getStringExtra("currentVersion");
            serverVersion = getIntent().getStringExtra("serverVersion");
            downloadUrl = getIntent().getStringExtra("downloadUrl");
        }
        else if(settingTitle.equals(context.getResources().getString(R.string.title_profile)))
            currentFragment = ProfileFragment.createInstance();
        else if(settingTitle.equals(context.getResources().getString(R.string.title_notification)))
            currentFragment = NotificationsFragment.createInstance();
        else if(settingTitle.equals(context.getResources().getString(R.string.title_location)))
            currentFragment = LocationFragment.createInstance();
        else if(settingTitle.equals(context.getResources().getString(R.string.title_preference)))
            currentFragment = PreferenceFragment.createInstance();
        else if(settingTitle.equals(context.getResources().getString(R.string.title_about)))
            currentFragment = AboutFragment.createInstance();

        // This runs on every onCreate, including recreation after a configuration change. In that
        // case the restored fragment is kept and no new one is added.
        mFragmentManager = getSupportFragmentManager();
        if (mFragmentManager != null && currentFragment != null
                && mFragmentManager.findFragmentById(R.id.ll_content_view) == null) {
            mFragmentManager.beginTransaction().add(R.id.ll_content_view, currentFragment).commit();
        }
    }

    @Override
    public void initEvent() {
        topbarView.setTopBarListener(this);
    }

    public void jump2Next(final Fragment toFragment) {
        // Depends on mFragmentManager, which is only assigned in initData, so it must not be
        // called before onCreate has run.
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.ll_content_view, toFragment);
        // Puts the replaced fragment on the back stack, so the back key first restores the
        // previous page before leaving the activity.
        mFragmentTransaction.addToBackStack(this.getClass().getName());
        mFragmentTransaction.commit();
    }

    public void setEscapable(boolean escapable) {
        this.escapable = escapable;
        // The null check lets this be called before bindView, though then the left icon is not
        // updated.
        if (topbarView != null){
            topbarView.setLeftShow(escapable);
        }
    }

    @Override
    public void onReturnClick(View view) {
        if (escapable) {
            super.onReturnClick(view);
        } else {
            // The listener is empty, so the dialog only informs; dismissing it keeps the user on
            // the page.
            new AlertDialog(context, null, getString(R.string.dialog_not_escapable), false, 0, false, new AlertDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(int index, boolean isChecked) {
                }
            }).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (escapable) {
            super.onBackPressed();
        } else {
            new AlertDialog(context, null, getString(R.string.dialog_not_escapable), false, 0, false, new AlertDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(int index, boolean isChecked) {
                }
            }).show();
        }
    }

    @Override
    public void leftClick() {
        // Routes through onBackPressed, so the top bar's left button obeys the same escapable
        // check and back stack.
        onBackPressed();
    }

    @Override
    public void rightClick() {
        if(onClickListener != null) {
            // Passes a null view, so a listener set through setAddClickListener must not use its
            // argument.
            onClickListener.onClick(null);
        }
    }

    @Override
    public void subClick() {

    }
}
