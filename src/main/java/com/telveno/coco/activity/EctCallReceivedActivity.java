/*
 * Shows an incoming emergency call: it wakes the screen over the keyguard, plays an alarm tone,
 * and fills in the caller's text, first name and avatar from the NotificationVo passed as the
 * "notifications" extra. Accept or decline cancels a fixed notification and posts a ReveivedEct
 * holding true or false under EVENT_RECEIVED_ECT on the simple EventBus. The screen also closes on
 * the EVENT_ECT_LEAVE tag from the simple bus, or on a canceled Event.SOS from the greenrobot bus.
 * For this it registers with both buses in onCreate and unregisters from both in onDestroy.
 */
package com.telveno.coco.activity;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.coco.common.controller.Controller;
import com.telveno.coco.eventbusmodel.Event;
import com.telveno.coco.eventbusmodel.ReveivedEct;
import com.telveno.coco.util.AndroidUtil;
import com.telveno.coco.util.GlideUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.Player;
import com.telveno.coco.view.CircleImageView;
import com.telveno.coco.vo.NotificationVo;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.util.NetUtil;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class EctCallReceivedActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout lyEctAccept;
    private LinearLayout lyEctCancle;
    private NotificationVo notificationVo;
    /**
     * Captured once when the activity is built and passed to every avatar load it makes.
     */
    private String timeStarmp = String.valueOf(new Date().getTime());
    private CircleImageView civEctCallAvator;
    private TextView tvEctTips;
    private TextView tvEctName;
    private Player player;
    private NotificationManager notificationManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ect_received);
        EventBus.getDefault().register(this);
        // The greenrobot bus needs its own registration to deliver Event.SOS to onSOS.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // Null when the extra is absent; initData then leaves the views as laid out.
        notificationVo = (NotificationVo) getIntent().getSerializableExtra("notifications");
        // initView must come before initData, which writes into the views that initView looks up;
        // initView also starts the tone.
        initView();
        initData();
        initEvent();
        Controller.getEmergencyService().start();
        setDisplayScreenMode(true);
        // Used only in onClick; the null checks there skip cancelling if no service is returned.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    @TargetApi(Build.VERSION_CODES.O_MR1)
    private void setDisplayScreenMode(boolean wakeLayout) {
        if (wakeLayout) {
            if (Build.VERSION.SDK_INT >= 27) {
                this.setTurnScreenOn(true);
            }
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }


    @Override
    public void onBackPressed() {

    }

    /**
     * Stops the NetUtil calculation before closing; the int payload is unused.
     */
    @Subscriber(tag = "EVENT_ECT_LEAVE")
    public void leaveEct(int position) {
        NetUtil.getInstance().stopCalculate();
        finish();
    }

    @Override
    public void initData() {
        if (notificationVo != null) {
            // Text and avatar loading are guarded separately, so a failure while setting text
            // still lets the avatar load.
            try {
                tvEctTips.setText(notificationVo.getText());
                tvEctName.setText(notificationVo.getGiveeFirstName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The givee id fills the placeholder in the face-photo URL format.
            String url = String.format(HttpRequest.URL_USER_FACE_PHOTO, notificationVo.getGiveeId());
            try {
                GlideUtil.loadAvatar(context, url, civEctCallAvator, timeStarmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initView() {
        lyEctAccept = findView(R.id.ly_accept_received);
        lyEctCancle = findView(R.id.ly_cancel_received);
        civEctCallAvator = findView(R.id.iv_ect_call_avator);
        tvEctTips = findView(R.id.tv_ect_tips);
        tvEctName = findView(R.id.tv_ect_name);
        // The tone starts inside initView, so it plays once per creation, before any click
        // listener is attached.
        startAlarm();

    }

    @Override
    public void initEvent() {
        lyEctAccept.setOnClickListener(this);
        lyEctCancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ly_accept_received) {
            if (notificationManager != null) {
                // Both choices cancel the notification with this same fixed id, so the pending
                // alert goes away either way.
                notificationManager.cancel(1118480);
            }
            // Payload true marks acceptance; listeners tell it apart from a decline by the boolean
            // alone.
            EventBus.getDefault().post(new ReveivedEct(true), "EVENT_RECEIVED_ECT");
            finish();
        } else if (id == R.id.ly_cancel_received) {
            if (notificationManager != null) {
                notificationManager.cancel(1118480);
            }
            // On decline, finish is called before the post; finish only schedules destruction, so
            // the activity is still registered when the event goes out.
            finish();
            EventBus.getDefault().post(new ReveivedEct(false), "EVENT_RECEIVED_ECT");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tone is released first; unregistering from both buses then keeps leaveEct and onSOS
        // from reaching a destroyed activity.
        stop();
        EventBus.getDefault().unregister(this);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    private void startAlarm() {
        AndroidUtil.adjustMusicStreamVolume(getApplicationContext());
        player = new Player(null, true);
        // A failure opening the asset is logged, and the screen stays silent.
        try {
            player.playAssets(getAssets().openFd("music/emergency_tone.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stop() {
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    private Uri getSystemDefultRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_ALARM);
    }


    /**
     * ThreadMode.MAIN delivers this on the UI thread, so finish is called from there; an event
     * with canceled false is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSOS(Event.SOS eventSOS) {
        LogUtil.getInstance().d("onSOS  = " + eventSOS.canceled);
        if (eventSOS.canceled) {
            LogUtil.getInstance().i("onReceive ECT  \uff1aMessageEvent.LEAVE_ECT");
            finish();
        }
    }



}
