/*
 * Screen for an incoming video call. It shows the caller's name and plays a ringtone from assets.
 * Accepting reports IN_PROGRESS to the server, starts a conference session named "coco-" plus the
 * conference id, and stops the ringtone. Declining or ending reports DECLINE or END, then closes.
 * When ApplicationController.isMobile() is false, the call is accepted automatically during setup.
 * Cancel and disconnect callbacks from the conference service, and a canceled SOS event, also
 * close the screen. The activity registers with two event buses and with the conference service;
 * onDestroy undoes these registrations.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.common.controller.Controller;
import com.telveno.coco.common.service.ConferenceService;
import com.telveno.coco.common.value.ConferenceValue;
import com.telveno.coco.eventbusmodel.Event;
import com.telveno.coco.interfaces.OnVideoCallBackListener;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.AndroidUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.Player;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.view.CircleImageView;
import com.telveno.library.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.simple.eventbus.EventBus;

public class ReceiveVideoActivity extends BaseActivity implements View.OnClickListener, OnVideoCallBackListener, ConferenceService.VideoCallListener {

    private ImageButton ivback;
    private CircleImageView ivAvatar;
    private TextView tvUsername;
    private String userName;
    private String conferenceId;
    private Player player;
    private LinearLayout lyAccept;
    private LinearLayout lyCancel;
    private TextView tvCancel;

    /**
     * The extra keys "conferenId" and "username" must match what onCreate reads.
     */
    public static Intent createIntent(Context context, String conferenceId, String toUserName) {
        return new Intent(context, ReceiveVideoActivity.class).putExtra("conferenId", conferenceId).putExtra("username", toUserName);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receive_video);
        // The activity registers with both the org.simple and the greenrobot bus, and onDestroy
        // unregisters from both. onSOS is a greenrobot @Subscribe method.
        EventBus.getDefault().register(this);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        Intent intent = getIntent();
        userName = intent.getStringExtra("username");
        conferenceId = intent.getStringExtra("conferenId");
        initView();
        initData();
        initEvent();
        setDisplayScreenMode(true);
    }



    /**
     * With show true, API 27 and above call setTurnScreenOn, and every version adds window flags
     * to dismiss the keyguard and turn the screen on, so the call shows over the lock screen. With
     * false, nothing happens.
     */
    private void setDisplayScreenMode(boolean show){
        if(show){
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setTurnScreenOn(true);
            }
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    @Override
    public void initView() {
        ivback = findViewById(R.id.iv_back);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvUsername = findViewById(R.id.tv_username);
        lyAccept = findViewById(R.id.ly_accept);
        lyCancel = findViewById(R.id.ly_cancel);
        tvCancel = findViewById(R.id.tv_cancel);
    }

    @Override
    public void initData() {
        if (!TextUtils.isEmpty(userName))
            tvUsername.setText(userName);
        startAlarm();
    }

    @Override
    public void initEvent() {
        ivback.setOnClickListener(this);
        lyCancel.setOnClickListener(this);
        lyAccept.setOnClickListener(this);
        ApplicationController.getInstance().initVideoCallback(this);
        Controller.getConferenceService().addListener(this);
        // On a non-mobile device the call is accepted without a tap: the status is reported, the
        // session starts and the ringtone stops.
        if(!ApplicationController.getInstance().isMobile()){
            showLoading();
            updateVideoCallStatus("IN_PROGRESS");
            startVideoCall();
            stop();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks for which avoidRepeatClick returns true are ignored.
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_back) {
            showLoading();
            updateVideoCallStatus("END");
        } else if (id == R.id.ly_cancel) {
            showLoading();
            // A successful IN_PROGRESS update hides the accept button. From then on, cancel ends
            // an active call with END instead of declining it.
            if (lyAccept.getVisibility() == View.GONE) {
                updateVideoCallStatus("END");
            } else {
                updateVideoCallStatus("DECLINE");
            }
        } else if (id == R.id.ly_accept) {
            showLoading();
            updateVideoCallStatus("IN_PROGRESS");
            startVideoCall();
            stop();
        }
    }

    public void updateVideoCallStatus(String callStatus) {
        String url = HttpRequest.VideoCall;
        // A template containing {user_uuid} is replaced by a path built from the current user id
        // and conferenceId. If the user id is empty, HttpRequest.VideoCall is used unchanged.
        if (url.contains("{user_uuid}") && !TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
            url = "feed/users/" + ApplicationController.getInstance().getCurrentUserId() + "/videos/" + conferenceId;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("CallStatus", callStatus);
        RequestUtils.put(this, url, map, 0, new MyObserver<ResponseBody>() {

            @Override
            public void onSuccess(String successMsg) {
                hideLoading();
                // DECLINE only closes the screen. END first stops the conference service if it is
                // running, then closes. Any other status, meaning IN_PROGRESS, hides accept and
                // relabels the cancel text.
                if ("DECLINE".equals(callStatus)) {
                    finish();
                } else if ("END".equals(callStatus)) {
                    if (Controller.getConferenceService().isRunning()) {
                        Controller.getConferenceService().stop();
                    }
                    finish();
                } else {
                    lyAccept.setVisibility(View.GONE);
                    tvCancel.setText(getString(R.string.cancel));
                }
            }

            @Override
            public void onFailure(Throwable t, String errorCode, String exceptionMessage) {
                hideLoading();
                RequireLogin(errorCode, exceptionMessage);
            }
        });
    }

    private void startVideoCall() {
        if (context == null) {
            return;
        }
        // No session starts without a context or conference id, or while the service is already
        // running, so a second accept does not open another session.
        if (TextUtils.isEmpty(conferenceId)) {
            return;
        }
        if (Controller.getConferenceService().isRunning()) {
            return;
        }
        ConferenceValue conferenceValue = new ConferenceValue(ApplicationController.getInstance().getCurrentUser().getFirstName(),
                ApplicationController.getInstance().getCurrentUserId(), "coco-" + conferenceId);
        Controller.getConferenceService().start(conferenceValue);
    }

    /**
     * Called from onCancel and onDisconnect. It silences the ringtone, closes the screen and stops
     * the conference service.
     */
    public void finishConference() {
        stop();
        finish();
        Controller.getConferenceService().stop();
    }

    private void startAlarm() {
        // The music stream volume is adjusted before the asset ringtone starts. A failure to open
        // or play the file is only logged.
        AndroidUtil.adjustMusicStreamVolume(getApplicationContext());
        player = new Player(null, true);
        try {
            player.playAssets(getAssets().openFd("music/video_call.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting player to null makes later calls from accept, finishConference and onDestroy do
     * nothing.
     */
    private void stop() {
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    private Uri getSystemDefultRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_ALARM);
    }

    @Override
    protected void onDestroy() {
        Controller.getConferenceService().addListener(null);
        EventBus.getDefault().unregister(this);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        stop();
        super.onDestroy();
    }

    @Override
    public void onError() {

    }

    @Override
    public void onCancel(String reason, String detail) {
        // DECLINE and CANCEL each get their own toast; any other reason closes the screen without
        // a toast.
        if (reason.equals("DECLINE")) {
            showShortToast(R.string.decline_videocall);
        } else if (reason.equals("CANCEL")) {
            showShortToast(R.string.cancel_video);
        }
        finishConference();
    }

    @Override
    public void onConnect() {
        hideLoading();
    }

    @Override
    public void onDisconnect() {
        // The local session is closed first, then the server is told END, and that request's
        // success handler calls finish again.
        finishConference();
        updateVideoCallStatus("END");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSOS(Event.SOS sos) {
        LogUtil.getInstance().d("onSOS  = " + sos.canceled);
        // Only a canceled SOS closes the screen; other SOS events are only logged.
        if (sos.canceled) {
            LogUtil.getInstance().i("onReceive ECT  ：MessageEvent.LEAVE_ECT");
            finish();
        }
    }
}
