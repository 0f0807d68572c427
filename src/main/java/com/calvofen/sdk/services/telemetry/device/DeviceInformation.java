package com.calvofen.sdk.services.telemetry.device;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.sdk.services.telemetry.SdkEnvironment;
import com.calvofen.sdk.services.telemetry.network.CarrierInfo;
import com.calvofen.sdk.services.telemetry.network.NetworkStats;
import com.calvofen.sdk.services.telemetry.network.wifi.Wifi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the telemetry tells about the device: its hardware, the versions of the SDK parts, the
 * audio devices seen and the network.
 */
public class DeviceInformation {
    @NonNull
    public HardwareInfo hardware;

    /**
     * True when the information is collected by the SDK itself.
     */
    public boolean sdk;

    /**
     * Keys are the SdkEnvironment constant names, such as SDK or UXKIT, and values are the version
     * strings.
     */
    @NonNull
    public Map<String, String> versions = new HashMap<>();

    /**
     * Kind and id of each audio device, as "TYPE:id".
     */
    @NonNull
    public List<String> audioDevices = new ArrayList<>();

    @NonNull
    public NetworkStats network;

    public DeviceInformation(@NonNull HardwareInfo hardware,
                             boolean sdk,
                             @NonNull Map<SdkEnvironment, String> environment,
                             @Nullable List<MediaDevice> audioDevices,
                             @Nullable List<CarrierInfo> carriers,
                             @Nullable Wifi wifi) {
        this.hardware = hardware;
        this.sdk = sdk;
        // The version strings are copied under string keys; the environment map itself is not
        // kept.
        for (Map.Entry<SdkEnvironment, String> entry : environment.entrySet()) {
            versions.put(entry.getKey().name(), entry.getValue());
        }
        // A null list leaves audioDevices empty rather than null.
        if (null != audioDevices) {
            for (MediaDevice device : audioDevices) {
                // Each entry is the string form of the device type and the id, joined by a colon.
                this.audioDevices.add(device.deviceType() + ":" + device.id());
            }
        }
        // Carriers and wifi may be null and are passed on to NetworkStats as given.
        this.network = new NetworkStats(carriers, wifi);
    }
}
