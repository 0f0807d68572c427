/*
 * Records one voice clip into a WAV file in the app cache, named with the current time, and hands
 * its path and length back to the caller. One button switches between startRecording, which starts
 * a one-second timer and runs the recorder on a background thread, and finishRecord, which stops
 * both. Each timer tick posts message 1 to a Handler that adds to totalTime and redraws the clock
 * on the main thread. Cancel and save are shown when the recorder reports onRecordFinish, and save
 * returns "time" in seconds and "path" as intent extras.
 */
package com.telveno.coco.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.coco.record.IRecordState;
import com.telveno.coco.record.RecorderThread;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.TimeUtil;
import com.telveno.library.base.BaseActivity;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AudioActivity extends BaseActivity implements View.OnClickListener, IRecordState {

	private ImageButton ivback;
	private ImageView ivAudio, ivCancel, ivSave;
	private TextView tvTime;
	private Handler volumeHandler;
	public int totalTime = 0;
	public boolean isStart = false;
	private String mFile;
	private RecorderThread recorderThread;
	Timer recoderTimer;
	public int recordtime;
	private static long startTime;
	private int MIN_INTERVAL_TIME = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio);

		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		// The millisecond stamp gives each opened screen its own file, and this one path is used
		// by the recorder, the deletes and the save result.
		mFile = getCacheDir() + "/voice_" + System.currentTimeMillis() + ".wav";
		ivback = findView(R.id.ibTopbarReturn);
		tvTime = findView(R.id.tv_audio_time);
		ivAudio = findView(R.id.iv_audio);
		ivCancel = findView(R.id.iv_back);
		ivSave = findView(R.id.iv_save);
	}

	@Override
	public void initData() {
		// The recorder writes to mFile, so initView must run before initData to set it.
		recorderThread = new RecorderThread(mFile);
		recorderThread.setiRecordState(this);
		volumeHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// The clock counts ticks, not wall time. The first tick fires at once, so a
					// fresh start shows one second right away, and after three ticks getTime
					// receives 3000 ms.
					totalTime += 1;
					tvTime.setText(TimeUtil.getTime(totalTime * 1000));
				}
			}
		};
	}

	@Override
	public void initEvent() {
		ivback.setOnClickListener(this);
		ivCancel.setOnClickListener(this);
		ivSave.setOnClickListener(this);
		ivAudio.setOnClickListener(this);
	}

	// 获取时长
	public void startTime() {
		// A cancelled Timer cannot schedule again, so stopTime and finishRecord null the field and
		// a new Timer is made here.
		if (null == recoderTimer) {
			recoderTimer = new Timer();
		}
		recoderTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				volumeHandler.sendEmptyMessage(1);
			}
		}, 0, 1000);
	}

	public void stopTime() {
		if (null != recoderTimer) {
			recoderTimer.purge();
			recoderTimer.cancel();
			recoderTimer = null;
		}
	}

	private void startRecording() {
		startTime = System.currentTimeMillis();

		if (recorderThread != null) {
			ivAudio.setBackgroundResource(R.drawable.record_stop);
			ivCancel.setVisibility(View.GONE);
			ivSave.setVisibility(View.GONE);
			startTime();
			isStart = true;
			// run() is called directly inside a new Thread, which keeps the recording work off the
			// UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					recorderThread.run();
				}
			}).start();

		}

	}

	private void stopRecording() {
		if (recorderThread != null) {
			recorderThread.saveRecording();
		}
	}

	private void finishRecord() {
		if (recoderTimer != null) {
			recoderTimer.cancel();
			recoderTimer = null;
		}
		ivAudio.setBackgroundResource(R.drawable.record_start);
		isStart = false;
		// A clip stopped sooner than MIN_INTERVAL_TIME after its start, for example 600 ms, is
		// cancelled and its file deleted instead of saved.
		if ((System.currentTimeMillis() - startTime) < MIN_INTERVAL_TIME) {
			showShortToast(getString(R.string.record_time_short));
			if (recorderThread != null) {
				recorderThread.cancelRecord();
			}
			File f = new File(mFile);
			f.delete();
			tvTime.setText("");
		} else {
			// The save and cancel buttons appear later, when the recorder calls onRecordFinish.
			stopRecording();
		}
	}

	@Override
	protected void onDestroy() {
		stopTime();
		if (recorderThread != null) {
			recorderThread.releaseRecording();
			// Detaching the listener keeps the recorder from calling back into this destroyed
			// screen.
			recorderThread.setiRecordState(null);
			recorderThread = null;
		}
		super.onDestroy();
	}

	public void cancelRecord() {
		ivCancel.setVisibility(View.GONE);
		ivSave.setVisibility(View.GONE);
		File f = new File(mFile);
		if (f.exists()) {
			f.delete();
		}
		isStart = false;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.ibTopbarReturn) {
			finish();
		} else if (id == R.id.iv_audio) {
			if (isStart) {
				finishRecord();
			} else {
				startRecording();
			}
		} else if (id == R.id.iv_back) {
			tvTime.setText("");
			// Resetting the counter makes the next recording's clock start from zero.
			totalTime = 0;
			cancelRecord();
		} else if (id == R.id.iv_save) {
			Intent i = getIntent();
			// The extra holds whole seconds counted by the ticks, as a string such as "12".
			recordtime = totalTime;
			i.putExtra("time", "" + recordtime);
			i.putExtra("path", mFile);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	@Override
	public void onRecordStart() {
		LogUtil.getInstance().w("onRecordStart");
	}

	@Override
	public void onRecordFinish(File file) {
		LogUtil.getInstance().w("onRecordFinish: " + file.getAbsolutePath());
		// Save and cancel become available only once the recorder reports the finished file.
		ivCancel.setVisibility(View.VISIBLE);
		ivSave.setVisibility(View.VISIBLE);
	}
}
