/*
 * Shows an emergency call screen that wakes the display over the keyguard, plays an alarm tone and
 * lists the members being called. Member updates arrive on the simple EventBus under
 * EVENT_ECT_MEMBER and refill the list behind the adapter. As soon as any member is ACCEPTED or
 * ON_CALL, the screen posts EVENT_LEAVE_ECT with "accept" and closes. Cancelling goes through a
 * confirmation dialog and posts EVENT_LEAVE_ECT with "leave". onDestroy unregisters from the bus
 * and stops the tone.
 */
package com.telveno.coco.activity;

import android.annotation.TargetApi;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.telveno.coco.adapter.EctCallAdapter;
import com.telveno.coco.common.R;
import com.telveno.coco.common.controller.Controller;
import com.telveno.coco.eventbusmodel.LeaveEct;
import com.telveno.coco.model.EctMemberModel;
import com.telveno.coco.util.AndroidUtil;
import com.telveno.coco.util.Player;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.ui.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class EctCallActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout lyEctCallCancle;
    /**
     * Created in initView and handed to the adapter; ECTMEMBER clears and refills this same
     * instance rather than reassigning it, then notifies the adapter.
     */
    private List<EctMemberModel> list;
    private ListView listView;
    private EctCallAdapter adapter;
    private RelativeLayout rlEctCall;
    /**
     * Created in startAlarm, then stopped and nulled in stop, so a second stop does nothing.
     */
    private Player player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ectcall);
        // Registers the tagged subscribers below; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        // The tone starts before the layout is wired, since startAlarm touches no views.
        startAlarm();
        initView();
        initEvent();
        initData();
        Controller.getEmergencyService().start();
        setDisplayScreenMode(true);
    }

    /**
     * With true the screen is turned on: setTurnScreenOn on API 27 and above, and the window flags
     * on every version, which covers older devices. With false it does nothing.
     */
    @TargetApi(Build.VERSION_CODES.O_MR1)
    private void setDisplayScreenMode(boolean wakeLayout) {
        if (wakeLayout) {
            if (Build.VERSION.SDK_INT >= 27) {
                this.setTurnScreenOn(true);
            }
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    /**
     * Any EVENT_ECT_LEAVE closes the screen; the int payload is ignored.
     */
    @Subscriber(tag = "EVENT_ECT_LEAVE")
    public void leaveEct(int position) {
        finish();
    }

    /**
     * Each event carries the full member list, not a change, so the local list is replaced
     * outright; a null payload is ignored. Example: members with statuses ACCEPTED and ON_CALL are
     * both shown, then the first one matches, one "accept" event is posted, and return stops the
     * loop so it is not posted twice.
     */
    @Subscriber(tag = "EVENT_ECT_MEMBER")
    public void ECTMEMBER(List<EctMemberModel> list) {
        if (list != null) {
            this.list.clear();
            this.list.addAll(list);
            adapter.notifyDataSetChanged();
            for (EctMemberModel ectMemberModel : list) {
                // getStatus() is dereferenced directly, so every member must carry a non-null
                // status.
                if (ectMemberModel.getStatus().equals("ACCEPTED") || ectMemberModel.getStatus().equals("ON_CALL")) {
                    EventBus.getDefault().post(new LeaveEct("accept"), "EVENT_LEAVE_ECT");
                    finish();
                    return;
                }
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        rlEctCall = findView(R.id.rl_ectcall);
        lyEctCallCancle = findView(R.id.ly_cancel);
        list = new ArrayList<>();
        listView = findView(R.id.listview_ect);
        adapter = new EctCallAdapter(list, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        lyEctCallCancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Leaving needs a positive answer; a negative answer only closes the dialog, and the
        // screen and tone keep running.
        if (v.getId() == R.id.ly_cancel) {
            new AlertDialog(context, null, getString(R.string.dialog_ect_leave), true, 1, new AlertDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(int requestCode, boolean isPositive) {
                    if (!isPositive) return;
                    // Tell the connected watch to cancel its SOS
                    if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
                        // The cancel command is sent only when the connection state equals 3; in
                        // every other state the leave event is still posted.
                        byte[] cmd = BLEBluetoothManager.BLE_COMMAND_a2d_cancelSOS();
                        KCTBluetoothManager.getInstance().sendCommand_a2d(cmd);
                    }
                    // Posted before finish so listeners learn the user left ("leave"), as distinct
                    // from the "accept" posted when a member answers.
                    EventBus.getDefault().post(new LeaveEct("leave"), "EVENT_LEAVE_ECT");
                    finish();
                }
            }).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps ECTMEMBER and leaveEct from reaching a finished activity; stop keeps
        // the tone from outliving the screen.
        EventBus.getDefault().unregister(this);
        stop();
    }


    private void startAlarm() {
        AndroidUtil.adjustMusicStreamVolume(getApplicationContext());
        player = new Player(null, true);
        // A failure opening the asset is only logged, and the screen carries on without sound.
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
     * Back is swallowed, so the screen can only be left through the cancel dialog or an event.
     */
    @Override
    public void onBackPressed() {

    }
}
