package com.calvofen.uxkit.implementation.overlays;

/**
 * How much the conference overlay shows: the conference line only, or the participants too.
 */
public enum OverlayState {
    /**
     * The controller's default: a new conference's overlay shows the title only.
     */
    MINIMIZED,
    EXPANDED
}
