/*
 * Shows five reminder checkboxes (WeChat, Twitter, Facebook, phone call, SMS) and keeps them
 * matched to the device settings stored on the server. Those settings belong to the current user,
 * or, when a careeId extra is present, to that person through a GiveeId query parameter. On start
 * a GET fetches the settings, and onHttpResponse passes the result to refreshSettingFromServer,
 * which ticks the boxes while applyingServerSettings is raised. After that, every box change posts
 * the whole set of boxes back through updateDeviceSettings. For the current user only, the SDK's
 * shared NotificationSetting is updated alongside and the fetched settings are cached.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.RemindsModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.vo.DeviceSettingsVo;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.manager.CacheManager;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.Log;
import com.melrenia.zhbraceletsdk.ZhBraceletUtils;
import com.melrenia.zhbraceletsdk.service.NotificationSetting;

import java.util.Arrays;

/**
 * 其它手表提醒设置。
 *
 */
public class DeviceReminderOthersActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "DeviceReminderOthers";
    private static final int REQUEST_TO_EDIT_ACTIVITY_GOAL = 1;
    private static final int REQUEST_TO_EDIT_SLEEP_GOAL = 2;
    private static final int REQUEST_TO_EDIT_WEIGHT_GOAL = 3;
    private static final int REQUEST_TO_EDIT_EXERCISE_GOAL = 4;

    private CheckBox cbWechat, cbTwiiter, cbFacebook, cbCall, cbSMS;
    /**
     * Shared notification settings from the application singleton; every write to it is guarded by
     * careeId being null, so viewing another person's settings leaves the local bracelet's
     * reminders unchanged.
     */
    private NotificationSetting mNotificationSetting = ApplicationController.getInstance().getNotificationSetting();
    private RemindsModel currentRemindersModel;
    /**
     * True only around the setChecked calls in refreshSettingFromServer; onCheckedChanged returns
     * at once while it is set, so applying fetched values does not post them straight back.
     */
    private boolean applyingServerSettings;

    public final static String RESULT_VALUE = "RESULT_VALUE";

    public static Intent createIntent(Context context) {
        return new Intent(context, DeviceReminderOthersActivity.class);
    }
    /**
     * A null careeId gives the same plain intent as the one-argument overload; otherwise the id is
     * stored under the key from getPageCareeId, which onCreate reads back.
     */
    public static Intent createIntent(Context context, String careeId) {
        if (careeId == null) return new Intent(context, DeviceReminderOthersActivity.class);
        return new Intent(context, DeviceReminderOthersActivity.class)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_reminder_others);
        // Null when the page was opened for the current user; every later branch on careeId uses
        // this to choose between the user's own settings and another person's.
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        cbWechat = findView(R.id.cb_reminder_wechat);
        cbFacebook = findView(R.id.cb_reminder_facebook);
        cbTwiiter = findView(R.id.cb_reminder_twitter);
        cbCall = findView(R.id.cb_reminder_phonecall);
        cbSMS  = findView(R.id.cb_reminder_sms);
    }

    @Override
    public void initData() {

        // The dialog is only a prompt; the settings fetch below runs whether or not notification
        // access is on.
        if (!ZhBraceletUtils.isEnabled(context)) {
            OpenNoticeDialog();
        }
        syncDeviceSettings();
    }
    /**
     * Prompts for notification access; request code 1001 ties the button callback to this dialog,
     * and only a positive answer opens the system access screen through ZhBraceletUtils.
     */
    void OpenNoticeDialog() {
        AlertDialog alertDialog = new AlertDialog(
                context,
                getString(R.string.tips_title_notification_turn_on),
                getString(R.string.tips_notification_turn_on),
                true,
                1001,
                new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        if (!isPositive) {
                            return;
                        }
                        switch (requestCode) {
                            case 1001:
                                ZhBraceletUtils.openNotificationAccess(context);
                                break;
                        }

                    }
                });
        alertDialog.show();
    }

    @Override
    public void initEvent() {
        // Listeners are attached before the sync response arrives. Any later setChecked that
        // changes a box's state also fires onCheckedChanged, which posts the current boxes back to
        // the server, except while the fetched settings are being applied.
        this.cbWechat.setOnCheckedChangeListener(this);
        this.cbFacebook.setOnCheckedChangeListener(this);
        this.cbTwiiter.setOnCheckedChangeListener(this);
        this.cbSMS.setOnCheckedChangeListener(this);
        this.cbCall.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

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
        try {
            // Every response, GET or POST, first goes through these error checks; a body that
            // cannot be parsed lands in the catch below, which shows a failure toast and stops.
            JSONObject response = JSON.parseObject(httpResponse);
            Integer errorCode = response.getInteger("errorCode");
            String description = response.getString("description");

            // Error code 100000 is treated as an expired session: the saved user is cleared, and
            // the dialog's callback for request code 100000 opens the login screen and finishes
            // this page.
            if (errorCode != null && errorCode == 100000) {//jwt过期，重新登录
                hideLoading();
                ApplicationController.getInstance().saveCurrentUser(null);

                AlertDialog dialog = new AlertDialog(
                        this.context,
                        null,
                        getString(R.string.tips_session_validation_error),
                        false,
                        100000,
                        false,
                        new AlertDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(int requestCode, boolean isPositive) {
                                switch (requestCode) {
                                    case 100000:
                                        intent = LoginActivity.createIntent(context);
                                        toActivity(intent);
                                        finish();
                                        break;
                                }

                            }
                        });
                dialog.show();
                return;
            }

            // A server error needs both fields present; a body with an errorCode but no
            // description falls through to the normal handling below.
            if (errorCode != null && description != null) {//提示服务器错误
                hideLoading();
                HttpRequest.showHttpErrorInfo(errorCode, this.context);
                return;
            }
        } catch (Exception ex) {
            hideLoading();
            ex.printStackTrace();
            showShortToast(R.string.request_failed);
            Log.e(TAG, "onHttpResponse pase JSON error. Request Code=>" + requestCode);
            return;
        }

        // Only responses that passed the checks above reach here; the GET result drives the
        // checkboxes, while the POST result just ends the loading indicator.
        if (requestCode == HttpRequest.REQUEST_CODE_DEVICE_SETTINGS_GET) {
            hideLoading();
            if(httpResponse == null) {
                showShortToast(R.string.request_failed);
                return;
            }

            DeviceSettingsVo deviceSettingsVo = null;
            try {
                // Parsed a second time, now into the typed value object; a failure leaves
                // deviceSettingsVo null, so the checkboxes keep their current state.
                deviceSettingsVo = com.telveno.library.util.JSON.parseObject(httpResponse, DeviceSettingsVo.class);
            } catch (Exception e1) {
                Log.e(TAG, "onHttpResponse  try { user = Json.parseObject(... >> } catch (JSONException e1) {\n" + e1.getMessage());
                showShortToast(R.string.request_failed);
            }

            if (deviceSettingsVo != null) {
                refreshSettingFromServer(deviceSettingsVo);
            }

            // Cached under the current user id only for the user's own settings, so another
            // person's settings do not overwrite that cache.
            if (this.careeId == null) {
                CacheManager.getInstance().save(DeviceSettingsVo.class, deviceSettingsVo, ApplicationController.getInstance().getCurrentUserId());
            }
        }else if (requestCode == HttpRequest.REQUEST_CODE_DEVICE_SETTINGS_POST) { //更新设备设置
            hideLoading();
        }

    }

    @Override
    public void onReturnClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips changes made while fetched settings are being applied, so those do not trigger a
        // POST.
        if (applyingServerSettings) return;
        RemindsModel remindsModel = new RemindsModel();
        int id = buttonView.getId();
        if (id == R.id.cb_reminder_wechat) {
            Log.i(TAG ,getString(R.string.label_wechat) + " = " + isChecked);
            // The local SDK setting follows the box only for the user's own device; with a careeId
            // only the server copy changes.
            if(mNotificationSetting != null && this.careeId == null)
                mNotificationSetting.set_wx(isChecked);
            remindsModel.setWechatReminder(isChecked);
            // Each branch ends in updateDeviceSettings, which posts the state of all five boxes,
            // not only the one that changed.
            updateDeviceSettings();
        } else if (id == R.id.cb_reminder_facebook) {
            Log.i(TAG ,getString(R.string.label_facebook) + " = " + isChecked);
            if(mNotificationSetting != null && this.careeId == null)
                mNotificationSetting.set_facebook(isChecked);
            remindsModel.setFackbookReminder(isChecked);
            updateDeviceSettings();
        } else if (id == R.id.cb_reminder_twitter) {
            Log.i(TAG ,getString(R.string.label_twitter) + " = " + isChecked);
            if(mNotificationSetting != null && this.careeId == null)
                mNotificationSetting.set_twitter(isChecked);
            remindsModel.setTwitterReminder(isChecked);
            updateDeviceSettings();
        } else if (id == R.id.cb_reminder_phonecall) {
            Log.i(TAG ,getString(R.string.label_device_call) + " = " + isChecked);
            if(mNotificationSetting != null && this.careeId == null)
                mNotificationSetting.set_call(isChecked);
            updateDeviceSettings();
        } else if (id == R.id.cb_reminder_sms) {
            Log.i(TAG ,getString(R.string.label_device_sms) + " = " + isChecked);
            if(mNotificationSetting != null && this.careeId == null)
                mNotificationSetting.set_sms(isChecked);
            updateDeviceSettings();
        }
    }

    /**
     * Applies a fetched settings object only when its notification list is present; a response
     * without that list leaves the boxes and the local settings untouched, including the
     * phone-call flag.
     */
    private void refreshSettingFromServer(DeviceSettingsVo deviceSettingsVo) {
        if (deviceSettingsVo.getBandVibrateOnNotification() != null) {

            // The local call setting comes from the separate phone-call flag, while the Call box
            // below is ticked from the notification list.
            if (deviceSettingsVo.getBandVibrateOnPhoneCall() != null && mNotificationSetting != null && this.careeId == null) {
                mNotificationSetting.set_call(deviceSettingsVo.getBandVibrateOnPhoneCall().booleanValue());
            }

            if (deviceSettingsVo.getBandVibrateOnNotification() != null) {
                // Joins the list into one lowercase string and matches by substring, so letter
                // case does not matter: e.g. {"SMS","Call"} becomes "[sms, call]", which ticks SMS
                // and Call and clears the other three.
                String v = Arrays.toString(deviceSettingsVo.getBandVibrateOnNotification()).toLowerCase();
                // Raised before the five setChecked calls and lowered after them, so none of them
                // posts through onCheckedChanged.
                applyingServerSettings = true;
                this.cbWechat.setChecked(v.contains("wechat"));
                this.cbTwiiter.setChecked(v.contains("twitter"));
                this.cbFacebook.setChecked(v.contains("facebook"));
                this.cbSMS.setChecked(v.contains("sms"));
                this.cbCall.setChecked(v.contains("call"));
                applyingServerSettings = false;

                // Four local settings follow the list only for the user's own device; call was
                // already set above from the phone-call flag.
                if (mNotificationSetting != null && this.careeId == null) {
                    mNotificationSetting.set_wx(v.contains("wechat"));
                    mNotificationSetting.set_twitter(v.contains("twitter"));
                    mNotificationSetting.set_facebook(v.contains("facebook"));
                    mNotificationSetting.set_sms(v.contains("sms"));
                }
            }
        }
    }

    /**
     * Builds the request from the current state of all five boxes and posts it to the same URL the
     * GET uses, with GiveeId added for another person.
     */
    private void updateDeviceSettings() {
        String loggedUserId = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format(HttpRequest.URL_DEVICE_SETTINGS, loggedUserId);
        if (this.careeId != null) {
            url += "?GiveeId=" + this.careeId;
        }

        DeviceSettingsVo deviceSettingsVo = new DeviceSettingsVo();
        // Names are appended in a fixed order, SMS, Wechat, Twitter, Facebook, Call, each followed
        // by a comma.
        String v = "";
        if (this.cbSMS.isChecked())
            v += "SMS,";
        if (this.cbWechat.isChecked())
            v += "Wechat,";
        if (this.cbTwiiter.isChecked())
            v += "Twitter,";
        if (this.cbFacebook.isChecked())
            v += "Facebook,";
        if (this.cbCall.isChecked())
            v += "Call,";
        // split drops the trailing empty piece: with SMS and Call ticked, "SMS,Call," becomes
        // ["SMS", "Call"].
        String [] vibrateOnNotification = v.split(",");

        deviceSettingsVo.setBandVibrateOnNotification(vibrateOnNotification.length == 0 ? null : vibrateOnNotification);
        // The phone-call flag mirrors the Call box, so call state reaches the server both in the
        // list and in this field.
        if (this.cbCall.isChecked())
            deviceSettingsVo.setBandVibrateOnPhoneCall(true);
        else
            deviceSettingsVo.setBandVibrateOnPhoneCall(false);
        // The answer comes back through onHttpResponse under REQUEST_CODE_DEVICE_SETTINGS_POST,
        // which hides the loader shown next.
        HttpRequest.post(deviceSettingsVo, url, HttpRequest.REQUEST_CODE_DEVICE_SETTINGS_POST, this);
        showLoading();
    }

    /**
     * Fetches the settings for the current user, or for careeId through the GiveeId parameter; the
     * result is handled in onHttpResponse under REQUEST_CODE_DEVICE_SETTINGS_GET.
     */
    private void syncDeviceSettings() {
        String loggedUserId = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format(HttpRequest.URL_DEVICE_SETTINGS, loggedUserId);
        if (this.careeId != null) {
            url += "?GiveeId=" + this.careeId;
        }
        HttpRequest.get(null, url, HttpRequest.REQUEST_CODE_DEVICE_SETTINGS_GET, this);
        showLoading();
    }
}
