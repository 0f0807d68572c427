/*
 * A contract for requesting and abandoning audio focus through an AudioManager, where each call
 * returns its integer result as a Promise.
 */
package com.calvofen.audio.focus;

import android.media.AudioManager;
import android.support.annotation.NonNull;

import com.calvofen.promise.Promise;

public interface AudioFocusRequest {
    Promise<Integer> requestAudioFocus(@NonNull AudioManager audioManager, int mode);

    Promise<Integer> abandonAudioFocus(@NonNull AudioManager audioManager);
}
