/*
 * Plays a single remote audio clip with a play/pause control, a 0..100 seek bar and an
 * elapsed/total time label. onCreate wires the views, then initData builds the MediaPlayer, starts
 * asynchronous preparation and a 200 ms timer, and initEvent hooks up the control and the seek
 * bar. The prepared, playing, resumed and startPending flags are shared by the player callbacks
 * and the lifecycle methods. If preparation finishes while the screen is not in the foreground,
 * the start waits in startPending until onResume. Timer ticks reach showProgress only through the
 * handler, and onDestroy stops the timer, drops queued ticks and releases the player, in that
 * order.
 */
package com.telveno.coco.activity.common;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.coco.util.MyTimerTask;
import com.telveno.coco.util.TimeUtil;
import com.telveno.library.base.BaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * Plays one audio clip, a feed's recording (FeedItemView), whose address is passed in the
 * "AUDIO_SRC" extra. The clip is prepared when the screen opens and starts at once; the control
 * pauses and resumes it, and the seek bar (0..100) shows and moves the position, as on
 * VideoPlayerActivity.
 */
public class AudioPlayerActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AudioPlayerActivity";
    /**
     * Message code the timer posts; the handler ignores any other what value.
     */
    private static final int HANDLER_TIMER_TASK = 9;

    private MyTimerTask timerTask;
    /**
     * Timer ticks arrive on a background thread and are relayed here so the views are touched
     * only on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ticks that arrive while paused or before preparation are dropped, so the bar keeps
            // the position set by a seek or by completion.
            if (msg.what == HANDLER_TIMER_TASK && playing) {
                showProgress();
            }
        }
    };

    private ImageView ivPlayerControl;
    private SeekBar sbMedia;
    private TextView tvTime;

    private MediaPlayer mediaPlayer;
    private String src = null;
    /**
     * Set by the prepared listener and cleared on error; seeking and the play control only act
     * while it is true.
     */
    private boolean prepared = false;
    private boolean playing = false;
    /**
     * True between onResume and onPause; it decides whether a finished preparation starts playback
     * at once or is deferred.
     */
    private boolean resumed = false;
    /**
     * Set when preparation completes while the screen is not resumed; onResume consumes it and
     * always clears it.
     */
    private boolean startPending = false;

    /**
     * Builds the launch intent. path becomes the AUDIO_SRC extra that onCreate reads; if the extra
     * is missing, initData shows the failure toast and does not prepare.
     */
    public static Intent createIntent(Context context, String path) {
        return new Intent(context, AudioPlayerActivity.class).putExtra("AUDIO_SRC", path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        // Read before initData, which needs src to open the data source.
        src = getIntent().getStringExtra("AUDIO_SRC");
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        ivPlayerControl = findView(R.id.iv_audio_player_control);
        sbMedia = findView(R.id.sb_audio_player);
        tvTime = findView(R.id.tv_audio_player_time);
        sbMedia.setMax(100);
    }

    @Override
    public void initData() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_MEDIA).build());
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Preparation is asynchronous, so it may finish after onPause; starting then would
                // play while the screen is hidden.
                if (resumed) {
                    play();
                } else {
                    startPending = true;
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
                ivPlayerControl.setImageResource(R.drawable.icon_play);
                // After completion the player sits at the end; resetting the bar and time to zero
                // shows that the next play starts from the beginning.
                sbMedia.setProgress(0);
                tvTime.setText(TimeUtil.getTime(0) + " / " + TimeUtil.getTime(mp.getDuration()));
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "audio error " + what + "/" + extra);
                playing = false;
                prepared = false;
                ivPlayerControl.setImageResource(R.drawable.icon_play);
                showShortToast(R.string.request_failed);
                // Returning true marks the error as handled, so the completion listener is not
                // also called for it.
                return true;
            }
        });
        // With no source the player stays unprepared and no timer is started, so the control never
        // plays.
        if (src == null) {
            showShortToast(R.string.request_failed);
            return;
        }
        try {
            // The same header VideoPlayerActivity sends to the media server.
            Map<String, String> headers = new HashMap<>();
            headers.put("x-api-key", "YOUR_API_KEY");
            mediaPlayer.setDataSource(this, Uri.parse(src), headers);
            // prepareAsync returns at once; the prepared or error listener reports the outcome
            // later.
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot open " + src + ": " + e);
            showShortToast(R.string.request_failed);
        }
        // The timer runs from here until onDestroy; ticks before preparation are ignored because
        // of the playing check.
        setTimer();
    }

    @Override
    public void initEvent() {
        ivPlayerControl.setOnClickListener(this);
        sbMedia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops ticks from moving the thumb while the user drags it.
                if (playing) {
                    mediaPlayer.pause();
                    playing = false;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Before preparation the duration can't be used, so the thumb snaps back to zero.
                if (!prepared) {
                    seekBar.setProgress(0);
                    return;
                }
                // Progress is a percentage of the duration: at 40 on a 90000 ms clip it seeks to
                // 36000 ms. Playback then resumes even if it was paused before the drag.
                mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * (seekBar.getProgress() / 100f)));
                play();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_audio_player_control) {
            // The control toggles; before preparation a tap does nothing.
            if (playing) {
                pause();
            } else if (prepared) {
                play();
            }
        }
    }

    private void play() {
        mediaPlayer.start();
        playing = true;
        ivPlayerControl.setImageResource(R.drawable.icon_pause);
        // Updates the bar at once instead of waiting up to 200 ms for the next tick.
        showProgress();
    }

    private void pause() {
        if (playing) {
            mediaPlayer.pause();
            playing = false;
            ivPlayerControl.setImageResource(R.drawable.icon_play);
        }
    }

    private void showProgress() {
        try {
            // Maps the position onto the 0..100 bar: 36000 ms of 90000 ms gives 40. A duration of
            // zero or below leaves the bar alone and shows the total as 00:00. An
            // IllegalStateException from the player is logged, not thrown.
            int duration = mediaPlayer.getDuration();
            int position = mediaPlayer.getCurrentPosition();
            if (duration > 0) {
                sbMedia.setProgress((int) (position * 100f / duration));
            }
            tvTime.setText(TimeUtil.getTime(position) + " / " + TimeUtil.getTime(Math.max(duration, 0)));
        } catch (IllegalStateException e) {
            Log.e(TAG, "progress: " + e);
        }
    }

    private void setTimer() {
        // MyTimerTask runs this every 200 ms on a java.util.Timer thread; only the message crosses
        // to the main thread.
        timerTask = new MyTimerTask(200, new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(HANDLER_TIMER_TASK);
            }
        });
        timerTask.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Starts the playback the prepared listener deferred; clearing startPending afterwards
        // keeps later resumes from restarting it.
        if (startPending && prepared) {
            play();
        }
        startPending = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Pauses on leaving the foreground. Returning does not resume unless a deferred start is
        // pending, so the user taps play again.
        pause();
    }

    @Override
    public void onDestroy() {
        playing = false;
        // The timer is stopped and queued ticks are removed before release, so no tick can call
        // showProgress on a released player.
        if (timerTask != null) {
            timerTask.stop();
        }
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
