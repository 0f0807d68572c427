/*
 * Plays one video passed in the launching intent and keeps a play/pause icon and a percentage seek
 * bar in step with it. onCreate reads the source, wires the view listeners, sets the URI with a
 * request header and starts a repeating timer. The timer's task posts a message to the handler,
 * which copies the playback position into the seek bar while the shared playing flag is true. The
 * control button, seek-bar drags and completion all update that flag and the icon together.
 * onPause only pauses the view, while onDestroy clears the flag, stops the timer and then releases
 * playback.
 */
package com.telveno.coco.activity.common;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.telveno.coco.common.R;
import com.telveno.coco.util.MyTimerTask;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener{
    private static final String TAG = "VideoPlayerActivity";
    private MyTimerTask timerTask;
    private static final int HANDLER_TIMER_TASK = 9;
    /**
     * Created with the no-argument constructor during field initialisation, so it handles messages
     * on the thread that constructs the activity. The timer task only posts here, which keeps all
     * view access on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == HANDLER_TIMER_TASK){
                if(playing){
                    try{
                        int duration = videoView.getDuration();
                        int normalCurrentPosition = videoView.getCurrentPosition();
                        // Position over duration gives a fraction that is scaled to 0–100; for
                        // example, 30000 ms of a 120000 ms video gives 0.25 and progress 25.
                        float rate =  normalCurrentPosition*1f/duration * 1.0f;
                        int progress = (int) (rate * 100);
                        sbMedia.setProgress(progress);
                    }catch (Exception e){
                        Log.e(TAG, "视频进度同步出错"+e);
                    }
                }
            }
        }
    };

    //ui
    private VideoView videoView;
    private ImageView ivPlayerControl;
    private SeekBar sbMedia;

    //data
    private String src = null;
    /**
     * Shared by the handler, the click handler, the seek bar and the completion listener; the
     * handler only syncs progress while it is true.
     */
    private Boolean playing = false;

    //对外接口
    public static Intent createIntent(Context context) {
        return new Intent(context, VideoPlayerActivity.class);
    }
    public static Intent createIntent(Context context, String path) {
        // The extra key must match the one read in onCreate, or the activity starts with no
        // source.
        return new Intent(context, VideoPlayerActivity.class).putExtra("VIDEO_SRC", path);
    }

    //生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        // May be null when the intent without a path was used; no source is then set.
        src = getIntent().getStringExtra("VIDEO_SRC");

        initView();
        initData();
        initEvent();
    }

    //停止
    @Override
    protected void onPause() {
        super.onPause();
        pauseMedia();
    }
    //销毁
    @Override
    public void onDestroy() {
        super.onDestroy();
        relaseMedia();
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onDragBottom(boolean isBottom) {

    }

    @Override
    public void onHttpResponse(int requestId, String response, Exception error) {

    }

    //初始化
    @Override
    public void initView() {
        videoView = findView(R.id.video_view);
        ivPlayerControl = findView(R.id.iv_player_control);
        sbMedia = findView(R.id.sb_media);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer)
            {
                // Leaves a prepared video at its start without playing it; playback begins only
                // when the control is tapped.
                videoView.seekTo(0);
            }
        });
        // Completion事件
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playing = false;
                ivPlayerControl.setImageResource(R.drawable.icon_play);
                sbMedia.setProgress(0);
            }
        });
        //播放器错误
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the completion listener is not
                // invoked for it.
                videoView.stopPlayback();
                return true;
            }
        });

        //Seek Bar的监听事件
        sbMedia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cleared first so timer ticks stop overwriting the thumb while the user drags it.
                playing = false;
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Reads progress as a percentage, the same scale the handler writes: progress 40
                // on a 90000 ms video seeks to 36000 ms.
                float rate = progress* 1.0f/100;
                int currentTime = (int)(videoView.getDuration() * rate);
                videoView.seekTo(currentTime);
                videoView.start();
                ivPlayerControl.setImageResource(R.drawable.icon_pause);
                playing = true;
            }
        });

    }
    @Override
    public void initData() {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-api-key","YOUR_API_KEY");
        // The header-taking setVideoURI overload is only available from Lollipop on. On older
        // versions, or when no path was given, no source is set, and the timer still starts.
        if (src != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            videoView.setVideoURI(Uri.parse(src), headers);
        }
        setTimer();
    }
    @Override
    public void initEvent() {
        //播放控制
        ivPlayerControl.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.iv_player_control){
            if(playing){
                videoView.pause();
                ivPlayerControl.setImageResource(R.drawable.icon_play);
                playing = false;
            }else{
                // Starting from the control continues from the current position, so a paused video
                // resumes where it stopped.
                videoView.start();
                ivPlayerControl.setImageResource(R.drawable.icon_pause);
                playing = true;
            }
        }
    }

    //回调
    //结果返回函数
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onReturnClick(View v) {
        this.finish();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //定时器
    private void setTimer(){
        // Each run of the task only posts HANDLER_TIMER_TASK; the handler then decides whether to
        // touch the views.
        timerTask = new MyTimerTask(200, new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(HANDLER_TIMER_TASK);
            }
        });
        timerTask.start();
    }
    private void stopTimer(){
        timerTask.stop();
    }
    //媒体处理
    private void pauseMedia(){
        // Leaves the playing flag and the icon unchanged, so the timer keeps syncing and the
        // control still shows the pause icon.
        videoView.pause(); //录像保持
    }
    private void relaseMedia(){
        // The flag is cleared and the timer stopped before playback stops, so any message still
        // queued skips reading the stopped view.
        playing = false;
        stopTimer();
        videoView.stopPlayback();
        videoView.suspend();
    }
}
