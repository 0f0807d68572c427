package com.calvofen.uxkit.controllers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.sdk.ConferenceStatusUpdatedEvent;
import com.calvofen.sdk.json.ParticipantAdded;
import com.calvofen.sdk.json.ParticipantUpdated;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.conference.information.ConferenceStatus;
import com.calvofen.uxkit.implementation.overlays.ConferenceOverlayView;
import com.calvofen.uxkit.implementation.overlays.OverlayState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The conference part of the toolkit: once enabled, it follows the conference events and keeps the
 * call overlay on the current activity while a conference is live (and the toolkit's overlays are
 * allowed). Each conference's overlay starts in the default overlay state.
 */
public class ConferenceToolkitController {

    @NonNull
    private final CalvofenToolkit toolkit;
    @NonNull
    private final EventBus eventBus;
    /**
     * Bound to the main looper because refresh touches views.
     */
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Off until enabled: no bus subscription and no overlay.
     */
    private boolean enabled = false;
    private boolean screenShareEnabled = true;
    @NonNull
    private OverlayState defaultOverlayState = OverlayState.MINIMIZED;

    @Nullable
    private ConferenceStatus status;
    // The state the user left the overlay in, kept from one activity to the next; null between
    // conferences.
    @Nullable
    private OverlayState overlayState;
    @Nullable
    private ConferenceOverlayView overlay;

    ConferenceToolkitController(@NonNull CalvofenToolkit toolkit, @NonNull EventBus eventBus) {
        this.toolkit = toolkit;
        this.eventBus = eventBus;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // The isRegistered checks make repeated calls harmless; EventBus throws when a subscriber
        // registers twice.
        if (enabled && !eventBus.isRegistered(this)) {
            eventBus.register(this);
        } else if (!enabled && eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        // Disabling removes the overlay and, through refresh, forgets its state.
        refresh();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Whether the overlay may offer to share the screen.
     */
    public void setScreenShareEnabled(boolean enabled) {
        screenShareEnabled = enabled;
    }

    public boolean isScreenShareEnabled() {
        return screenShareEnabled;
    }

    /**
     * The state the overlay of a new conference opens in.
     */
    public void setDefaultOverlayState(@NonNull OverlayState state) {
        // An overlay already shown keeps its state; this value applies only while overlayState is
        // null, that is, to the next conference.
        defaultOverlayState = state;
    }

    @NonNull
    public OverlayState getDefaultOverlayState() {
        return defaultOverlayState;
    }

    /**
     * The overlay shown now, null when none is.
     */
    @Nullable
    public ConferenceOverlayView getOverlay() {
        return overlay;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull ConferenceStatusUpdatedEvent event) {
        // Kept for the title, which always shows the last status received.
        status = event.state;
        refreshLater();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull ParticipantAdded event) {
        refreshLater();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull ParticipantUpdated event) {
        refreshLater();
    }

    /**
     * The SDK updates its conference on the same events: the overlay reads it once they are handled.
     */
    private void refreshLater() {
        handler.post(this::refresh);
    }

    /**
     * Shows, updates or removes the overlay after the conference, the toolkit's settings or the
     * current activity changed.
     */
    void refresh() {
        // conference() is only called once the SDK exists; until then the toolkit acts as if no
        // conference is live.
        ConferenceService conferenceService = null != CalvofenSDK.instance() ? CalvofenSDK.conference() : null;
        boolean live = enabled && toolkit.isOverlayEnabled() && null != conferenceService && conferenceService.isLive();
        if (!live) {
            detach();
            // Clearing the state here makes the next conference open in the default state.
            overlayState = null;
            return;
        }

        Activity activity = toolkit.getCurrentActivity();
        // With no resumed activity nothing is shown until onActivityResumed calls refresh again.
        if (null == activity) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (null == content) return;

        // A view belongs to the context it was built with, so every activity gets a new overlay;
        // the user's state carries over through overlayState.
        if (null == overlay || overlay.getContext() != activity) {
            detach();
            overlay = new ConferenceOverlayView(activity, null != overlayState ? overlayState : defaultOverlayState);
            content.addView(overlay, overlay.cornerLayoutParams());
        }

        Conference conference = conferenceService.getConference();
        // The alias, else the id, or null when there is no conference.
        String name = null == conference ? null : null != conference.getAlias() ? conference.getAlias() : conference.getId();
        // A copy, so the overlay iterates a snapshot of the participants.
        overlay.update(name, status, new ArrayList<>(conferenceService.getParticipants()));
    }

    /**
     * Removes the overlay from its activity, keeping its state for the next one.
     */
    void detach() {
        if (null == overlay) return;
        // The state is saved before removal so the next overlay opens the same way.
        overlayState = overlay.getOverlayState();
        // Removed only while still attached to a parent.
        if (overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }
}
