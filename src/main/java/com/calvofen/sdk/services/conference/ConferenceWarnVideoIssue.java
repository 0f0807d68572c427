/*
 * Reacts when the WebRTC media codec factory reports that a hardware video encoder failed to
 * initialise. register() installs the inner Events object as the factory's single static listener,
 * and unregister() removes it. A failure stores the throwable, then on the main thread posts an
 * UnrecoverableHardwareVideoEncoderEvent carrying it and asks the conference service to stop
 * video. Once Events is subscribed to an event bus, a JOINED status update clears the stored
 * throwable.
 */
package com.calvofen.sdk.services.conference;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.sdk.ConferenceStatusUpdatedEvent;
import com.calvofen.sdk.events.v3.UnrecoverableHardwareVideoEncoderEvent;
import com.calvofen.sdk.services.conference.information.ConferenceStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.MediaCodecVideoHelperFactory;

public class ConferenceWarnVideoIssue {
    /**
     * Bound to the main looper, so the stop-video work runs on the UI thread whichever thread
     * reports the encoder failure.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public Throwable exception;
    public static ConferenceWarnVideoIssue instance = new ConferenceWarnVideoIssue();

    private Events events = new Events();

    private ConferenceWarnVideoIssue(){
        super();
    }

    public void register() {
        MediaCodecVideoHelperFactory.hardwareEncoderFailedInitListener = events;
    }

    public void unregister() {
        MediaCodecVideoHelperFactory.hardwareEncoderFailedInitListener = null;
    }

    /**
     * The exception is recorded before posting, so postException() inside the posted task sends
     * this failure.
     */
    private void onHardwareEncoderInitFailed(@NonNull Throwable e) {
        this.exception = e;
        handler.post(() -> {
            Log.d(ConferenceWarnVideoIssue.class.getSimpleName(), "automatically stop video...");
            postException();
            CalvofenSDK.conference().stopVideo()
                    .then((b) -> {
                                Log.d(ConferenceWarnVideoIssue.class.getSimpleName(), "automatically stop video... result " + b);
                            }
                    )
                    .error(error -> {
                        Log.e(ConferenceWarnVideoIssue.class.getSimpleName(), "automatically stop video... error ", error);
                    });
        });
    }

    /**
     * Posts whatever throwable is currently stored, which may be null after a JOINED status
     * cleared it.
     */
    public void postException() {
        EventBus.getDefault().post(new UnrecoverableHardwareVideoEncoderEvent(this.exception));
    }

    public class Events implements MediaCodecVideoHelperFactory.IOnHardwareEncoderFailedInitListener {

        @Override
        public void onHardwareEncoderInitFailed(@NonNull Throwable e) {
            ConferenceWarnVideoIssue.this.onHardwareEncoderInitFailed(e);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(@NonNull ConferenceStatusUpdatedEvent event) {
            // A successful join resets the stored failure.
            if (ConferenceStatus.JOINED == event.state) {
                ConferenceWarnVideoIssue.this.exception = null;
            }
        }
    }
}
