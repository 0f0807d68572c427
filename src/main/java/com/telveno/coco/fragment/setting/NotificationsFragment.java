/*
 * Shows the reminder and band-notification switches as one RecyclerView list, fills it from local
 * storage and the server, and sends each toggle to the server and, for the user's own account, to
 * the band. onResume rebuilds the list three times in a row: from SharedPreferences, from the
 * reminders GET, and from the band-settings GET. Each rebuild swaps in a new adapter. The position
 * of each row depends on whether the staged watch is a "BT" band and whether the app runs as
 * mobile, and the click handler and updateDeviceSettings both rely on that layout. careeId, when
 * set, makes every request act for that account and keeps band pushes and local saves off.
 */
package com.telveno.coco.fragment.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.activity.DeviceAlarmActivity;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.adapter.SettingAdapter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.common.controller.Controller;
import com.telveno.coco.model.BandModel;
import com.telveno.coco.model.MedicationEntity;
import com.telveno.coco.model.RemindsModel;
import com.telveno.coco.model.SettingBaseModel;
import com.telveno.coco.model.SettingItemModel;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.telveno.coco.util.SyncQiwoDataUtils;
import com.telveno.coco.vo.DeviceSettingsVo;
import com.telveno.library.base.BaseFragment;
import com.telveno.library.base.BaseSettingActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.manager.CacheManager;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.JSON;
import com.telveno.library.util.Log;
import com.melrenia.zhbraceletsdk.bean.MedicalInfo;
import com.melrenia.zhbraceletsdk.bean.SitInfo;
import com.melrenia.zhbraceletsdk.service.NotificationSetting;
import com.melrenia.zhbraceletsdk.service.ZhBraceletService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

public class NotificationsFragment extends BaseFragment implements OnHttpResponseListener {

    /**
     * Host activity, cast in initData; it supplies the first careeId value.
     */
    private BaseSettingActivity mActivity;
    private SettingBaseModel settingBaseModel = new SettingBaseModel();
    /**
     * Rows shown by the adapter, cleared and refilled on every refreshNotifications call. It is
     * the same list passed to settingBaseModel, so index reads through either object see the same
     * rows.
     */
    private List<SettingItemModel> mList = new ArrayList<>();
    /**
     * Scratch reference reused while building rows; it only holds the last row added.
     */
    private SettingItemModel settingItemModel;
    private SettingAdapter.OnItemClick onItemClick;
    private SettingAdapter mAdapter;
    RecyclerView rvProfileSetting;
    /**
     * Current reminder flags, shared by the list builder, the click handler, updateReminds and
     * SyncData. Network callbacks replace it whenever a parsed response is not null.
     */
    private RemindsModel remindsModel;
    /**
     * Band settings from the cache or from the band GET; its bandVibrateOnNotification array
     * decides which app-notification rows start switched on.
     */
    private DeviceSettingsVo deviceSettingsVo;
    private NotificationSetting mNotificationSetting;
    private ZhBraceletService mBleService;
    /**
     * Set to true in refreshNotifications when the staged watch's name contains "BT". Nothing
     * shown sets it back to false. It selects the row layout used by the click handler and by
     * updateDeviceSettings.
     */
    private boolean isBT1;
    /**
     * Taken from the band service on each refresh; null when that service is null, and the
     * sedentary toggle then skips the band push.
     */
    private SitInfo mSitInfo;
    private MedicalInfo mMedicalInfo;
    /**
     * Filled asynchronously by getMedicationList. SyncData pushes it to the band when the medicine
     * reminder is on, so until the GET succeeds it is pushed empty.
     */
    private List<MedicationEntity> medicationList = new ArrayList<>();

    public static NotificationsFragment createInstance() {
        NotificationsFragment fragment = new NotificationsFragment();
        return fragment;
    }

