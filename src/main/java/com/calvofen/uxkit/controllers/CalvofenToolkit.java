package com.calvofen.uxkit.controllers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * The SDK maker's UI toolkit: follows the application's activities and, through its conference
 * toolkit, shows the call overlay on the resumed one while a conference is live.
 * initialize must run first; instance() is null before.
 */
public class CalvofenToolkit implements Application.ActivityLifecycleCallbacks {

    /**
     * One toolkit per process; initialize replaces it only when it receives another application.
     */
    @Nullable
    private static CalvofenToolkit Instance;

    @NonNull
    private final Application application;
    @NonNull
    private final EventBus eventBus;
    @NonNull
    private final ConferenceToolkitController conferenceToolkit;
    /**
     * Weak, so a finished activity can still be collected; get() returns null once it has been.
     */
    @NonNull
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private boolean overlayEnabled = false;

    private CalvofenToolkit(@NonNull Application application, @NonNull EventBus eventBus) {
        this.application = application;
        this.eventBus = eventBus;
        this.conferenceToolkit = new ConferenceToolkitController(this, eventBus);
        // Activities are followed from here on; one that is already resumed is seen only at its
        // next resume.
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Creates the toolkit once per application; later calls for the same application return the same one.
     */
    @NonNull
    public static synchronized CalvofenToolkit initialize(@NonNull Application application, @NonNull EventBus eventBus) {
        if (null != Instance && Instance.application != application) {
            // another application (each Robolectric test has its own): the old one's activities are not followed
            Instance.application.unregisterActivityLifecycleCallbacks(Instance);
            // The controller leaves the bus and drops its overlay before the old instance is
            // discarded, so it stops reacting to events.
            Instance.conferenceToolkit.detach();
            Instance.conferenceToolkit.setEnabled(false);
            Instance = null;
        }
        // For the same application the existing toolkit is returned, and the eventBus argument is
        // ignored.
        if (null == Instance) Instance = new CalvofenToolkit(application, eventBus);
        return Instance;
    }

    public static CalvofenToolkit instance() {
        return Instance;
    }

    /**
     * Allows or forbids every overlay of the toolkit.
     */
    public void enableOverlay(boolean enable) {
        overlayEnabled = enable;
        // Shows or removes the overlay at once, without waiting for a conference event.
        conferenceToolkit.refresh();
    }

    public boolean isOverlayEnabled() {
        return overlayEnabled;
    }

    @NonNull
    public ConferenceToolkitController getConferenceToolkit() {
        return conferenceToolkit;
    }

    /**
     * Turns the given controller on: it starts following the conference events.
     */
    public void enable(@NonNull ConferenceToolkitController controller) {
        // Also registers it on the bus and shows the overlay straight away if a conference is
        // live.
        controller.setEnabled(true);
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @NonNull
    public Application getApplication() {
        return application;
    }

    @NonNull
    public EventBus getEventBus() {
        return eventBus;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = new WeakReference<>(activity);
        // Each resumed activity gets the overlay; refresh takes it off the previous one.
        conferenceToolkit.refresh();
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // A pause of any other activity is ignored, so it cannot remove the overlay from the
        // tracked one.
        if (activity == currentActivity.get()) {
            // detach keeps the overlay's state, so the next resumed activity shows it the same
            // way.
            conferenceToolkit.detach();
            currentActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
