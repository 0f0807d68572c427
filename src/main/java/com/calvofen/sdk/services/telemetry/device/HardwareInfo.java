/*
 * Reads the device at construction: build constants, the processor count, and the total memory
 * from ActivityManager. The fields are public and mutable.
 */
package com.calvofen.sdk.services.telemetry.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The phone the SDK runs on: maker, model, system and memory.
 */
public class HardwareInfo {
    @Nullable
    public String manufacturer;

    @Nullable
    public String model;

    @Nullable
    public String device;

    public int sdkVersion;

    @Nullable
    public String osVersion;

    @Nullable
    public String[] abis;

    public int cores;

    /**
     * Total memory in bytes, 0 when unknown.
     */
    public long totalMemory;

    public HardwareInfo(@NonNull Context context) {
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        device = Build.DEVICE;
        sdkVersion = Build.VERSION.SDK_INT;
        osVersion = Build.VERSION.RELEASE;
        // Every ABI the device supports, in order of preference.
        abis = Build.SUPPORTED_ABIS;
        // Counts the processors available to the VM at this moment, which can be fewer than the
        // physical cores.
        cores = Runtime.getRuntime().availableProcessors();

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the system service, totalMemory keeps its default of 0.
        if (null != manager) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(memoryInfo);
            totalMemory = memoryInfo.totalMem;
        }
    }
}
