package com.zalsalin.voice.devicemanagement.common;

import android.content.Context;
import android.media.MediaRouter;
import android.support.annotation.NonNull;

import com.zalsalin.voice.devicemanagement.NLog;

import java.util.Objects;

/**
 * While observing, keeps live audio on the system's default route: whenever another live audio
 * route (a Bluetooth A2DP device, for example) gets selected, the default route is selected again,
 * so call audio stays with the routing this package manages (speaker, earpiece, wired headset or
 * Bluetooth SCO).
 */
public final class MediaRouteFallbackToDefault {
    private static final String TAG = "MediaRouteFallback";

    private final NLog mLog;
    private final MediaRouter mMediaRouter;
    /**
     * Keeps the callback added at most once. Guarded by this.
     */
    private boolean mObserving = false;

    public MediaRouteFallbackToDefault(@NonNull Context context, @NonNull NLog log) {
        mLog = Objects.requireNonNull(log);
        mMediaRouter = (MediaRouter) Objects.requireNonNull(context).getSystemService(Context.MEDIA_ROUTER_SERVICE);
    }

    /**
     * Falls back at once if another route is selected already; a second start does nothing.
     */
    public synchronized void startObserving() {
        // Without the media router service, observing never starts and stop does nothing.
        if (mObserving || mMediaRouter == null) {
            return;
        }
        mObserving = true;
        mMediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_AUDIO, mCallback);
        // The callback fires only on later changes, so a route selected before start is checked
        // here.
        fallbackToDefault(mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO));
    }

    public synchronized void stopObserving() {
        if (!mObserving) {
            return;
        }
        mObserving = false;
        mMediaRouter.removeCallback(mCallback);
    }

    private void fallbackToDefault(MediaRouter.RouteInfo selected) {
        MediaRouter.RouteInfo defaultRoute = mMediaRouter.getDefaultRoute();
        // Selecting the default route reports it through onRouteSelected again; this comparison
        // ends there instead of selecting once more.
        if (selected != null && selected != defaultRoute) {
            mLog.i(TAG, "Route " + selected.getName() + " selected, falling back to " + defaultRoute.getName());
            mMediaRouter.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO, defaultRoute);
        }
    }

    private final MediaRouter.Callback mCallback = new MediaRouter.SimpleCallback() {
        @Override
        public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
            // type is a bit mask; only changes that include live audio count.
            if ((type & MediaRouter.ROUTE_TYPE_LIVE_AUDIO) != 0) {
                fallbackToDefault(info);
            }
        }
    };
}
