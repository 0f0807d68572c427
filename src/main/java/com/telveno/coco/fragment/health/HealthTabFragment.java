/*
 * Shows a one-day health dashboard for either the signed-in user or, when careeId is taken from
 * the arguments, a caree member. It covers steps, exercise minutes, heart rate, blood oxygen,
 * blood pressure, ECG rating, sleep and temperature, plus medical-profile flags. A pull-to-refresh
 * runs refreshHealthDate, which syncs band or stream data, fetches today's records and passes the
 * JSON to UpdateUI. UpdateUI then drives the step ring through refreshHealthTarget and requests
 * goals. Two event buses, a five-minute Timer and a main-thread Handler start further refreshes or
 * progress steps, all sharing careeId, goalsModel, activityStep and exercise.
 */
package com.telveno.coco.fragment.health;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.telveno.coco.activity.BloodOxygenActivity;
import com.telveno.coco.activity.BloodPressureActivity;
import com.telveno.coco.activity.CareeTabActivity;
import com.telveno.coco.activity.ContactsActivity;
import com.telveno.coco.activity.ExerciseActivity;
import com.telveno.coco.activity.FaceActivity;
import com.telveno.coco.activity.HealthIndexActivity;
import com.telveno.coco.activity.HeartRateActivity;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.activity.ProfileAllergiesReadActivity;
import com.telveno.coco.activity.ProfileMedicalAdvReadActivity;
import com.telveno.coco.activity.ProfileMedicalReadActivity;
import com.telveno.coco.activity.SleepActivity;
import com.telveno.coco.activity.StepsActivity;
import com.telveno.coco.activity.SubscriptionActivity;
import com.telveno.coco.activity.TemperatureActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.entity.BloodPressureBean;
import com.telveno.coco.eventbusmodel.MessageEvent;
import com.telveno.coco.manager.BandManager;
import com.telveno.coco.manager.DataManager;
import com.telveno.coco.model.BandModel;
import com.telveno.coco.model.EcgModel;
import com.telveno.coco.model.GoalsModel;
import com.telveno.coco.model.MemberModel;
import com.telveno.coco.model.SleepModel;
import com.telveno.coco.model.TodayHealth;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.model.UserTimezone;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.SyncQiwoDataUtils;
import com.telveno.coco.util.TimeUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.util.UploadData;
import com.telveno.coco.util.Utils;
import com.telveno.coco.view.RoundProgressBar;
import com.telveno.library.base.BaseFragment;
import com.telveno.library.base.BaseSettingActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.manager.CacheManager;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.Log;
import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The fragment is its own click, dialog and HttpRequest listener, so every tile click ends in
 * onClick and every HttpRequest reply (profile and goals) ends in onHttpResponse, told apart by
 * the request code.
 */
public class HealthTabFragment extends BaseFragment implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener, OnHttpResponseListener {
    /**
     * Request code for FaceActivity, matched in onActivityResult to rebuild the avatar URL after a
     * successful edit.
     */
    private static final int REQUEST_TO_EDIT_FACE_PHOTO = 1;
    private static final String TAG = "HealthTabFragment";
    /**
     * The signed-in user, set only in initData when careeId is null; onClick reads its avatar and
     * onActivityResult rewrites and saves it.
     */
    private UserModel userModel = null;
    /**
     * Read from the arguments in onCreateView; when non-null its user id becomes careeId and its
     * first name replaces the "today" header in initData and onHiddenChanged.
     */
    private MemberModel careeModel = null;
    private RoundProgressBar stepProgressBar;
    /**
     * Target ring percentage computed by refreshHealthTarget or runActivityProgress; the Handler
     * loop keeps stepping until the ring's progress reaches it.
     */
    private int stepProgress = 0;
    /**
     * Profile behind the medical, allergy and directive rows. For a caree it comes from the server
     * reply to getCareeProfile, otherwise from the cached current user in onResume; it also
     * supplies the caree's temperature unit.
     */
    private UserModel userPorfile = null;
    private LinearLayout previewActivity, previewExercise, previewHealthIndex, previewBloodPressure, previewEcgPpg, previewSleep,
            llAllergies, llMedical, llMedicalAdv;
    private ConstraintLayout previewHeartRate, previewBloodOxygen, previewTemperature;
    private View lineBloodsure, lineHealth, lineEcg, lineAdv, viewDisconnect, btnAdd;
    /**
     * Handler message codes; each what value selects one branch in mHandler.handleMessage.
     */
    private static final int MSG_PROGRESS_UPDATE = 11;
    private static final int MSG_HEALTH_DATE_REFRESH = 10;
    private static final int MSG_PROGRESS_UPDATE_ACTIVITY = 12;
    private static final int MSG_PROGRESS_UPDATE_EXERCISE = 13;
    /**
     * Goals for whichever user is shown, cached under "GOAL" plus the user id or careeId; several
     * methods reload it from CacheManager rather than trusting this field.
     */
    private GoalsModel goalsModel = null;
    /**
     * Only checked after a goals reply: a non-null value posts the matching progress message, a
     * null one skips it.
     */
    private Integer steps = null;
    private Integer minutes = null;
    private TextView tvSteps, tvSteps2, tvHeartRate, tvBloodPressure, tvEcgPpg, tvSleep,
            tvAllergies, tvMedical, tvUserName, tvExercise, tvUpdate, tvHeartRateCurrent,
            tvOxygenCurrent, tvHeartRateTime, tvOxygenTime, tvTempStamp, tvUserName2, tvOxygen, tvTempCurrent,
            tvTemperature, tvMedicalAdv;
    /**
     * Decides both which tiles stay visible in initView and which refresh path refreshHealthDate
     * takes; only names containing "BT1" get the band path.
     */
    private String deviceName;
    private BandModel bandModel;
    private ImageView floatingActionButton;
    private RefreshLayout srlSyncDevice;
    /**
     * While true, profile request errors in onHttpResponse leave the refresh header running
     * instead of finishing it.
     */
    private boolean refreshingHealth=false;
    /**
     * Builds a fragment with no arguments, so careeId stays null and the dashboard shows the
     * signed-in user.
     */
    public static HealthTabFragment createInstance() {
        HealthTabFragment fragment = new HealthTabFragment();
        return fragment;
    }
    /**
     * Band-connect event on the tagged bus: clears isComplete so the data callbacks will finish
     * the header, then starts a refresh, which runs refreshHealthDate through the listener set in
     * initEvent.
     */
    @Subscriber(tag = "BAND_SDK_TO_CONNECT")
    public void doConnectBand(BleDeviceWrapper bleDeviceBean){
        refreshingHealth=true;
        isComplete=false;
        srlSyncDevice.autoRefresh();
    }
    @Subscriber(tag = "EVENT_HEALTH_BT1_REFRESH")
    public void doCheckBT1(MessageEvent mess){
        if(mess.getMessage().equals("connect_state")){
            LogUtil.getInstance().d(" --- newState = "+mess.getObject());
            refreshConnectionStatus((Integer) mess.getObject());
        }
    }
    @Subscriber(tag = "EVENT_HEALTH_REFRESH")
    public void onRefreshEvent(@Nullable String event){
        if(getContext()==null)return;
        if(srlSyncDevice!=null&&srlSyncDevice.getState()==RefreshState.Refreshing){
            return;
        }
        LogUtil.getInstance().d("refresh again");
        refreshingHealth=true;
        isComplete=false;
        srlSyncDevice.autoRefresh();
    }
    /**
     * Time zone used to compute today's window in getHealthData. It starts as the device's zone
     * and is replaced by getUserLocation when the caree record carries a time_zone.
     */
    private String userTimeZone = TimeZone.getDefault().getID();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        initEvent();
        srlSyncDevice.autoRefresh();
        doImmersive("");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        if (careeId == null) {
            CacheManager cm = CacheManager.getInstance();
            String userId = ApplicationController.getInstance().getCurrentUserId();
            goalsModel = cm.get(GoalsModel.class, "GOAL" + userId);
        }


