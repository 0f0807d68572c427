package com.calvofen.audio.listeners;

/**
 * Told when the audio output route of the device changes.
 */
public interface IAudioRouteListener {
    /**
     * Carries no argument, so the listener must read the new route itself.
     */
    void onAudioRouteChanged();
}