    /**
     * Calls initData, initView and initEvent in that order. initEvent must run before onResume
     * triggers refreshNotifications, because each rebuild attaches the onItemClick it creates to
     * the new adapter; otherwise the adapter would get a null listener.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_profile);
        bindView();

        initData();
        initView();
        initEvent();

        return view;
    }

    private void bindView() {
        rvProfileSetting = findView(R.id.rv_profile_setting);
    }

    /**
     * Reloads everything on every resume, so changes made on screens opened from here, such as the
     * alarm screen, show when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateNotifications();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void initView() {
        getMedicationList();
    }

    @Override
    public void initData() {
        // The cast assumes the host activity is a BaseSettingActivity; any other host throws a
        // ClassCastException here.
        mActivity = (BaseSettingActivity)getActivity();
        careeId = mActivity.getCareeId();

        // Get cache deviceSettingsVo.
        deviceSettingsVo = CacheManager.getInstance().get(DeviceSettingsVo.class, ApplicationController.getInstance().getCurrentUserId());
        // With no cached entry an empty settings object is used, so refreshNotifications still has
        // something to read before the band GET returns.
        if (deviceSettingsVo == null) {
            deviceSettingsVo = new DeviceSettingsVo();
        }

        // If in care mode,proxy user id.
        careeId = Controller.getStageService().getStageUserId();

        // Both may be null; the code that uses them checks for null, except the notification
        // toggles in the click handler, which call mNotificationSetting directly.
        mNotificationSetting = ApplicationController.getInstance().getNotificationSetting();
        mBleService = ApplicationController.getInstance().getZhBraceletService();
    }

    /**
     * The three steps run in this order, but the two network steps finish asynchronously in either
     * order, and each one rebuilds the list when its response arrives.
     */
    private void updateNotifications() {
        // 本地数据--默认数据
        updateNotificationsFromLocal();

        // 远程取提醒设置
        updateNotificationsFromRemote();

        // 远程取设备设置
        getNotifications();
    }

    /**
     * Gives the list something to show at once. Stored reminders are only used for the user's own
     * account; for another account the defaults of a new RemindsModel are shown until the server
     * answers.
     */
    private void updateNotificationsFromLocal() {
        if (careeId == null) {
            remindsModel = SharedPreferencesUtils.getRemindsModel();

            if (remindsModel == null) {
                remindsModel = new RemindsModel();
            }
        } else {
            remindsModel = new RemindsModel();
        }

        refreshNotifications();
    }