        if (careeId != null) {
            getCareeProfile();
        } else {
            userPorfile = ApplicationController.getInstance().getCurrentUser();
            updataMedicanUI(userPorfile);
        }
        refreshVideoFeature();
    }
    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        if(!hidden){
            doImmersive("Health frag on onHidden");
            if(careeModel!=null){
                tvUserName.setText(careeModel.getFirstName());
                tvUserName.setVisibility(View.INVISIBLE);
                tvUserName2.setVisibility(View.VISIBLE);
                tvUserName2.setText(String.format("%s(%s)", getString(R.string.health), getString(R.string.today)));
                ((CareeTabActivity) getActivity()).setRightText(careeModel.getFirstName());
            }
        }
    }
    @Override
    public void initView() {
        stepProgressBar = (RoundProgressBar) findViewById(R.id.stepProgressBar);
        previewActivity = (LinearLayout) findViewById(R.id.ll_preview_activity);
        tvUpdate = (TextView) findViewById(R.id.tv_update_date);
        previewExercise = (LinearLayout) findViewById(R.id.ll_preview_exercise);
        previewHealthIndex = (LinearLayout) findViewById(R.id.ll_preview_healthindex);
        previewHeartRate = (ConstraintLayout) findViewById(R.id.ll_preview_heartrate);
        previewBloodOxygen = findView(R.id.ll_preview_oxygen,this);
        previewBloodPressure = (LinearLayout) findViewById(R.id.ll_preview_bloodpressure);
        previewEcgPpg = (LinearLayout) findViewById(R.id.ll_preview_ecgppg);
        previewSleep = (LinearLayout) findViewById(R.id.ll_preview_sleep);
        previewTemperature = findView(R.id.ll_preview_temperature);
        tvTemperature = findView(R.id.tv_temperature);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserName2 = (TextView) findViewById(R.id.tv_user_name2);
        lineBloodsure = findViewById(R.id.line_blood_presure);
        lineHealth = findViewById(R.id.line_health_index);
        lineEcg = findViewById(R.id.line_ecg);
        tvSteps = (TextView) findViewById(R.id.tv_steps);
        tvSteps2 = (TextView) findViewById(R.id.tv_steps2);
        tvExercise = (TextView) findViewById(R.id.tv_exercise);
        tvHeartRate = (TextView) findViewById(R.id.tv_heart_rate);
        tvTempCurrent = (TextView) findViewById(R.id.tv_temp_current);
        tvTempStamp = (TextView) findViewById(R.id.tv_temp_timestamp);
        tvHeartRateCurrent = (TextView) findViewById(R.id.tv_heart_current);
        tvHeartRateTime = (TextView) findViewById(R.id.tv_heart_timestamp);
        tvBloodPressure = (TextView) findViewById(R.id.tv_blood_pressure);
        tvEcgPpg = (TextView) findViewById(R.id.tv_ecg_ppg);
        tvSleep = (TextView) findViewById(R.id.tv_sleep);
        tvOxygen = findView(R.id.tv_oxygen);
        tvOxygenCurrent = findView(R.id.tv_blood_current);
        tvOxygenTime = findView(R.id.tv_blood_timestamp);
        srlSyncDevice = findView(R.id.srlSyncDevice);
        llAllergies = findView(R.id.ll_allergies);
        llMedical = findView(R.id.ll_medical_conditions);
        llMedicalAdv = findView(R.id.ll_medical_adv);
        lineAdv = findView(R.id.line_avd);
        tvMedical = findView(R.id.tv_medical_conditions);
        tvAllergies = findView(R.id.tv_allergies);
        tvMedicalAdv = findView(R.id.tv_medical_adv);
        floatingActionButton = (ImageView) findViewById(R.id.float_videocall);
        viewDisconnect=findViewById(R.id.ll_device_disconnected);
        btnAdd=findViewById(R.id.btn_add);
        // A caree's device name comes from ApplicationController, overriding the DataManager value
        // read for the signed-in user.
        deviceName= DataManager.getInstance().getDeviceName();
        if(careeId !=null){
            deviceName= ApplicationController.getInstance().getDeviceName();
        }
        LogUtil.getInstance().d("deviceName = "+deviceName);
        // An empty name, or one without "BT1", hides the ECG, blood pressure and health index
        // tiles together with their three divider lines.
        if(TextUtils.isEmpty(deviceName)||!deviceName.contains("BT1")){
            previewEcgPpg.setVisibility(View.GONE);
            previewBloodPressure.setVisibility(View.GONE);
            lineBloodsure.setVisibility(View.GONE);
            lineHealth.setVisibility(View.GONE);
            lineEcg.setVisibility(View.GONE);
            previewHealthIndex.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        if (careeId == null) {
            CacheManager cm = CacheManager.getInstance();
            String userId = ApplicationController.getInstance().getCurrentUserId();
            goalsModel = cm.get(GoalsModel.class, "GOAL" + userId);
        }
        // Keeps the ring's current value as stepProgress and then zeroes the ring, so the first
        // data load animates from empty.
        stepProgress = stepProgressBar.getProgress();
        stepProgressBar.setProgress(0);
        refreshVideoFeature();
        if (careeId == null) {
            userModel = ApplicationController.getInstance().getCurrentUser();
            tvUserName.setText(R.string.today);
        } else {
            if (careeModel != null) {
                tvUserName.setText(careeModel.getFirstName());
                tvUserName.setVisibility(View.INVISIBLE);
                tvUserName2.setVisibility(View.VISIBLE);
                tvUserName2.setText(String.format("%s(%s)", getString(R.string.health), getString(R.string.today)));
                ((CareeTabActivity) getActivity()).setRightText(careeModel.getFirstName());
            }
        }
        if (Utils.inChina()) {
            llMedicalAdv.setVisibility(View.GONE);
            lineAdv.setVisibility(View.GONE);
        }
        /**
         * 初始设备不显示连接状态
         */
        refreshConnectionStatus(BluetoothProfile.STATE_CONNECTED);
    }
    /**
     * 接收设备连接监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateConnectState(MessageEvent mess) {
        if(mess.getMessage().equals("connect_state")){
            LogUtil.getInstance().d(" --- newState = "+mess.getObject());
            refreshConnectionStatus((Integer) mess.getObject());
        }
    }
    /**
     * Shows either the add-device button or the disconnected banner for the signed-in user, based
     * on the band stored by BandManager.
     */
    private void refreshConnectionStatus(int newState) {
        /**
         * Care端进来无连接提示
         */
        if(!TextUtils.isEmpty(careeId))return;
        bandModel= BandManager.getInstance().getCurrentDevice();
        // No stored band, or one with an empty name, means nothing is paired: show the add button
        // and hide the banner.
        if (bandModel == null || TextUtils.isEmpty(bandModel.getDeviceName())) {
            btnAdd.setVisibility(View.VISIBLE);
            viewDisconnect.setVisibility(View.GONE);
        }else{
            // Only device type 1 reacts to state codes. Codes 4 and 0 show the banner, code 3
            // hides both views, and any other code leaves both as they were. For example,
            // BluetoothProfile.STATE_CONNECTED (2), passed from initData, changes nothing.
            if (bandModel.getDevice() == 1){
               if(newState == 4){
                    viewDisconnect.setVisibility(View.VISIBLE);
                   btnAdd.setVisibility(View.GONE);
                } else if (newState == 3){
                    btnAdd.setVisibility(View.GONE);
                    viewDisconnect.setVisibility(View.GONE);
                }
                else if (newState == 0) {
                   viewDisconnect.setVisibility(View.VISIBLE);
                    btnAdd.setVisibility(View.GONE);
               }
            }
        }
    }

    /**
     * Premium users get the active video button and others the locked one; in caree mode the
     * button is hidden, and onClick ignores it as well.
     */
    private void refreshVideoFeature() {
        if (careeId == null) {
            if (ApplicationController.getInstance().getCurrentUserPremium()) {
                    floatingActionButton.setBackground(context.getResources().getDrawable(R.mipmap.video_button));
            } else {
                    floatingActionButton.setBackground(context.getResources().getDrawable(R.mipmap.video_locked_button));
            }
            floatingActionButton.setVisibility(View.VISIBLE);
        } else {
            floatingActionButton.setVisibility(View.GONE);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.health_tab_fragment);
        // Registers on both buses: org.simple.eventbus delivers the @Subscriber tagged methods and
        // greenrobot delivers updateConnectState. onDestroy unregisters both.
        EventBus.getDefault().register(this);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // The first Timer run comes 300000 ms (five minutes) after creation and then repeats every
        // five minutes until stopTimer cancels it.
        mTimer.schedule(mTimerTask, 300000, 300000);
        argument = getArguments();
        if (argument != null) {
            careeModel = (MemberModel) argument.getSerializable(ApplicationController.getInstance().getPageCareeModel());
            // A caree without an avatar gets one built from the face-photo URL pattern and the
            // caree's user id, so FaceActivity always receives a value.
            if(careeModel!=null&&careeModel.getAvatar()==null){
                careeModel.setAvatar(String.format(HttpRequest.URL_USER_FACE_PHOTO, careeModel.getUserId()));
            }
            if (careeModel != null) {
                LogUtil.getInstance().d("careeModel = "+careeModel.toString());
                careeId=careeModel.getUserId();
            }
        }

        return view;

    }

    @Override
    public void onHttpResponse(int action, String content, Exception e) {
        if (context == null) return;
        try {
            JSONObject jsonObject = JSON.parseObject(content);
            Integer errorCode = jsonObject.getInteger("errorCode");
            String description = jsonObject.getString("description");
            // An errorCode of 100000 is handled as a session validation error. The saved user is
            // cleared and a non-cancelable dialog sends the user to LoginActivity when its button
            // is pressed.
            if (errorCode != null && errorCode == 100000) {
                hideLoading();
                ApplicationController.getInstance().saveCurrentUser(null);
                new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        if (requestCode == 100000) {//validation_error
                            intent = LoginActivity.createIntent(context);
                            toActivity(intent);
                        }
                    }
                }).show();
                return;
            }
            // Any other errorCode that comes with a description is shown through
            // HttpRequest.showHttpErrorInfo. For a profile request the header is finished after
            // 1000 ms unless refreshingHealth is set.
            if (errorCode != null & description != null) {
                hideLoading();
                HttpRequest.showHttpErrorInfo(errorCode, context);
                /**
                 * 失败也刷新UI
                 */
                if (action == HttpRequest.REQUEST_CODE_USER_PROFILE && !refreshingHealth) {
                    srlSyncDevice.finishRefresh(1000);
                }
                return;
            }
        } catch (Exception ex) {
            // Any exception while reading the envelope, such as content that is not a JSON object,
            // shows a toast and ends the profile refresh the same way as an error reply.
            hideLoading();
            ex.printStackTrace();
            showShortToast(R.string.request_failed);
            Log.e("HealthTabFragment", "onHttpResponse pase JSON error. Request Code=>" + action);
            /**
             * 失败也刷新UI
             */
            if (action == HttpRequest.REQUEST_CODE_USER_PROFILE&&!refreshingHealth) {
                srlSyncDevice.finishRefresh(1000);
            }
            return;
        }
        switch (action) {
            case HttpRequest.REQUEST_CODE_USER_PROFILE:
                try {
                    // A profile that fails to parse is only logged, so the medical rows keep their
                    // previous text.
                    userPorfile = com.telveno.library.util.JSON.parseObject(content, UserModel.class);
                    updataMedicanUI(userPorfile);
                } catch (Exception ex) {
                    Log.e("HealthTabFragment", "onHttpResponse  try { user = Json.parseObject(... >> } catch (JSONException e1) {\n" + ex.getMessage());
                }
                break;


            case HttpRequest.REQUEST_CODE_GOAL_GET:
                if (content == null) {
                    showShortToast(R.string.request_failed);
                    break;
                }
                // The reply is cached before refreshHealthTarget runs, because that method reloads
                // goalsModel from the cache under the same "GOAL" key and would otherwise read the
                // old goals.
                goalsModel = com.telveno.library.util.JSON.parseObject(content, GoalsModel.class);
                if (careeId == null) {
                    String userId = ApplicationController.getInstance().getCurrentUserId();
                    CacheManager cm = CacheManager.getInstance();
                    cm.save(GoalsModel.class, goalsModel, "GOAL" + userId);
                    refreshHealthTarget();
                } else {
                    CacheManager cm = CacheManager.getInstance();
                    cm.save(GoalsModel.class, goalsModel, "GOAL" + careeId);
                    refreshHealthTarget();
                }
                // The progress messages are sent only if a step or minute count is present;
                // otherwise the ring keeps what refreshHealthTarget just set.
                if (steps != null) {
                    mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE_ACTIVITY);
                }
                if (minutes != null) {
                    mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE_EXERCISE);
                }
                break;


        }
    }

    @Override
    public void onClick(View v) {

        // Clicks that ToolUtil.avoidRepeatClick rejects as repeats are dropped before any screen
        // is opened.
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.civHeadImage) {
            if (careeId != null) {
                toActivity(FaceActivity.createIntent(context, careeModel.getAvatar(), careeId), REQUEST_TO_EDIT_FACE_PHOTO, true);
            } else {
                toActivity(FaceActivity.createIntent(context, userModel.getAvatar()), REQUEST_TO_EDIT_FACE_PHOTO, true);
            }
        } else if (id == R.id.ll_preview_activity) {
            // When no activity goal is cached, the steps screen gets DEFAULT_GOAL_STEP_COUNT
            // (8000).
            int goal;
            if (goalsModel == null || goalsModel.getActivityGoal() == null) {
                goal = DEFAULT_GOAL_STEP_COUNT;
            } else {
                goal = goalsModel.getActivityGoal();
            }
            if (careeId != null) {
                toActivity(StepsActivity.createIntent(context, goal, careeId, "BT1"));
            } else {
                String deviceName = DataManager.getInstance().getDeviceName();
                toActivity(StepsActivity.createIntent(context, goal, deviceName));
            }
        } else if (id == R.id.ll_preview_exercise) {
            if (careeId != null) {
                toActivity(ExerciseActivity.createIntent(context, careeId, "BT1"));
            } else {
                String deviceName = DataManager.getInstance().getDeviceName();
                toActivity(ExerciseActivity.createIntent(context, deviceName));
            }
        } else if (id == R.id.ll_preview_healthindex) {
            if (careeId != null) {
                toActivity(HealthIndexActivity.createIntent(context, careeId));
            } else {
                toActivity(HealthIndexActivity.createIntent(context));
            }
        } else if (id == R.id.ll_preview_heartrate) {
            if (careeId != null) {
                toActivity(HeartRateActivity.createIntent(context, careeId, "BT1"));
            } else {
                String deviceName = DataManager.getInstance().getDeviceName();
                toActivity(HeartRateActivity.createIntent(context, deviceName));
            }
        } else if (id == R.id.ll_preview_oxygen) {
            if (careeId != null) {
                toActivity(BloodOxygenActivity.createIntent(context, careeId,"BT1"));
            } else {
                String deviceName = DataManager.getInstance().getDeviceName();
                toActivity(BloodOxygenActivity.createIntent(context, deviceName));
            }
        } else if (id == R.id.ll_preview_bloodpressure) {
            if (careeId != null) {
                toActivity(BloodPressureActivity.createIntent(context, careeId));
            } else {
                toActivity(BloodPressureActivity.createIntent(context));
            }
        } else if (id == R.id.ll_preview_sleep) {
            if (careeId != null) {
                toActivity(SleepActivity.createIntent(context, careeId, "BT1"));
            } else {
                String deviceName = DataManager.getInstance().getDeviceName();
                toActivity(SleepActivity.createIntent(context, deviceName));
            }
        } else if (id == R.id.ll_preview_temperature) {
            // A caree's unit comes from the loaded profile and may stay an empty string. The
            // signed-in user falls back to "Imperial" when the cached user has no unit.
            if (careeId != null) {
                String unit = "";
                if (userPorfile != null && !TextUtils.isEmpty(userPorfile.getUnit())) {
                    unit = userPorfile.getUnit();
                }
                toActivity(TemperatureActivity.createIntent(context, careeId, "BT1", unit));
            } else {
                String unit = "Imperial";
                if(ApplicationController.getInstance().getCurrentUser()!=null && !TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUser().getUnit())){
                    unit = ApplicationController.getInstance().getCurrentUser().getUnit();
                }
                toActivity(TemperatureActivity.createIntent(context, DataManager.getInstance().getDeviceName(), unit));
            }
        } else if (id == R.id.ll_medical_conditions) {
            // The three medical rows pass their section of userPorfile to the read-only screen as
            // a JSON string; until a profile is loaded they show a value_no toast instead.
            if (userPorfile != null) {
                if (careeId != null) {
                    toActivity(ProfileMedicalReadActivity.createIntent(context, com.telveno.library.util.JSON.toJSONString(userPorfile.getMedicalConditions()), careeId));
                } else {
                    toActivity(ProfileMedicalReadActivity.createIntent(context, com.telveno.library.util.JSON.toJSONString(userPorfile.getMedicalConditions())));
                }
            } else {
                showShortToast(R.string.value_no);
            }
        } else if (id == R.id.btn_add) {
            // The add-device screen gets careeId, which may be null, and the localized "add
            // device" label as its title.
            toActivity(BaseSettingActivity.startActivity(context, careeId, context.getResources().getString(R.string.label_add_device)));
        } else if (id == R.id.ll_allergies) {
            if (userPorfile != null) {
                if (careeId != null) {
                    toActivity(ProfileAllergiesReadActivity.createIntent(context, com.telveno.library.util.JSON.toJSONString(userPorfile.getAllergies()), careeId));
                } else {
                    toActivity(ProfileAllergiesReadActivity.createIntent(context, com.telveno.library.util.JSON.toJSONString(userPorfile.getAllergies())));
                }
            } else {
                showShortToast(R.string.value_no);
            }
        } else if (id == R.id.ll_medical_adv) {
            if (userPorfile != null) {
                if (careeId != null) {
                    toActivity(ProfileMedicalAdvReadActivity.createIntent(context, com.telveno.library.util.JSON.toJSONString(userPorfile.getAdvMedDirectives()), careeId));
                } else {
                    toActivity(ProfileMedicalAdvReadActivity.createIntent(context, com.telveno.library.util.JSON.toJSONString(userPorfile.getAdvMedDirectives())));
                }
            } else {
                showShortToast(R.string.value_no);
            }
        } else if (id == R.id.float_videocall) {
            // Video calls are for the signed-in user only: premium users go to contacts, others to
            // the subscription screen, and in caree mode the click does nothing.
            if (null == careeId) {
                if (ApplicationController.getInstance().getCurrentUserPremium()) {
                    toActivity(new Intent(getActivity(), ContactsActivity.class));
                } else {
                    toActivity(new Intent(getActivity(), SubscriptionActivity.class));
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TO_EDIT_FACE_PHOTO: {

                    if (null == careeId) {
                        if (null != userModel) {
                            userModel.setAvatar(String.format(HttpRequest.URL_USER_FACE_PHOTO, userModel.getId()));
                            ApplicationController.getInstance().saveCurrentUser(userModel);
                        }
                    } else {
                        if (null != careeModel) {
                            careeModel.setAvatar(String.format(HttpRequest.URL_USER_FACE_PHOTO, careeModel.getUserId()));
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {

    }

    @Override
    public void initEvent() {
        previewActivity.setOnClickListener(this);
        previewExercise.setOnClickListener(this);
        previewHealthIndex.setOnClickListener(this);
        previewHeartRate.setOnClickListener(this);
        previewBloodPressure.setOnClickListener(this);
        previewEcgPpg.setOnClickListener(this);
        previewSleep.setOnClickListener(this);
        llMedical.setOnClickListener(this);
        llAllergies.setOnClickListener(this);
        llMedicalAdv.setOnClickListener(this);
        previewTemperature.setOnClickListener(this);
        floatingActionButton.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        // refreshHeader and instance must be set before the first refreshHeaderText call, which
        // reads both.
        refreshHeader = (ClassicsHeader) srlSyncDevice.getRefreshHeader();
        instance = Calendar.getInstance();
        refreshHeaderText();
        srlSyncDevice.setOnMultiPurposeListener(new SimpleMultiPurposeListener(){
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, extendHeight);
                // This guard covers only the dragging block, so the header text is rewritten once
                // per drag, while the offset check below runs on every move.
                if(!refreshed)
                if(isDragging){
                    refreshed=true;
                    // Without a recorded upload time (below 1) the text is left alone; refreshed
                    // stays true until the header returns to offset 0.
                    if(UploadData.newestUploadTimeForHealthPage<1)return;
                    LogUtil.getInstance().d("refreshing date");
                    refreshHeader = (ClassicsHeader) header;
                    instance = Calendar.getInstance();
                    instance.setTimeInMillis(UploadData.newestUploadTimeForHealthPage);
                    refreshHeaderText();
                }
                // The header back at rest re-arms the once-per-drag update.
                if(offset==0){
                    refreshed=false;
                }
            }
        });
        // The listener drops refreshes that start after the fragment is detached; otherwise it
        // loads data through refreshHealthDate.
        srlSyncDevice.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if(getContext()==null)return;
                refreshHealthDate();
            }
        });
        srlSyncDevice.setEnableLoadMore(false);

    }
    /**
     * Once-per-drag flag for onHeaderMoving.
     */
    private boolean refreshed=false;
    private ClassicsHeader refreshHeader;
    /**
     * Time shown as "last updated"; set to now in initEvent and to the newest upload time while
     * dragging.
     */
    private Calendar instance;
    /**
     * Writes the same moment to the refresh header and to the tvUpdate label. Calendar.MONTH
     * counts from 0, hence the +1.
     */
    private void refreshHeaderText() {
        if(getContext()==null)return;
        int month=instance.get(Calendar.MONTH)+1;
        int day=instance.get(Calendar.DAY_OF_MONTH);
        int hour=instance.get(Calendar.HOUR_OF_DAY);
        String min=String.format("%02d",instance.get(Calendar.MINUTE));
        String timeWithNoDeal="";
        // Converts a 24-hour value to a 12-hour string before TimeUtil.getFormattedTime processes
        // it. For example, hour 0 gives "12:MM AM", hour 12 gives "12:MM PM", and hour 15 with
        // minute 7 gives "03:07 PM".
        if(hour==0||hour==24){
            timeWithNoDeal=String.format("12:%s AM",min);
        }else if(hour==12){
            timeWithNoDeal=String.format("12:%s PM",min);
        }else if(hour<12){
            timeWithNoDeal=String.format("%02d:%s AM",hour,min);
        }else if(hour>12){
            timeWithNoDeal=String.format("%02d:%s PM",(hour-12),min);
        }
        String timeDealedWithTimeZone= TimeUtil.getFormattedTime(getContext(),timeWithNoDeal);
        refreshHeader.setLastUpdateText(String.format("%s %d/%d %s",getString(R.string.srl_header_update2),month,day,timeDealedWithTimeZone));
        tvUpdate.setText(String.format("%s %s",getString(R.string.srl_header_update2),TimeUtil.getFormattedTime(getContext(),instance.getTimeInMillis())));
    }
    /**
     * While false, each data callback finishes the refresh header with a 1000 ms delay; events and
     * the Handler set it back to false before a new refresh.
     */
    private boolean isComplete=false;
    /**
     * Chooses the refresh path. The signed-in user with a BT1 device fetches server data and
     * pushes band data at the same time. Other signed-in users first sync streams and then fetch.
     * A caree first loads the time zone and then fetches.
     */
    private void refreshHealthDate() {


        if (careeId==null) {
            if(!TextUtils.isEmpty(deviceName) && deviceName.contains("BT1")) {
                getHealthData();
                syncHealthData();
            }else{
                SyncFitBitData();
            }
        } else {
            getUserLocation();
        }
    }
    /**
     * Does nothing for a null profile or one without an id, so a partial reply never blanks the
     * rows.
     */
    private void updataMedicanUI(UserModel userModel) {
        if (userModel == null || userModel.getId() == null) {
            return;
        }
        if (userModel.getMedicalConditions() != null && userModel.getMedicalConditions().getOnMedical() != null && userModel.getMedicalConditions().getOnMedical()) {
            tvMedical.setText(R.string.value_yes);
        } else {
            tvMedical.setText(R.string.value_none);
        }
        // Allergies read "yes" if either hasAllergies or carryEpi is true; null flags count as
        // false.
        if (userModel.getAllergies() != null && (userModel.getAllergies().getHasAllergies() != null && userModel.getAllergies().getHasAllergies() || userModel.getAllergies().getCarryEpi() != null && userModel.getAllergies().getCarryEpi())) {
            tvAllergies.setText(R.string.value_yes);
        } else {
            tvAllergies.setText(R.string.value_none);
        }
        // DNR takes priority: a true hasDNR gives "yes", otherwise a non-empty proxy list gives
        // value_proxy, otherwise value_no.
        if (userModel.getAdvMedDirectives() != null && userModel.getAdvMedDirectives().getHasDNR() != null && userModel.getAdvMedDirectives().getHasDNR()) {
            tvMedicalAdv.setText(R.string.value_yes);
        } else if (userModel.getAdvMedDirectives() != null && userModel.getAdvMedDirectives().getHealthCareProxies() != null && userModel.getAdvMedDirectives().getHealthCareProxies().length > 0) {
            tvMedicalAdv.setText(R.string.value_proxy);
        } else {
            tvMedicalAdv.setText(R.string.value_no);
        }
    }

    /**
     * Reloads goals from the cache, updates the ring and, once there is data, sends the activity
     * goal to the band through SyncQiwoDataUtils.SyncUserInfoToBT1.
     */
    private void refreshHealthTarget() {

        if (careeId == null) {
            String userId = ApplicationController.getInstance().getCurrentUserId();
            goalsModel = CacheManager.getInstance().get(GoalsModel.class, "GOAL" + userId);
        } else {
            goalsModel = CacheManager.getInstance().get(GoalsModel.class, "GOAL" + careeId);
        }
        // Progress is computed only when goals exist and both today's steps and exercise are above
        // zero. Otherwise just the ring is redrawn, which reads 0 for the -1 "no data" value.
        if (goalsModel == null||activityStep<=0||exercise<=0) {
            refreshStepProgress();
            return;
        }
        if(goalsModel.getActivityGoal()!=null){
            SyncQiwoDataUtils.SyncUserInfoToBT1(getActivity(),goalsModel.getActivityGoal());
        }
        // A goal of 0 passes this check and makes the integer division below throw an
        // ArithmeticException, which the catch only logs.
        int goalStep=goalsModel.getActivityGoal()!=null?goalsModel.getActivityGoal():DEFAULT_GOAL_STEP_COUNT;
        try {
            // Integer percentage. For example, 4000 steps against an 8000 goal gives 50, and 12000
            // steps gives 150, capped at 100 because the ring is clamped in refreshStepProgress.
            stepProgress = Math.min(activityStep * 100 / goalStep, 100);
            refreshStepProgress();
            // While the ring is below stepProgress, MSG_PROGRESS_UPDATE is posted after 1 ms and
            // calls back here; once the ring reaches it, the pending message is removed and the
            // loop stops.
            int curentProgress= stepProgressBar.getProgress();
            if (curentProgress >= stepProgress) {
                mHandler.removeMessages(MSG_PROGRESS_UPDATE);
                return;
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the ring from activityStep against the goal. A missing or zero goal uses
     * DEFAULT_GOAL_STEP_COUNT.
     */
    private void refreshStepProgress(){
        float goalStep=goalsModel!=null&&goalsModel.getActivityGoal()!=null&&goalsModel.getActivityGoal()!=0?goalsModel.getActivityGoal():DEFAULT_GOAL_STEP_COUNT;
        // Float division is rounded, then clamped to 0..100. For example, 6000 of 8000 gives 75,
        // 20000 gives 100, and the -1 "no data" value gives 0.
        int progress=Math.round((activityStep/goalStep)*100);
        if(progress<0)progress=0;
        if(progress>100)progress=100;
        stepProgressBar.setProgress(progress);
    }
    public final static String RESULT_VALUE = "RESULT_VALUE";

    /**
     * Stores the caree under the key from getPageCareeModel; onCreateView reads it back with the
     * same key to enter caree mode.
     */
    public static HealthTabFragment createInstance(MemberModel careeModel) {
        HealthTabFragment fragment = new HealthTabFragment();
        Bundle args = new Bundle();
        args.putSerializable(ApplicationController.getInstance().getPageCareeModel(), careeModel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Computes stepProgress from steps with integer division and repeats
     * MSG_PROGRESS_UPDATE_ACTIVITY every 1 ms until the ring reaches it. Any exception, such as a
     * null steps or goalsModel, is only logged.
     */
    private void runActivityProgress() {
        try {
            int step = steps.intValue();
            int goal = 0;
            if (goalsModel.getExerciseGoal() == null) {
                goal = DEFAULT_GOAL_STEP_COUNT;
            } else {
                goal = goalsModel.getActivityGoal();
            }

            stepProgress = step * 100 / goal;

            refreshStepProgress();
            int curentProgress = stepProgressBar.getProgress();

            if (curentProgress >= stepProgress) {
                mHandler.removeMessages(MSG_PROGRESS_UPDATE_ACTIVITY);
                return;
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE_ACTIVITY, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The URL always carries the signed-in user's id; the caree is named by the GiveeId query. The
     * reply arrives in onHttpResponse under REQUEST_CODE_USER_PROFILE.
     */
    private void getCareeProfile() {
        String userId = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format(HttpRequest.URL_USER_PROFILE, userId);
        LogUtil.getInstance().d("careeId = " +careeId);
        if (careeId != null) {
            url += "?GiveeId=" + careeId;
        }
        LogUtil.getInstance().d("url = "+url);
        HttpRequest.get(null, url, HttpRequest.REQUEST_CODE_USER_PROFILE, this);
    }

    /**
     * Same URL pattern as the profile request; the reply is cached and applied in the
     * REQUEST_CODE_GOAL_GET branch of onHttpResponse.
     */
    private void getGoals() {
        String userId = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format(HttpRequest.URL_GOAL, userId);
        if (careeId != null) {
            url += "?GiveeId=" + careeId;
        }
        HttpRequest.get(null, url, HttpRequest.REQUEST_CODE_GOAL_GET, this);

    }

    /**
     * Asks the server to sync the user's data streams for today's date and loads health data only
     * after that succeeds.
     */
    private void SyncFitBitData() {
        String URL = "";
        // The caree id is used first, then the signed-in user's id; with neither, a URL with an
        // unfilled placeholder is posted.
        if (careeId != null) {
            URL = "https://api.service.example/v1//users/" + careeId + "/streams/sync";
        } else if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
            URL = "https://api.service.example/v1//users/" + ApplicationController.getInstance().getCurrentUserId() + "/streams/sync";
        } else {
            URL = "https://api.service.example/v1//users/{user_uuid}/streams/sync";
        }
        Map<String, Object> map = new HashMap<>();
        // The body carries one "date" field, today's date as formatted by
        // TimeUtil.getTimeByForMat.
        String mY = TimeUtil.getTimeByForMat(new Date());
        map.put("date", mY);
        Log.e("canshu", mY + ".....");
        RequestUtils.post(getActivity(), URL, map, 1, new MyObserver<String>() {
            @Override
            public void onSuccess(String response) {
                // Health data is fetched only after the stream sync reports success. Otherwise the
                // refresh is ended with no data request.
                if (JSON.parseObject(response).containsKey("successMessage")) {
                    getHealthData();
                } else {
                    showShortToast(R.string.request_failed);
                    if(!isComplete){
                        srlSyncDevice.finishRefresh(1000);
                    }
                    hideLoading();
                }

            }

            @Override
            public void onFailure(Throwable e, String errorCode, String msg) {
                if(!isComplete){
                    srlSyncDevice.finishRefresh(1000);
                }
                hideLoading();
                // errorCode must be numeric here. 100000 clears the saved user and shows a dialog
                // whose button opens login, logs out and finishes the host activity; other codes
                // just toast the message.
                if (Integer.parseInt(errorCode) == 100000) {  //过期
                    ApplicationController.getInstance().saveCurrentUser(null);
                    new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(int requestCode, boolean isPositive) {
                            if (requestCode == 100000) {//validation_error
                                intent = LoginActivity.createIntent(context);
                                toActivity(intent);
                                ApplicationController.getInstance().logout();
                                getActivity().finish();
                            }
                        }
                    }).show();
                } else {
                    showShortToast(msg);
                }
            }
        });
    }

    /**
     * Loads the shown user's record only to pick up a time zone, then always moves on to
     * getHealthData, so today's window is computed in that zone.
     */
    private void getUserLocation() {
        String URL = "";
        if (careeId != null) {
            URL = "https://api.service.example/v1//users/" + careeId;
        } else if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
            URL = "https://api.service.example/v1//users/" + ApplicationController.getInstance().getCurrentUserId();
        } else {
            URL = "https://api.service.example/v1//HAPI/users/{{user_uuid}}";
        }
        Map<String, Object> map = new HashMap<>();
        RequestUtils.get(getActivity(), URL, map, 1, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String json) {
                // The reply is read as a list, and the last entry with a non-empty time_zone wins;
                // with none, the earlier userTimeZone is kept.
                List<UserTimezone> countlist = com.telveno.library.util.JSON.parseArray(json, UserTimezone.class);
                if (countlist != null) {
                    for (int i = 0; i < countlist.size(); i++) {
                        if (!TextUtils.isEmpty(countlist.get(i).getTime_zone())) {
                            userTimeZone = countlist.get(i).getTime_zone();
                        }
                    }
                }
                getHealthData();
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String msg) {
                hideLoading();
                if (Integer.parseInt(errorCode) == 100000) {  //过期
                    ApplicationController.getInstance().saveCurrentUser(null);
                    new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(int requestCode, boolean isPositive) {
                            if (requestCode == 100000) {//validation_error
                                intent = LoginActivity.createIntent(context);
                                toActivity(intent);
                                ApplicationController.getInstance().logout();
                                getActivity().finish();
                            }
                        }
                    }).show();
                } else {
                    // Failures other than a session error still load health data, using the time
                    // zone already held.
                    getHealthData();
                }
            }
        });

    }

    /**
     * Requests today's integration records for the shown user and passes them to UpdateUI.
     */
    private void getHealthData() {
        LogUtil.getInstance().d("getHealthData() careeId = " + careeId);
        String URL = "";
        // With an id a relative path is built; with no user id at all a full URL with a
        // placeholder is used.
        if (careeId != null) {
            URL = "users/" + careeId + "/integration";
        } else if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
            URL = "users/" + ApplicationController.getInstance().getCurrentUserId() + "/integration";
        } else {
            URL = "https://api.service.example/v1//users/{user_uuid}/integration";
        }
        LogUtil.getInstance().i("url = "+URL);
        Map<String, Object> map = new HashMap<>();
        // The value from TimeUtil.getoftime, computed in userTimeZone, is multiplied by 1000 to
        // give milliseconds.
        long today = TimeUtil.getoftime(new Date(),userTimeZone)*1000L;
        // End is start plus 86,399,000 ms, one second short of 24 hours, so a record stamped at
        // the next day's start is excluded.
        long todayEnd=today+24*60*60*1000-1000;
        LogUtil.getInstance().i("StartTime = "+today);
        LogUtil.getInstance().i("EndTime = "+todayEnd);
        map.put("start", today);
        map.put("end", todayEnd);
        RequestUtils.get(getActivity(), URL, map, 1, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String json) {
                hideLoading();
                LogUtil.getInstance().d("getHealthData() result = "+json);
                // The header is finished before UpdateUI runs, so a parse problem in UpdateUI
                // cannot leave it spinning.
                if(!isComplete){
                    srlSyncDevice.finishRefresh(1000);
                }
                UpdateUI(json);
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String msg) {
                hideLoading();
                if(!isComplete){
                    srlSyncDevice.finishRefresh(1000);
                }
                if (Integer.parseInt(errorCode) == 100000) {  //过期
                    ApplicationController.getInstance().saveCurrentUser(null);
                    new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(int requestCode, boolean isPositive) {
                            if (requestCode == 100000) {//validation_error
                                intent = LoginActivity.createIntent(context);
                                toActivity(intent);
                                ApplicationController.getInstance().logout();
                                getActivity().finish();
                            }
                        }
                    }).show();
                } else {
                    showShortToast(msg);
                }
            }
        });

    }

    /**
     * Fallback step goal used whenever no usable activity goal is cached.
     */
    private static final int DEFAULT_GOAL_STEP_COUNT = 8000;

    /**
     * Starts the band sync for steps, heart rate, temperature and sleep, in that order, each given
     * the current context.
     */
    private void syncHealthData() {
        SyncQiwoDataUtils.SyncSteps(getContext());
        SyncQiwoDataUtils.SyncHeart(getContext());
        SyncQiwoDataUtils.SyncTemperature(getContext());
        SyncQiwoDataUtils.SyncSleep(getContext());
    }

    /**
     * Today's step total and exercise seconds from the last UpdateUI; -1 means no data, and
     * refreshHealthTarget needs both above zero before it computes progress.
     */
    private int activityStep = -1;
    private int exercise = -1;

    @SuppressLint("SetTextI18n")
    public void UpdateUI(String jsonString) {
        if(context==null)return;
        // The reply is a bare array, so it is wrapped as the value of a todayhealth key to map
        // onto TodayHealth's list field.
        jsonString = "{" + "todayhealth:" + jsonString + "}";
        LogUtil.getInstance().d("health_data = "+jsonString);
        TodayHealth mTodayHealth = new Gson().fromJson(jsonString, TodayHealth.class);
        if (mTodayHealth != null) if (mTodayHealth.getTodayhealth() != null) {
            if (mTodayHealth.getTodayhealth().size() > 0) {

                for (int i = 0; i < mTodayHealth.getTodayhealth().size(); i++) {
                    TodayHealth.TodayhealthBean todayhealthBean = mTodayHealth.getTodayhealth().get(i);
                    LogUtil.getInstance().d(" getActivity = "+todayhealthBean.getActivity());
                    // A null activity list leaves the tiles and activityStep as they were, while
                    // an empty list shows "- -" and marks no data with -1.
                    if (todayhealthBean.getActivity() != null) {
                        List<TodayHealth.TodayhealthBean.ActivityBean> getActivitylist = todayhealthBean.getActivity();
                        if (getActivitylist.size() > 0) {
                            int step = 0;
                            for (int j = 0; j < getActivitylist.size(); j++) {
                                // Steps from all activity entries are summed; for example, entries
                                // of 1200 and 3400 give 4600.
                                step = step + getActivitylist.get(j).getSteps();
                            }
                            tvSteps.setText(String.valueOf(step));
                            tvSteps2.setText(String.valueOf(step));
                            activityStep = step;
                        } else {
                            tvSteps.setText(
                                    "- -");
                            tvSteps2.setText("- -");
                            activityStep = -1;
                        }
                    }

                    if (todayhealthBean.getBlood_pressure() != null) {
                        List<BloodPressureBean> bloodPressureList = todayhealthBean.getBlood_pressure();
                        if (bloodPressureList != null) {
                            if (todayhealthBean.getBlood_pressure() != null) {
                                List<BloodPressureBean> getbloodPressureList = todayhealthBean.getBlood_pressure();
                                if (getbloodPressureList != null && getbloodPressureList.size() > 0) {
                                    // Only the last blood pressure entry is shown, as
                                    // "systolic/diastolic" in the value_blood_pressure format; an
                                    // empty list shows "0/0mmHg".
                                    BloodPressureBean mBloodPressureBean = getbloodPressureList.get(getbloodPressureList.size() - 1);
                                    if (mBloodPressureBean != null) {
                                        tvBloodPressure.setText(String.format(context.getResources().getString(R.string.value_blood_pressure),
                                                mBloodPressureBean.getSystolic() + "/" + mBloodPressureBean.getDiastolic(),""));
                                    }
                                } else {
                                    tvBloodPressure.setText("0/0mmHg");
                                }
                            }
                        }
                    }
                    if (todayhealthBean.getEcg() != null) {
                        List<EcgModel> getEcgList = todayhealthBean.getEcg();
                        if (getEcgList.size() > 0) {
                            // Only the last ECG entry is rated by its hrv_index. 0 shows "-",
                            // below 70 general, above 90 optimal, and 70 to 90 good; for example,
                            // 80 gives good and 95 gives optimal.
                            EcgModel ecgModel = getEcgList.get(getEcgList.size() - 1);
                            if (ecgModel.getHrv_index() == 0) {
                                tvEcgPpg.setText("-");
                            } else if (ecgModel.getHrv_index() < 70) {
                                tvEcgPpg.setText(R.string.value_ecg_ppg_general);
                            } else if (ecgModel.getHrv_index() >90) {
                                tvEcgPpg.setText(R.string.value_ecg_ppg_optimal);
                            } else {//70-90
                                tvEcgPpg.setText(R.string.value_ecg_ppg_good);
                            }
                        } else {
                            tvEcgPpg.setText("-");
                        }
                    }
                    if (todayhealthBean.getExercise() != null) {
                        List<TodayHealth.TodayhealthBean.ExerciseBean> mExerciseBean = todayhealthBean.getExercise();
                        if (mExerciseBean.size() > 0) {
                            int exerciseTimes = 0;
                            for (TodayHealth.TodayhealthBean.ExerciseBean exercise : mExerciseBean) {
                                int seconds = exercise.getDuration_s();
                                exerciseTimes += seconds;
                            }
                            // Seconds are summed and truncated to whole minutes for display, while
                            // exercise keeps seconds; for example, 150 s shows 2.
                            tvExercise.setText(String.valueOf((int) ((exerciseTimes*( 1.0F))/60))); //min
                            exercise = exerciseTimes;
                        } else {
                            tvExercise.setText("- -");
                            exercise = -1;
                        }
                    }
                    LogUtil.getInstance().d("心率 getHeart_rate = "+todayhealthBean.getHeart_rate());
                    if (todayhealthBean.getHeart_rate() != null) {
                        List<TodayHealth.TodayhealthBean.HeartBean> heartBeanList = todayhealthBean.getHeart_rate();
                        if (heartBeanList.size() > 0) {
                            // Max and min start at the first reading. The average uses integer
                            // division, so readings 60, 70 and 81 give average 70, max 81 and min
                            // 60.
                            int heartRateMax = heartBeanList.get(0).getHeart_rate();
                            int heartRateMin = heartBeanList.get(0).getHeart_rate();
                            int heartAvg = 0;
                            for (int j = 0; j < heartBeanList.size(); j++) {
                                heartAvg += heartBeanList.get(j).getHeart_rate();
                                if (heartRateMax < heartBeanList.get(j).getHeart_rate()) {
                                    heartRateMax = heartBeanList.get(j).getHeart_rate();
                                }
                                if (heartRateMin > heartBeanList.get(j).getHeart_rate()) {
                                    heartRateMin = heartBeanList.get(j).getHeart_rate();
                                }
                            }
                            heartAvg = (int) (heartAvg / heartBeanList.size());
                            tvHeartRate.setText(String.format(context.getResources().getString(R.string.value_heart_rate),
                                    String.valueOf(heartAvg), String.valueOf(heartRateMax), String.valueOf(heartRateMin)));
                            findView(R.id.group_heart).setVisibility(View.VISIBLE);
                            // The last list entry is treated as the latest reading for both the
                            // value and its timestamp.
                            tvHeartRateCurrent.setText(heartBeanList.get(heartBeanList.size() - 1).getHeart_rate() + " " + getString(R.string.latest));
                            tvHeartRateTime.setText(TimeUtil.getFormattedTime(getContext(),heartBeanList.get(heartBeanList.size() - 1).timestamp));
                        } else {
                            tvHeartRate.setText(String.format(context.getResources().getString(R.string.value_heart_rate),
                                    "-", "-", "-"));
                        }
                    }

                    if (todayhealthBean.getSleep_stages() != null) {
                        List<SleepModel.StagesBean> stagesBeanList = todayhealthBean.getSleep_stages();
                        if (stagesBeanList.size() > 0) {
                            int durationS = 0;
                            // only stage types 2, 3 and 4 count as sleep time
                            for (int j = 0; j < stagesBeanList.size(); j++) {
                                SleepModel.StagesBean stagesBean = stagesBeanList.get(j);
                                // Durations of the counted stage types are summed in seconds and
                                // shown through TimeUtil.secondToTime in the value_sleep format.
                                if (stagesBean.getType_id() == 2) {
                                    durationS += stagesBean.getDuration_s();
                                } else if (stagesBean.getType_id() == 3) {
                                    durationS += stagesBean.getDuration_s();
                                } else if (stagesBean.getType_id() == 4) {
                                    durationS += stagesBean.getDuration_s();
                                }
                            }
                            tvSleep.setText(String.format(context.getResources().getString(R.string.value_sleep),
                                    TimeUtil.secondToTime(durationS)));
                        } else {
                            tvSleep.setText("- " + getString(R.string.hour_abbr) + " - -" + getString(R.string.min_abbr));
                        }
                    }

                    LogUtil.getInstance().d("体温 getTemperature = "+todayhealthBean.getTemperature());
                    if (todayhealthBean.getTemperature() != null) {
                        List<TodayHealth.TodayhealthBean.TemperatureBean> tempBeanList = todayhealthBean.getTemperature();
                        if (tempBeanList.size() > 0) {
                            // Average, max and min are floats. The text reuses the
                            // value_heart_rate format, filled in the same average, max, min order.
                            float tempMax = tempBeanList.get(0).getTemperature();
                            float tempMin = tempBeanList.get(0).getTemperature();
                            float tempAvg = 0.0f;
                            for (int j = 0; j < tempBeanList.size(); j++) {
                                tempAvg += tempBeanList.get(j).getTemperature();
                                if (tempMax < tempBeanList.get(j).getTemperature()) {
                                    tempMax = tempBeanList.get(j).getTemperature();
                                }
                                if (tempMin > tempBeanList.get(j).getTemperature()) {
                                    tempMin = tempBeanList.get(j).getTemperature();
                                }
                            }
                            tempAvg = tempAvg / tempBeanList.size();

                            // A caree's unit comes from the loaded profile and stays empty when
                            // absent; the signed-in user falls back to "Imperial". An empty unit
                            // takes the same branch as "Imperial".
                            String units = "";
                            if (careeId != null) {
                                if (userPorfile != null && !TextUtils.isEmpty(userPorfile.getUnit())) {
                                    units = userPorfile.getUnit();
                                }
                            } else {
                                if (ApplicationController.getInstance().getCurrentUser() != null
                                        && !TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUser().getUnit())) {
                                    units = ApplicationController.getInstance().getCurrentUser().getUnit();
                                } else {
                                    units = "Imperial";
                                }
                            }
                            if (!TextUtils.isEmpty(units) && !units.equals("Imperial")) {
                                // In this branch an average above 50 runs all three values through
                                // ToolUtil.formathuatosheshi, and an average at or below 50 shows
                                // them unchanged; each is formatted to one decimal.
                                if (tempAvg > 50) {
                                    tvTemperature.setText(String.format(context.getResources().getString(R.string.value_heart_rate),
                                            String.format("%.1f", ToolUtil.formathuatosheshi(tempAvg)), String.format("%.1f", ToolUtil.formathuatosheshi(tempMax)), String.format("%.1f", ToolUtil.formathuatosheshi(tempMin))));
                                } else {
                                    tvTemperature.setText(String.format(context.getResources().getString(R.string.value_heart_rate),
                                            String.format("%.1f", tempAvg), String.format("%.1f", tempMax), String.format("%.1f", tempMin)));
                                }
                                // The latest reading follows the average's branch: above 50 it is
                                // converted and formatted to one decimal, otherwise the raw float
                                // is printed.
                                float tempLatest = tempBeanList.get(tempBeanList.size() - 1).getTemperature();
                                if (tempAvg > 50) {
                                    tvTempCurrent.setText(String.format("%.1f", ToolUtil.formathuatosheshi(tempLatest)) + " " + getString(R.string.latest));
                                } else {
                                    tvTempCurrent.setText(tempLatest + " " + getString(R.string.latest));
                                }
                            } else {
                                // In this branch the rule is reversed: an average above 50 is
                                // shown unchanged, and one at or below 50 is run through
                                // ToolUtil.formatsheshitohua.
                                if (tempAvg > 50) {
                                    tvTemperature.setText(String.format(context.getResources().getString(R.string.value_heart_rate),
                                            String.format("%.1f", tempAvg), String.format("%.1f", tempMax), String.format("%.1f", tempMin)));
                                } else {
                                    tvTemperature.setText(String.format(context.getResources().getString(R.string.value_heart_rate),
                                            String.format("%.1f", ToolUtil.formatsheshitohua(tempAvg)), String.format("%.1f", ToolUtil.formatsheshitohua(tempMax)), String.format("%.1f", ToolUtil.formatsheshitohua(tempMin))));
                                }
                                // The latest reading is passed through formatsheshitohua only
                                // when the average was at or below 50, and it is not formatted to
                                // one decimal.
                                float tempLatest = tempBeanList.get(tempBeanList.size() - 1).getTemperature();
                                if (tempAvg > 50) {
                                    tvTempCurrent.setText(tempLatest + " " + getString(R.string.latest));
                                } else {
                                    tvTempCurrent.setText(ToolUtil.formatsheshitohua(tempLatest) + " " + getString(R.string.latest));
                                }
                            }
                            // The temperature group and the latest timestamp appear only when
                            // there is at least one reading.
                            findView(R.id.group_temp).setVisibility(View.VISIBLE);
                            tvTempStamp.setText(TimeUtil.getFormattedTime(getContext(),tempBeanList.get(tempBeanList.size() - 1).timestamp));
                        } else {
                            tvTemperature.setText(String.format(context.getResources().getString(R.string.value_heart_rate),
                                    "-", "-", "-"));

                        }
                    }
                    LogUtil.getInstance().d("todayhealthBean.getSpo2() ="+todayhealthBean.getSpo2());
                    if (todayhealthBean.getSpo2() != null&&todayhealthBean.getSpo2().size()!=0) {
                        float spo2max = 0.0F;
                        float spo2avg = 0.0F;
                        float temp = 0.0F;
                        // min starts at Float.MAX_VALUE so the first reading replaces it; if every
                        // entry is null it is reset to 0.
                        float spo2min = Float.MAX_VALUE;

                        for (TodayHealth.TodayhealthBean.BloodOxygenBean spo2 : todayhealthBean.getSpo2()) {
                            if (spo2 != null) {
                                // Stored values are fractions scaled by 100, so 0.97 becomes 97;
                                // only non-null entries are counted in temp.
                                float v = spo2.getSpo2() * 100;
                                spo2min = Math.min(v, spo2min);
                                spo2max = (spo2max > v ? spo2max : v);
                                spo2avg += v;
                                temp++;
                            }
                        }
                        spo2min = ((spo2min == Float.MAX_VALUE) ? 0.0F : spo2min);
                        spo2min = Math.round(spo2min);
                        spo2max = Math.round(spo2max);
                        // Worked example: readings 0.95 and 0.98 give min 95, max 98 and average
                        // round(96.5) = 97. With only null entries, 0/0 is NaN and Math.round
                        // turns it into 0.
                        spo2avg = Math.round(spo2avg/temp);
                        tvOxygen.setText(String.format(context.getResources().getString(R.string.value_blood_oxygen),
                                (int)spo2avg+"%", (int)spo2max+"%", (int)spo2min+"%"));
                        findView(R.id.group_blood).setVisibility(View.VISIBLE);
                        // The latest value is the last list entry, truncated to an int percentage.
                        tvOxygenCurrent.setText((int)(todayhealthBean.getSpo2().get(todayhealthBean.getSpo2().size() - 1).getSpo2() *100)+ "% " + getString(R.string.latest));
                        tvOxygenTime.setText(TimeUtil.getFormattedTime(getContext(),todayhealthBean.getSpo2().get(todayhealthBean.getSpo2().size() - 1).getTimestamp()));

                    } else {
                        tvOxygen.setText(String.format(context.getResources().getString(R.string.value_blood_oxygen),
                                "-", "-", "-"));
                    }
                }
                // Runs only when the reply has at least one bean. The ring is updated from the new
                // totals, then goals are requested, and their reply updates the ring again.
                refreshHealthTarget();
                getGoals();
            }
        }

    }

    @Override
    public void onDestroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(this);
        stopTimer();
        super.onDestroy();
    }

    /**
     * Drives the five-minute refetch scheduled in onCreateView; the task runs on the Timer's own
     * thread, not the main thread.
     */
    private Timer mTimer = new Timer();
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            getHealthData();
        }
    };

    /**
     * Cancels both the Timer and its task; a cancelled Timer cannot be scheduled again.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_UPDATE:
                    refreshHealthTarget();
                    break;
                case MSG_HEALTH_DATE_REFRESH:
                    // Clearing isComplete first lets the data callbacks of this refresh finish the
                    // header.
                    isComplete=false;
                    LogUtil.getInstance().d("handler refresh health data");
                    refreshHealthDate();
                    break;
                case MSG_PROGRESS_UPDATE_ACTIVITY:
                    runActivityProgress();
                    break;
                default:
                    break;
            }
        }
    };


}
