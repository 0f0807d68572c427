/*
 * Runs the screen shown while the current user is placing a video call. It reads the callee, the
 * conference id, the avatar and the name from the launching intent, shows the name and avatar,
 * loops a ringtone, posts an invitation to the server and starts the conference service on a room
 * derived from the conference id. Connecting only silences the ring. Cancel, decline, disconnect
 * or a cancelled SOS event all go through finishConference, and cancel and disconnect also PUT a
 * status to the server. Listener and event bus registrations made in onCreate are undone in
 * onDestroy.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.telveno.coco.util.GlideUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.Player;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.view.CircleImageView;
import com.telveno.library.base.BaseActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.simple.eventbus.EventBus;

public class SendVideoCallActivity extends BaseActivity implements View.OnClickListener,OnVideoCallBackListener, ConferenceService.VideoCallListener {
	/**
	 * Intent extra keys shared by createIntent and onCreate; each key string must match on both
	 * sides, spelled exactly as it stands.
	 */
	private final static String  PARAMETER_CONFERENCE_ID = "conferenId";
	private final static String  PARAMETER_AVATAR = "avatar";
	private final static String  PARAMETER_CALLEDE_ID = "calleeId";
	private final static String  PARAMETER_UserName = "userName";
	private CircleImageView ivAvatar;
	private TextView tvUserName;
	private LinearLayout lyCancel;
	private Player player;
	private Timer timer;

	private String userName,conferenceId,avatar, calleeId;
	/**
	 * Set to true by startVideoCall and read by the early-return check in sendInvitation.
	 */
	private boolean canJoin = false;
	/**
	 * Builds the launch intent; onCreate reads the four extras back with the same keys.
	 */
	public static Intent createIntent(Context context,String calleeId, String conferenceId, String avatar, String userName){
		return new Intent(context, SendVideoCallActivity.class)
				.putExtra(PARAMETER_CONFERENCE_ID, conferenceId)
				.putExtra(PARAMETER_AVATAR, avatar)
				.putExtra(PARAMETER_CALLEDE_ID, calleeId)
				.putExtra(PARAMETER_UserName, userName);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_video);
		// Registers with two separate event bus libraries; onSOS carries the greenrobot @Subscribe
		// annotation, and onDestroy unregisters from both.
		EventBus.getDefault().register(this);
		org.greenrobot.eventbus.EventBus.getDefault().register(this);
		Intent intent = getIntent();
		userName = intent.getStringExtra(PARAMETER_UserName);
		avatar =intent.getStringExtra(PARAMETER_AVATAR);
		conferenceId = intent.getStringExtra(PARAMETER_CONFERENCE_ID);
		calleeId = intent.getStringExtra(PARAMETER_CALLEDE_ID);
		// initEvent attaches this activity to the conference service before startVideoCall starts
		// it, so its callbacks reach this screen.
		initView();
		initData();
		initEvent();
		startAlarm();
		sendInvitation();
		startVideoCall();
	}

	@Override
	public void initView() {
		ivAvatar = findViewById(R.id.iv_avatar);
		tvUserName = findViewById(R.id.tv_username);
		lyCancel = findViewById(R.id.ly_cancel);
		lyCancel.setOnClickListener(this);
	}

	@Override
	public void initData() {
		if (!TextUtils.isEmpty(userName)){
			tvUserName.setText(userName);
		}
		try {
			// The avatar URL is filled in from the callee id, and a fresh timestamp string is
			// passed on every load; any failure is only printed.
			String url = String.format(HttpRequest.URL_USER_FACE_PHOTO,calleeId);
			GlideUtil.loadAvatar(context, url, ivAvatar, String.valueOf(new Date().getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void initEvent() {
		ApplicationController.getInstance().initVideoCallback(this);
		Controller.getConferenceService().addListener(this);
	}
	/**
	 * Sends the video call invitation to the callee.
	 */
	public void sendInvitation() {
		// Returns only when there is no context and canJoin is still false; onCreate calls this
		// before startVideoCall, so canJoin is false at this point.
		if (context == null && !canJoin) {
			return;
		}
		String url = HttpRequest.VideoCall;
		String suuid;
		// If the endpoint template holds the user placeholder, it is swapped for a per-user path,
		// e.g. id "42" gives "feed/users/42/videos"; an empty id keeps the template unchanged.
		if (url.contains("{user_uuid}")) {
			String currentId = ApplicationController.getInstance().getCurrentUserId();
			suuid = "feed/users/" + currentId + "/videos";
			if (!TextUtils.isEmpty(currentId)) {
				url = suuid;
			}
		}
		Map<String, Object> params = new HashMap<>();
		params.put("CalleeId", calleeId);
		// The success result is ignored; on failure the loading indicator is hidden and
		// RequireLogin gets the error code and message.
		RequestUtils.post(this, url, params, 0, new MyObserver<String>() {
			@Override
			public void onSuccess(String data) {
			}

			@Override
			public void onFailure(Throwable e, String errorCode, String msg) {
				hideLoading();
				RequireLogin(errorCode, msg);
			}
		});
	}

	public void updateVideoCallStatus(String status) {
		String url = HttpRequest.VideoCall;
		String suuid;
		if (url.contains("{user_uuid}")) {
			String currentId = ApplicationController.getInstance().getCurrentUserId();
			// Same substitution with the conference id appended, e.g. "feed/users/42/videos/abc".
			suuid = "feed/users/" + currentId + "/videos/" + conferenceId;
			if (!TextUtils.isEmpty(currentId)) {
				url = suuid;
			}
		}
		Map<String, Object> params = new HashMap<>();
		params.put("CallStatus", status);
		// Any status other than "INVITE" tears the call down locally before the PUT is issued.
		if (!status.equals("INVITE")) {
			finishConference();
		}
		RequestUtils.put(this, url, params, 0, new MyObserver<ResponseBody>() {
			@Override
			public void onSuccess(String data) {
			}

			@Override
			public void onFailure(Throwable e, String errorCode, String msg) {
				hideLoading();
				RequireLogin(errorCode, msg);
			}
		});
	}
	/**
	 * Shared teardown: stop the ring, finish the activity, stop the conference service.
	 * onDisconnect reaches it twice, directly and again through updateVideoCallStatus("END"), so
	 * every step here must tolerate repeat calls.
	 */
	public void finishConference() {
		stop();
		finish();
		Controller.getConferenceService().stop();
	}
	private void startVideoCall(){
		// canJoin becomes true even when a guard below stops the call from starting.
		canJoin = true;
		if (this.context  == null) {
			return;
		}
		if (TextUtils.isEmpty(conferenceId)) {
			return;
		}
		// The room name is the conference id prefixed with "coco-", e.g. "abc" becomes "coco-abc",
		// and the display name is the current user's first name.
		ConferenceValue value = new ConferenceValue(
				ApplicationController.getInstance().getCurrentUser().getFirstName(),
				ApplicationController.getInstance().getCurrentUserId(),
				"coco-" + conferenceId
		);
		Controller.getConferenceService().start(value);
	}
	private void startAlarm(){
		AndroidUtil.adjustMusicStreamVolume(getApplicationContext());
		player = new Player(null,true);
		try {
			// If the bundled ringtone asset fails to open, the error is only printed and the call
			// goes on without sound.
			player.playAssets(getAssets().openFd("music/video_call.mp3"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void stop(){
		if(player != null) player.stop();
		// Clearing player makes later calls no-ops, which the repeated teardown relies on.
		player = null;
	}
	@Override
	public void onClick(View v) {
		if(ToolUtil.avoidRepeatClick(v)) return;
		if (v.getId() == R.id.ly_cancel) {
			showLoading();
			stop();
			// updateVideoCallStatus also calls finishConference, because "CANCEL" is not "INVITE".
			updateVideoCallStatus("CANCEL");
		}
	}
	/**
	 * Back presses are swallowed, so the screen only closes through the cancel button or call
	 * events.
	 */
	@Override
	public void onBackPressed() {
	}
	@Override
	protected void onDestroy() {
		// Passes null to the conference service's addListener before the base teardown runs.
		Controller.getConferenceService().addListener(null);
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
	}

	@Override
	public void onCancel(String code, String message) {
		// code must be non-null. Only "DECLINE" shows a toast, but every cancel code ends the
		// call.
		if (code.equals("DECLINE")) {
			Toast.makeText(ApplicationController.getInstance().getContext(),
					ApplicationController.getInstance().getString(R.string.decline_videocall), Toast.LENGTH_SHORT).show();
		}
		finishConference();
	}

	@Override
	public void onConnect() {
		// Connecting silences the ringtone and leaves the activity open.
		stop();
	}

	@Override
	public void onDisconnect() {
		finishConference();
		updateVideoCallStatus("END");
	}

	@Override
	public void onError() {

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSOS(Event.SOS sos) {
		LogUtil.getInstance().d("onSOS  = " + sos.canceled);
		// Only an SOS event marked canceled ends the call; other SOS events are just logged.
		if (sos.canceled) {
			LogUtil.getInstance().i("onReceive ECT  \uff1aMessageEvent.LEAVE_ECT");
			finishConference();
		}
	}

}
