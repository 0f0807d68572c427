// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc.audio;

import android.content.Context;

/**
 * The audio module on Android's AudioRecord and AudioTrack. The stand-in has no native module.
 */
public class JavaAudioDeviceModule implements AudioDeviceModule {

    public enum AudioRecordStartErrorCode {
        AUDIO_RECORD_START_EXCEPTION,
        AUDIO_RECORD_START_STATE_MISMATCH
    }

    public enum AudioTrackStartErrorCode {
        AUDIO_TRACK_START_EXCEPTION,
        AUDIO_TRACK_START_STATE_MISMATCH
    }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    private final Builder settings;

    private JavaAudioDeviceModule(Builder settings) {
        this.settings = settings;
    }

    @Override
    public long getNativeAudioDeviceModulePointer() {
        // Always 0, so the engine gets no native module; WebRTC's module creates one on first call
        // and returns its address.
        return 0;
    }

    public static class Builder {
        private final Context context;
        private boolean useHardwareAcousticEchoCanceler = true;
        private boolean useHardwareNoiseSuppressor = true;
        private AudioRecordErrorCallback audioRecordErrorCallback;
        private AudioTrackErrorCallback audioTrackErrorCallback;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setUseHardwareAcousticEchoCanceler(boolean use) {
            useHardwareAcousticEchoCanceler = use;
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean use) {
            useHardwareNoiseSuppressor = use;
            return this;
        }

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
            audioRecordErrorCallback = callback;
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            audioTrackErrorCallback = callback;
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            // Only keeps the builder; its hardware flags and error callbacks are never read,
            // whereas WebRTC builds the AudioRecord and AudioTrack wrappers from them.
            return new JavaAudioDeviceModule(this);
        }
    }
}
