/*
 * Holds one snapshot of a device's battery level, type, version number, version name and
 * weather-support flag as plain fields with getters and setters. The no-argument constructor
 * leaves every field at its Java default (0, null, false), and the full constructor fills all
 * five.
 */
package com.melrenia.zhbraceletsdk.bean;

/**
 * @文件名: DeviceInfo
 */
public class DeviceInfo {
    private int DeviceBattery;
    private int DeviceType;
    private int DeviceVersionNumber;
    private String DeviceVersionName;
    private boolean IsSupportWeather;

    public DeviceInfo() {
    }

    /**
     * Assigns through the setters rather than the fields directly, so any check later added to a
     * setter also applies to objects built here.
     */
    public DeviceInfo(int deviceBattery, int deviceType, int deviceVersionNumber, String deviceVersionName, boolean isSupportWeather) {
        setDeviceBattery(deviceBattery);
        setDeviceType(deviceType);
        setDeviceVersionNumber(deviceVersionNumber);
        setDeviceVersionName(deviceVersionName);
        setSupportWeather(isSupportWeather);
    }

    public int getDeviceBattery() {
        return DeviceBattery;
    }

    public int getDeviceType() {
        return DeviceType;
    }

    public String getDeviceVersionName() {
        return DeviceVersionName;
    }

    public int getDeviceVersionNumber() {
        return DeviceVersionNumber;
    }

    /**
     * The getter keeps the is-prefix, but the matching setter is setSupportWeather, not
     * setIsSupportWeather.
     */
    public boolean isSupportWeather(){
        return IsSupportWeather;
    }

    public void setDeviceBattery(int deviceBattery) {
        DeviceBattery = deviceBattery;
    }

    public void setDeviceType(int deviceType) {
        DeviceType = deviceType;
    }

    public void setDeviceVersionName(String deviceVersionName) {
        DeviceVersionName = deviceVersionName;
    }

    public void setDeviceVersionNumber(int deviceVersionNumber) {
        DeviceVersionNumber = deviceVersionNumber;
    }

    public void setSupportWeather(boolean supportWeather) {
        IsSupportWeather = supportWeather;
    }
}
