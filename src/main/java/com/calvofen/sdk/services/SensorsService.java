package com.calvofen.sdk.services;

import android.support.annotation.NonNull;
import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.events.sdk.ConferenceStatusUpdatedEvent;
import com.calvofen.sdk.media.ConferencePowerLock;
import com.calvofen.sdk.media.audio.AudioRoute;
import com.calvofen.sdk.media.sensors.ConferenceLock;
import com.calvofen.sdk.media.sensors.ProximitySensor;
import com.calvofen.sdk.media.sensors.ScreenSensor;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.media.MediaState;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the locks of a conference: the power lock while joined, the screen lock while the local
 * video is on, and the proximity sensor while the sound goes to the earpiece.
 */
@NoDocumentation
public class SensorsService extends AbstractCalvofenService {
    private static final String TAG = SensorsService.class.getSimpleName();

    @NonNull
    private final List<ConferenceLock> locks = new ArrayList<>();

    private boolean inConference = false;

    @NoDocumentation
    public SensorsService(@NonNull SdkEnvironmentHolder holder) {
        super(holder);
        // The locks are updated in the order added: power lock, screen sensor, proximity sensor.
        locks.add(new ConferencePowerLock(context));
        locks.add(new ScreenSensor(context));
        locks.add(new ProximitySensor(context));
        // Without this registration onEvent never runs, inConference stays false and every update
        // releases the locks.
        registerEventBus();
    }

    /**
     * True while the local participant's video is started in the current conference.
     */
    public static boolean hasLocalVideo() {
        CalvofenSDK sdk = CalvofenSDK.instance();
        // A missing SDK, conference service or current conference each gives false.
        ConferenceService service = null != sdk ? CalvofenSDK.conference() : null;
        ConferenceInformation information = null != service ? service.getCurrentConference() : null;
        return null != information && MediaState.STARTED.equals(information.getVideoState());
    }

    /**
     * Takes the locks fitting the route while in a conference: the proximity sensor only for the
     * earpiece, the others always. Out of a conference every lock is released.
     */
    public void updateSensors(@NonNull AudioRoute route) {
        boolean local = hasLocalVideo();
        Log.d(TAG, "updateSensors: route " + route + " in conference " + inConference + " video " + local);

        for (ConferenceLock lock : locks) {
            // A failing lock is only logged, so the remaining locks are still updated.
            try {
                if (!inConference) {
                    lock.release();
                } else if (lock.isProximity()) {
                    // the proximity sensor turns the screen off against the ear: not while video
                    // is shown
                    if (AudioRoute.ROUTE_PHONE.equals(route) && !local) lock.acquire(local);
                    else lock.release();
                } else {
                    // Whether local video is on is passed to each lock as it is taken.
                    lock.acquire(local);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread, where inConference is set before the locks are updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull ConferenceStatusUpdatedEvent event) {
        switch (event.state) {
            case JOINED:
                inConference = true;
                break;
            case LEFT:
            case ENDED:
            case DESTROYED:
            case ERROR:
                inConference = false;
                break;
            // Other statuses, such as JOINING or LEAVING, leave the locks as they are.
            default:
                return;
        }

        AudioService audioService = getSDKService(AudioService.class);
        // Without the audio service the phone route is assumed, so the proximity sensor is taken
        // when there is no local video.
        updateSensors(null != audioService ? audioService.currentRoute() : AudioRoute.ROUTE_PHONE);
    }
}
