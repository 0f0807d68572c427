package com.calvofen.sdk.push.center.management;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;

@AnnotationModel(service = AnnotationServiceType.NotificationService,
        description = "Learn how to use our Android WebRTC SDK and easily add Screen Sharing, HD Video, & Crystal Clear Voice Capabilities to your Mobile App.",
        metaTitle = "")
@SuppressWarnings("NullableProblems")
public class VersionFilter {
    /**
     * No restrictions filtering
     *
     * @see VersionFilter
     */
    public final static String ALL = null;

    /**
     * The company that make the smartphone that must be compatible
     *
     * @see VersionFilter
     */
    public @Nullable String manufacturer;

    /**
     * Minimum API Version
     *
     * @see VersionFilter
     */
    public int minimumAPIVersion;

    /**
     * Creates a filter according to a phone manufacturer and a mimimum API version.
     *
     * @param manufacturer      is the manufacturer you wish to filter, use our constant {@link #ALL} to filter all manufacturers, or {@code null}
     * @param minimumAPIVersion is the minimum supported API version
     */
    public VersionFilter(final @Nullable String manufacturer,
                         final int minimumAPIVersion) {
        this.manufacturer = manufacturer;
        this.minimumAPIVersion = minimumAPIVersion;
    }

    /**
     * Internal call, allows to deduce if a push abstract system must be filtered according to this filter and the current attach device.
     *
     * @param deviceManufacturer is the manufacturer of the current device
     * @param deviceAPILevel     is the API level of the current device
     * @return true if the current device must receive the notifications handled by the current push abstract system
     */
    public boolean mustFilter(final @NonNull String deviceManufacturer,
                              final int deviceAPILevel) {
        // The API level check runs first: a device below the minimum fails the filter whatever the
        // manufacturer is.
        if (minimumAPIVersion > deviceAPILevel)
            return false;
        // A null manufacturer, which is also the value of ALL, accepts every manufacturer once the
        // API level passes.
        if (null == manufacturer)
            return true;

        // Comparison ignores case, so "samsung" and "Samsung" match. Example: filter ("xiaomi",
        // 26) on a Xiaomi device at API 28 returns true, at API 24 false.
        return deviceManufacturer.equalsIgnoreCase(manufacturer);
    }
}
