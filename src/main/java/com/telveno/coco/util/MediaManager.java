package com.telveno.coco.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one recorded sound file at a time, for example a voice message before it is sent.
 */
public class MediaManager {

    /**
     * Shared by all callers, so at most one player exists at a time.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Plays the file at filePath, ending any sound still playing; the player is released when
     * the file ends, after onCompletionListener is told.
     */
    public static void playSound(Context context, String filePath, final MediaPlayer.OnCompletionListener onCompletionListener) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
                // The listener runs before release, so it may still use mp; afterwards the field
                // is null.
                release();
            }
        });
        try {
            mediaPlayer.setDataSource(filePath);
            // prepare is synchronous and blocks the calling thread while the file is opened.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            LogUtil.getInstance().e("playSound failed: " + e.getMessage());
            // On failure nothing plays and onCompletionListener is never told.
            release();
        }
    }

    public static void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