    /**
     * Uses an inline listener instead of onHttpResponse, so this GET's result never reaches the
     * request-code branches of the fragment's shared handler.
     */
    private void updateNotificationsFromRemote() {
        String url = String.format(HttpRequest.URL_REMINDERS, ApplicationController.getInstance().getCurrentUserId());
        if (careeId != null) {
            // Same query-string pattern as every other request here: the path holds the logged-in
            // user and GiveeId names the account being acted for.
            url = url + "?GiveeId=" + careeId;
        }

        LogUtil.getInstance().d("updateNotifications url = " + url);
        HttpRequest.get(null, url, 53, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                hideLoading();
                // A null or unparsable body leaves the current remindsModel and the list
                // unchanged.
                RemindsModel model = com.telveno.library.util.JSON.parseObject(resultJson, RemindsModel.class);

                LogUtil.getInstance().d("updateNotifications resultJson = " + resultJson);

                if (model != null) {
                    remindsModel = model;
                    // Only the user's own reminders are saved locally and pushed to the band; for
                    // another account the server copy is only displayed.
                    if (careeId == null) {
                        SharedPreferencesUtils.setReminderModel(remindsModel);
                        SyncData();
                    }

                    refreshNotifications();
                }
            }
        });

        // Called after the request is queued; the callback above hides the indicator again.
        showLoading();
    }

    /**
     * Rebuilds the rows from remindsModel and deviceSettingsVo and attaches a new adapter each
     * time. Non-BT bands get two rows: header and medicine. BT bands add sedentary (2), drink (3)
     * and appointment (4). On mobile they also get a header (5), call (6), SMS (7), WeChat (8),
     * Facebook (9), Twitter (10) and alarms (11). Otherwise alarms sits at 5.
     */
    private void refreshNotifications() {
        LogUtil.getInstance().d("remindsModel = " + remindsModel);
        // A null context means the fragment is not attached; a network callback that arrives late
        // then does nothing.
        if (context == null) {
            return;
        }

        // Rows are rebuilt from scratch, so any toggle state not yet stored in remindsModel or
        // deviceSettingsVo is lost on the next rebuild.
        mList.clear();

        settingItemModel = new SettingItemModel();
        settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.title_reminders));
        settingItemModel.setViewType(3);
        mList.add(settingItemModel);

        settingItemModel = new SettingItemModel();
        settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_reminder_medicine));
        settingItemModel.setOpen(remindsModel.getMedicineReminder());
        settingItemModel.setViewType(4);
        mList.add(settingItemModel);

        // A null staged watch, or a name without "BT", leaves only the header and medicine rows.
        BandModel bandModel = Controller.getWatchService().getStageWatch();
        if (bandModel == null || !bandModel.getDeviceName().contains("BT")) {
            // Other bands only show the medicine reminder.
        } else {
            isBT1 = true;

            // Each app row is switched on by a substring match on the lowercased array text. For
            // example, ["Call","SMS"] becomes "[call, sms]", so the call and SMS rows are on and
            // the others are off. A null array becomes "null", which matches none of them.
            String bvn = Arrays.toString(deviceSettingsVo.getBandVibrateOnNotification()).toLowerCase();

            settingItemModel = new SettingItemModel();
            settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_reminder_sedentary));
            settingItemModel.setOpen(remindsModel.getSedentaryReminder());
            settingItemModel.setViewType(4);
            mList.add(settingItemModel);

            settingItemModel = new SettingItemModel();
            settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_reminder_drink));
            settingItemModel.setOpen(remindsModel.getDrinkFluidsReminder());
            settingItemModel.setViewType(4);
            mList.add(settingItemModel);

            settingItemModel = new SettingItemModel();
            settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_reminder_appointment));
            settingItemModel.setOpen(remindsModel.getAppointmentReminder());
            settingItemModel.setViewType(4);
            mList.add(settingItemModel);

            // The app-notification section only appears on mobile, which moves the alarms row from
            // position 5 to 11.
            if (ApplicationController.getInstance().isMobile()) {
                settingItemModel = new SettingItemModel();
                settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.title_app_notifications));
                settingItemModel.setViewType(3);
                mList.add(settingItemModel);

                settingItemModel = new SettingItemModel();
                settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_phonecall));
                settingItemModel.setDrawable(context.getResources().getDrawable(R.drawable.phonecall));
                settingItemModel.setOpen(bvn.contains("call"));
                settingItemModel.setViewType(2);
                mList.add(settingItemModel);

                settingItemModel = new SettingItemModel();
                settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_sms));
                settingItemModel.setDrawable(context.getResources().getDrawable(R.drawable.sms));
                settingItemModel.setOpen(bvn.contains("sms"));
                settingItemModel.setViewType(2);
                mList.add(settingItemModel);

                settingItemModel = new SettingItemModel();
                settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_wechat));
                settingItemModel.setDrawable(context.getResources().getDrawable(R.drawable.wechat));
                settingItemModel.setOpen(bvn.contains("wechat"));
                settingItemModel.setViewType(2);
                mList.add(settingItemModel);

                settingItemModel = new SettingItemModel();
                settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_facebook));
                settingItemModel.setDrawable(context.getResources().getDrawable(R.drawable.facebook));
                settingItemModel.setOpen(bvn.contains("facebook"));
                settingItemModel.setViewType(2);
                mList.add(settingItemModel);

                settingItemModel = new SettingItemModel();
                settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_twitter));
                settingItemModel.setDrawable(context.getResources().getDrawable(R.drawable.twitter));
                settingItemModel.setOpen(bvn.contains("twitter"));
                settingItemModel.setViewType(2);
                mList.add(settingItemModel);
            }

            settingItemModel = new SettingItemModel();
            settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.title_alarms));
            settingItemModel.setViewType(1);
            mList.add(settingItemModel);
        }

        // A new adapter is created instead of notifying the old one, so the click listener must be
        // attached again on every rebuild.
        settingBaseModel.setList(mList);

        mAdapter = new SettingAdapter(settingBaseModel);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        rvProfileSetting.setLayoutManager(manager);
        rvProfileSetting.setAdapter(mAdapter);
        mAdapter.setOnItemClick(onItemClick);

        // The band objects are refreshed on each rebuild, so the toggles that follow change the
        // service's current SitInfo and MedicalInfo.
        if (mBleService != null) {
            mMedicalInfo = mBleService.getMedicalInfo();
            mSitInfo = mBleService.getSitInfo();
        }
    }

    /**
     * Maps a tapped position to an action. Positions 1 to 4 are the reminder rows and update
     * remindsModel, send a PUT and sync the band. Higher positions serve both layouts, so a title
     * check picks the row actually there: for example, position 5 is WeChat in one layout and
     * alarms in the other. Header rows (0, and 5 on mobile) match no title and do nothing.
     */
    @Override
    public void initEvent() {
        onItemClick = new SettingAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    // Flips the medicine flag in both the model and the row, then sends the whole
                    // model and pushes the medicine list (or null when off) to the band.
                    case 1:
                        //服药提醒
                        if (remindsModel.getMedicineReminder()) {
                            remindsModel.setMedicineReminder(false);
                            mList.get(position).setOpen(false);
                        } else {
                            remindsModel.setMedicineReminder(true);
                            mList.get(position).setOpen(true);
                        }

                        updateReminds(remindsModel);

                        SyncData();
                        break;
                    case 2:
                        //久坐提醒
                        if (isBT1) {
                            // Here the row's state, not remindsModel, is the source of truth; both
                            // are set to its inverse. When the band service gave a SitInfo, its
                            // enable flag and fixed window are pushed as well.
                            boolean isChecked = mList.get(position).isOpen();
                            LogUtil.getInstance().d("isChecked = " + isChecked);
                            if (mSitInfo != null) {
                                //开启SitInfo
                                mSitInfo.setSitEnable(!isChecked);
                                setSitInfo();
                            }
                            // API interface.
                            remindsModel.setSedentaryReminder(!isChecked);
                            mList.get(position).setOpen(!isChecked);

                            updateReminds(remindsModel);

                            SyncData();
                        }
                        break;
                    case 3:
                        if (isBT1) {
                            //喝水提醒
                            boolean isChecked = remindsModel.getDrinkFluidsReminder();
                            remindsModel.setDrinkFluidsReminder(!isChecked);
                            mList.get(position).setOpen(!isChecked);

                            updateReminds(remindsModel);

                            SyncData();
                        } else {
                            // Without a BT band, position 3 is handled only when its title is the
                            // phone-call label.
                            if (mList.get(position).getSettingItemTitle().equals(getString(R.string.label_phonecall))) {
                                boolean isChecked = mList.get(position).isOpen();
                                mList.get(position).setOpen(!isChecked);
                                // HardWare interface.
                                LogUtil.getInstance().d("mNotificationSetting.set_call = " + !isChecked);
                                // Changes the SDK notification setting right away;
                                // updateDeviceSettings then rebuilds the server list from the
                                // rows, so the row must be flipped before it is called.
                                mNotificationSetting.set_call(!isChecked);

                                updateDeviceSettings();
                            }
                        }
                        break;
                    case 4:
                        // The appointment toggle also sets the enable flag on the band's
                        // MedicalInfo and pushes it with a fixed window, then stores the flag on
                        // the server.
                        if (isBT1) {
                            boolean isChecked = remindsModel.getAppointmentReminder();
                            //开启MedicalInfo
                            if (mMedicalInfo != null) {
                                mMedicalInfo.setMedicalEnable(!isChecked);
                                setMedicalInfo();
                            }
                            remindsModel.setAppointmentReminder(!isChecked);
                            mList.get(position).setOpen(!isChecked);

                            updateReminds(remindsModel);

                            SyncData();
                        } else {
                            if (mList.get(position).getSettingItemTitle().equals(getString(R.string.label_sms))) {
                                boolean isChecked = mList.get(position).isOpen();
                                mList.get(position).setOpen(!isChecked);
                                // HardWare interface.
                                mNotificationSetting.set_sms(!isChecked);

                                updateDeviceSettings();
                            }
                        }
                        break;
                    case 5:
                        // Position 5 is WeChat, or the alarms row on a non-mobile BT layout. The
                        // WeChat toggle is sent to the SDK through set_whatsapp.
                        if (mList.get(position).getSettingItemTitle().equals(getString(R.string.label_wechat))) {
                            boolean isChecked = mList.get(position).isOpen();
                            mList.get(position).setOpen(!isChecked);
                            // HardWare interface.
                            mNotificationSetting.set_whatsapp(!isChecked);

                            updateDeviceSettings();
                        } else if (mList.get(position).getSettingItemTitle().equals(getString(R.string.title_alarms))) {
                            toActivity(DeviceAlarmActivity.createIntent(context, careeId));
                        }
                        break;
                    case 6:
                        // Positions 6 to 10 are checked by title: the call/Facebook, SMS/Twitter
                        // and WeChat/alarms pairs cover the two layouts. In the mobile BT layout
                        // the second title of each pair never sits at that index, so only the
                        // first branch can match there.
                        if (mList.get(position).getSettingItemTitle().equals(getString(R.string.label_phonecall))) {
                            boolean isChecked = mList.get(position).isOpen();
                            mList.get(position).setOpen(!isChecked);
                            LogUtil.getInstance().d("mNotificationSetting.set_call = " + !isChecked);
                            mNotificationSetting.set_call(!isChecked);

                            updateDeviceSettings();
                        } else if (mList.get(position).getSettingItemTitle().equals(getString(R.string.label_facebook))) {
                            boolean isChecked = mList.get(position).isOpen();
                            mList.get(position).setOpen(!isChecked);
                            mNotificationSetting.set_facebook(!isChecked);

                            updateDeviceSettings();
                        }
                        break;
                    case 7:
                        if (mList.get(position).getSettingItemTitle().equals(getString(R.string.label_sms))) {
                            boolean isChecked = mList.get(position).isOpen();
                            mList.get(position).setOpen(!isChecked);
                            mNotificationSetting.set_sms(!isChecked);

                            updateDeviceSettings();
                        } else if (mList.get(position).getSettingItemTitle().equals(getString(R.string.label_twitter))) {
                            boolean isChecked = mList.get(position).isOpen();
                            mList.get(position).setOpen(!isChecked);
                            mNotificationSetting.set_twitter(!isChecked);

                            updateDeviceSettings();
                        }
                        break;
                    case 8:
                        if (mList.get(position).getSettingItemTitle().equals(getString(R.string.label_wechat))) {
                            boolean isChecked = mList.get(position).isOpen();
                            mList.get(position).setOpen(!isChecked);
                            mNotificationSetting.set_whatsapp(!isChecked);

                            updateDeviceSettings();
                        } else if (mList.get(position).getSettingItemTitle().equals(getString(R.string.title_alarms))) {
                            toActivity(DeviceAlarmActivity.createIntent(context, careeId));
                        }
                        break;
                    case 9:
                        if (mList.get(position).getSettingItemTitle().equals(getString(R.string.label_facebook))) {
                            boolean isChecked = mList.get(position).isOpen();
                            mList.get(position).setOpen(!isChecked);
                            mNotificationSetting.set_facebook(!isChecked);

                            updateDeviceSettings();
                        }
                        break;
                    case 10:
                        if (mList.get(position).getSettingItemTitle().equals(getString(R.string.label_twitter))) {
                            boolean isChecked = mList.get(position).isOpen();
                            mList.get(position).setOpen(!isChecked);
                            mNotificationSetting.set_twitter(!isChecked);

                            updateDeviceSettings();
                        }
                        break;
                    case 11:
                        // Alarms is at position 11 only in the mobile BT layout; the alarm screen
                        // receives careeId so it acts on the same account.
                        if (mList.get(position).getSettingItemTitle().equals(getString(R.string.title_alarms))) {
                            toActivity(DeviceAlarmActivity.createIntent(context, careeId));
                        }
                        break;
                }
            }
        };
    }

    /**
     * Posts the app-notification list built from the current rows. For example, call and Facebook
     * on in the BT layout (rows 6 and 9) gives "Call,Facebook" and then the array
     * ["Call","Facebook"]. Each name after the first gets a leading comma, so the string has no
     * leading or doubled commas.
     */
    private void updateDeviceSettings() {
        String url = String.format(HttpRequest.URL_DEVICE_SETTINGS, ApplicationController.getInstance().getCurrentUserId());
        if (careeId != null) {
            url = url + "?GiveeId=" + careeId;
        }

        String bvn = "";
        // The row indices follow the mobile BT layout (call at 6 through Twitter at 10); the other
        // branch reads rows 3 to 7. Both assume those rows exist, or get() throws
        // IndexOutOfBoundsException.
        if (isBT1) {
            if (settingBaseModel.getList().get(6).isOpen()) {
                bvn = bvn + "Call";
            }
            if (settingBaseModel.getList().get(7).isOpen()) {
                bvn = bvn + (!TextUtils.isEmpty(bvn)?",SMS":"SMS");
            }
            if (settingBaseModel.getList().get(8).isOpen()) {
                bvn = bvn + (!TextUtils.isEmpty(bvn)?",Wechat":"Wechat");
            }
            if (settingBaseModel.getList().get(9).isOpen()) {
                bvn = bvn + (!TextUtils.isEmpty(bvn)?",Facebook":"Facebook");
            }
            if (settingBaseModel.getList().get(10).isOpen()) {
                bvn = bvn + (!TextUtils.isEmpty(bvn)?",Twitter":"Twitter");
            }
        } else {
            if (settingBaseModel.getList().get(3).isOpen()) {
                bvn = bvn + (!TextUtils.isEmpty(bvn)?",Call":"Call");
            }
            if (settingBaseModel.getList().get(4).isOpen()) {
                bvn = bvn + (!TextUtils.isEmpty(bvn)?",SMS":"SMS");
            }
            if (settingBaseModel.getList().get(5).isOpen()) {
                bvn = bvn + (!TextUtils.isEmpty(bvn)?",Wechat":"Wechat");
            }
            if (settingBaseModel.getList().get(6).isOpen()) {
                bvn = bvn + (!TextUtils.isEmpty(bvn)?",Facebook":"Facebook");
            }
            if (settingBaseModel.getList().get(7).isOpen()) {
                bvn = bvn + (!TextUtils.isEmpty(bvn)?",Twitter":"Twitter");
            }
        }

        LogUtil.getInstance().d("bvn = " + bvn);
        // With nothing switched on, an empty array is sent instead of a one-element array holding
        // an empty string, which split would give.
        String[] data = new String[0];

        if (!TextUtils.isEmpty(bvn)) {
            data = bvn.split(",");
        }

        deviceSettingsVo.setBandVibrateOnNotification(data);

        // For the user's own account, saved before the POST, so the cached state reflects the
        // toggles even if the request fails.
        if (careeId == null) {
            CacheManager.getInstance().save(DeviceSettingsVo.class, deviceSettingsVo, ApplicationController.getInstance().getCurrentUserId());
        }

        // API interface.
        LogUtil.getInstance().d("updateDeviceSettings url = " + url);
        // The response goes to onHttpResponse under the device-settings request code, which only
        // runs the shared error handling.
        HttpRequest.post(deviceSettingsVo, url, HttpRequest.REQUEST_CODE_DEVICE_SETTINGS_POST, this);

        showLoading();
    }

    // Refresh profile settings from HTTP response.
    private void refreshSettingFromServer(DeviceSettingsVo deviceSettingsVo) {
        if (deviceSettingsVo.getBandVibrateOnNotification() != null) {
            if (deviceSettingsVo.getBandVibrateOnPhoneCall() != null && mNotificationSetting != null && careeId == null) {
                mNotificationSetting.set_call(deviceSettingsVo.getBandVibrateOnPhoneCall());
            }

            if (deviceSettingsVo.getBandVibrateOnNotification() != null) {
                String bvn = Arrays.toString(deviceSettingsVo.getBandVibrateOnNotification()).toLowerCase();

                settingBaseModel.getList().get(5).setOpen(bvn.contains("call"));
                settingBaseModel.getList().get(6).setOpen(bvn.contains("sms"));
                settingBaseModel.getList().get(7).setOpen(bvn.contains("wechat"));
                settingBaseModel.getList().get(8).setOpen(bvn.contains("facebook"));
                settingBaseModel.getList().get(9).setOpen(bvn.contains("twitter"));

                if (mNotificationSetting != null && careeId == null) {
                    mNotificationSetting.set_wx(bvn.contains("wechat"));
                    mNotificationSetting.set_twitter(bvn.contains("twitter"));
                    mNotificationSetting.set_facebook(bvn.contains("facebook"));
                    mNotificationSetting.set_sms(bvn.contains("sms"));
                }
            }
        }
    }

    private void getReminds() {
        String url = String.format(HttpRequest.URL_REMINDERS, ApplicationController.getInstance().getCurrentUserId());
        if (careeId != null) {
            url = url + "?GiveeId=" + careeId;
        }

        HttpRequest.get(null, url, HttpRequest.REQUEST_CODE_REMINDERS_GET, this);

        showLoading();
    }

    /**
     * Fixed band medication window from 8:00 to 22:00 with period 4. Callers must check that
     * mMedicalInfo is not null before calling. The values are always set on the object, but only
     * pushed to the band for the user's own account.
     */
    public void setMedicalInfo() {
        mMedicalInfo.setMedicalStartHour(8);
        mMedicalInfo.setMedicalStartMin(0);
        mMedicalInfo.setMedicalEndHour(22);
        mMedicalInfo.setMedicalEndMin(0);
        mMedicalInfo.setMedicalPeriod(4);

        // Only push to the band for the user's own account.
        if (mBleService != null && careeId == null) {
            mBleService.setMedicalInfo(mMedicalInfo);
        }
    }

    /**
     * Same pattern as setMedicalInfo for the sedentary reminder: window from 8:01 to 22:00, period
     * 1. Callers must check that mSitInfo is not null.
     */
    public void setSitInfo() {
        mSitInfo.setSitStartHour(8);
        mSitInfo.setSitStartMin(1);
        mSitInfo.setSitEndHour(22);
        mSitInfo.setSitEndMin(0);
        mSitInfo.setSitPeriod(1);

        // Only push to the band for the user's own account.
        if (mBleService != null && careeId == null) {
            mBleService.setSitInfo(mSitInfo);
        }
    }

    /**
     * Redraws the list first, so the flipped switch shows before the server replies. The whole
     * model is then PUT, and the reply is handled in onHttpResponse, which saves the model locally
     * for the user's own account.
     */
    private void updateReminds(RemindsModel remindsModel) {
        LogUtil.getInstance().d("update RemindsModel = " + remindsModel.toString());

        mAdapter.notifyDataSetChanged();

        String url = String.format(HttpRequest.URL_REMINDERS, ApplicationController.getInstance().getCurrentUserId());
        if (careeId != null) {
            url = url + "?GiveeId=" + careeId;
        }

        HttpRequest.put(remindsModel, url, HttpRequest.REQUEST_CODE_REMINDERS_PUT, this);

        showLoading();
    }

    /**
     * Loads the medication list SyncData sends to the band. This URL always uses the logged-in
     * user and never adds GiveeId.
     */
    private void getMedicationList() {
        String url = HttpRequest.URL_BASE + String.format("/setting/users/%1$s/reminder/med", ApplicationController.getInstance().getCurrentUserId());
        LogUtil.getInstance().i("url = " + url);

        RequestUtils.get(getActivity(), url, new HashMap<>(), 1, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.getInstance().d("onSuccess result = " + result);

                // An empty body keeps the previous list. requireNonNull throws if the body is
                // present but does not parse to an array.
                if (!TextUtils.isEmpty(result)) {
                    medicationList.clear();
                    medicationList.addAll(Objects.requireNonNull(JSON.parseArray(result, MedicationEntity.class)));
                    LogUtil.getInstance().d("medicationList = " + medicationList);
                }
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String errorMsg) {
                LogUtil.getInstance().e("e = " + e.getMessage() + "\r\n" + "onFailure code = " + errorCode + " & errorMsg = " + errorMsg);
            }
        });
    }

    /**
     * Fetches band settings for the user or the cared-for account. It does not update the cache,
     * so the cached copy only changes through updateDeviceSettings for the user's own account.
     */
    private void getNotifications() {
        String url = HttpRequest.URL_BASE + String.format("/setting/users/%1$s/band", ApplicationController.getInstance().getCurrentUserId());
        if (careeId != null) {
            url = url + "?GiveeId=" + careeId;
        }

        LogUtil.getInstance().d("url = " + url);

        RequestUtils.get(getActivity(), url, new HashMap<>(), 1, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.getInstance().d("getNotifications result = " + result);

                // An unparsable body keeps the previous settings, but the list is still rebuilt
                // from them.
                DeviceSettingsVo vo = JSON.parseObject(result, DeviceSettingsVo.class);
                if (vo != null) {
                    deviceSettingsVo = vo;
                }

                LogUtil.getInstance().d("deviceSettingsVo = " + deviceSettingsVo);

                refreshNotifications();
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String errorMsg) {
                LogUtil.getInstance().e("e = " + e.getMessage() + "\r\n" + "onFailure code = " + errorCode + " & errorMsg = " + errorMsg);
            }
        });
    }

    /**
     * Shared callback for the fragment's own requests: the reminders PUT, the device-settings POST
     * and the reminders GET. Error codes are handled first; then the request code picks any
     * follow-up. A null or empty body only shows a failure toast.
     */
    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        LogUtil.getInstance().d("resultJson = " + resultJson);
        hideLoading();
        if (resultJson != null && !resultJson.equals("")) {
            try {
                JSONObject result = com.alibaba.fastjson.JSON.parseObject(resultJson);
                // If there is http error information.
                Integer errorCode = result.getInteger("errorCode");
                String errorMessage = result.getString("description");

                // Error 100000 clears the current user and shows a dialog that cannot be
                // dismissed, whose button leads to the login screen.
                if (errorCode != null && errorCode == 100000) {
                    ApplicationController.getInstance().saveCurrentUser(null);

                    AlertDialog dialog = new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {

                        @Override
                        public void onDialogButtonClick(int requestCode, boolean isPositive) {
                            if (requestCode == 100000) {
                                intent = LoginActivity.createIntent(context);
                                toActivity(intent);
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // Other errors are shown only when both the code and the description are
                    // present.
                    if (errorCode != null & errorMessage != null) {
                        HttpRequest.showHttpErrorInfo(errorCode, context);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                showShortToast(R.string.request_failed);
                Log.e(TAG, "onHttpResponse pase JSON error. Request Code=>" + requestCode);
            }

            // Even after an error or a parse failure above, the request-code branches still run on
            // the same body.
            if (requestCode == HttpRequest.REQUEST_CODE_REMINDERS_GET) {
                remindsModel = com.telveno.library.util.JSON.parseObject(resultJson, RemindsModel.class);

                if (remindsModel != null) {

                    // Only updates the existing rows' states instead of rebuilding, so it relies
                    // on indices 1 to 4 matching the BT layout.
                    settingBaseModel.getList().get(1).setOpen(this.remindsModel.getMedicineReminder());

                    if (isBT1) {
                        settingBaseModel.getList().get(2).setOpen(this.remindsModel.getSedentaryReminder());
                        settingBaseModel.getList().get(3).setOpen(this.remindsModel.getDrinkFluidsReminder());
                        settingBaseModel.getList().get(4).setOpen(this.remindsModel.getAppointmentReminder());
                    }

                    mAdapter.notifyDataSetChanged();
                    SharedPreferencesUtils.setReminderModel(remindsModel);
                    SyncData();
                }
            } else if (requestCode == HttpRequest.REQUEST_CODE_REMINDERS_PUT) {
                LogUtil.getInstance().i("REQUEST_CODE_REMINDERS_PUT");
                // The PUT reply is only an acknowledgement; the already-changed remindsModel is
                // what gets saved, and only for the user's own account.
                if (careeId == null) {
                    SharedPreferencesUtils.setReminderModel(remindsModel);
                }
            }
        } else {
            // Also shown when a request fails with no body at all.
            showShortToast(R.string.request_failed);
        }
    }

    /**
     * Pushes the three band reminders from remindsModel: sedentary and water on or off, and
     * medicine either with the loaded medication list or with null to turn it off. It returns at
     * once for another account, so that account's band is never changed from here.
     */
    public void SyncData() {
        LogUtil.getInstance().d("SyncData : " + remindsModel.toString());
        // Only the user's own reminders reach the band.
        if (careeId != null) {
            return;
        }
        if (remindsModel.getSedentaryReminder()) {
            SyncQiwoDataUtils.SyncSitLong(context, true);
        } else {
            SyncQiwoDataUtils.SyncSitLong(context, false);
        }

        if (remindsModel.getDrinkFluidsReminder()) {
            SyncQiwoDataUtils.SyncWater(context, true);
        } else {
            SyncQiwoDataUtils.SyncWater(context, false);
        }

        // When the medicine reminder is on but the medication GET has not finished, the list sent
        // is still empty.
        if (remindsModel.getMedicineReminder()) {
            SyncQiwoDataUtils.SyncMedicine(context, medicationList);
        } else {
            SyncQiwoDataUtils.SyncMedicine(context, null);
        }
    }
}
