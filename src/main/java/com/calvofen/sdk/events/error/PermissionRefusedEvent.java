/*
 * An ErrorEvent that names the refused permission twice: as the enum kept for getPermission, and
 * as the constant's name in the message.
 */
package com.calvofen.sdk.events.error;

import android.support.annotation.NonNull;

import com.calvofen.sdk.events.ErrorEvent;
import com.calvofen.sdk.utils.FromSDK;

/**
 * Posted when a device permission the SDK needs was not granted.
 */
@FromSDK
public class PermissionRefusedEvent extends ErrorEvent {

    public enum Permission {
        CAMERA,
        MICROPHONE
    }

    @NonNull
    private final Permission permission;

    /**
     * For example, a refused microphone gives the message MICROPHONE, which is the name() of the
     * constant.
     */
    public PermissionRefusedEvent(@NonNull Permission permission) {
        super(permission.name());
        this.permission = permission;
    }

    @NonNull
    public Permission getPermission() {
        return permission;
    }
}
