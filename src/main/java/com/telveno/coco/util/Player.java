package com.telveno.coco.util;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays a sound from the app's assets on the music stream, for example the ringing tone of a
 * call, once or in a loop until stop.
 */
public class Player {

    private final MediaPlayer.OnCompletionListener onCompletionListener;
    private final boolean looping;
    private MediaPlayer mediaPlayer;

    /**
     * @param onCompletionListener told when a sound that does not loop has ended; may be null
     */
    public Player(MediaPlayer.OnCompletionListener onCompletionListener, boolean looping) {
        this.onCompletionListener = onCompletionListener;
        this.looping = looping;
    }

    public void playAssets(AssetFileDescriptor fd) throws IOException {
        stop();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        // The descriptor can be closed once setDataSource returns; the player keeps its own hold
        // on the file.
        fd.close();
        // A looping sound never ends on its own, so onCompletionListener is not called for it;
        // only stop ends it.
        mediaPlayer.setLooping(looping);
        if (onCompletionListener != null) {
            mediaPlayer.setOnCompletionListener(onCompletionListener);
        }
        // If prepare throws, the new player stays in the field until the next stop or playAssets
        // releases it.
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
