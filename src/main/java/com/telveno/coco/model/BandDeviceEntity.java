/*
 * Plain data holder for one band device's settings and status: the owning UserId, four on/off
 * settings, DeviceName, a Status string, BatteryPct as a double, DeviceId, and a list of strings
 * for BandVibrateOnNotification. It has only accessors and a toString, with no defaults or checks.
 * Strings and the list stay null and primitives stay zero or false until set.
 */
package com.telveno.coco.model;

import java.util.List;

public class BandDeviceEntity {
    private String UserId;
    /**
     * The four settings are primitive booleans, so each is false on a new instance and none can
     * hold an unset state distinct from false.
     */
    private boolean LiftWristTurnOnBandScreen;
    private boolean HourlyHrMonitor;
    private boolean DoNotDisturb;
    private boolean BandVibrateOnPhoneCall;
    private String DeviceName;
    /**
     * A free-form string; no check here limits which values it may take.
     */
    private String Status;
    /**
     * A double with no range check, so any value passed to setBatteryPct is kept unchanged.
     */
    private double BatteryPct;
    private String DeviceId;
    /**
     * The setter stores the caller's list reference without copying it, so changes the caller
     * makes afterwards show through the getter.
     */
    private List<String> BandVibrateOnNotification;

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public boolean isLiftWristTurnOnBandScreen() {
        return LiftWristTurnOnBandScreen;
    }

    public void setLiftWristTurnOnBandScreen(boolean LiftWristTurnOnBandScreen) {
        this.LiftWristTurnOnBandScreen = LiftWristTurnOnBandScreen;
    }

    public boolean isHourlyHrMonitor() {
        return HourlyHrMonitor;
    }

    public void setHourlyHrMonitor(boolean HourlyHrMonitor) {
        this.HourlyHrMonitor = HourlyHrMonitor;
    }

    public boolean isDoNotDisturb() {
        return DoNotDisturb;
    }

    public void setDoNotDisturb(boolean DoNotDisturb) {
        this.DoNotDisturb = DoNotDisturb;
    }

    public boolean isBandVibrateOnPhoneCall() {
        return BandVibrateOnPhoneCall;
    }

    public void setBandVibrateOnPhoneCall(boolean BandVibrateOnPhoneCall) {
        this.BandVibrateOnPhoneCall = BandVibrateOnPhoneCall;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String DeviceName) {
        this.DeviceName = DeviceName;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public double getBatteryPct() {
        return BatteryPct;
    }

    public void setBatteryPct(double BatteryPct) {
        this.BatteryPct = BatteryPct;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String DeviceId) {
        this.DeviceId = DeviceId;
    }

    public List<String> getBandVibrateOnNotification() {
        return BandVibrateOnNotification;
    }

    public void setBandVibrateOnNotification(List<String> bandVibrateOnNotification) {
        BandVibrateOnNotification = bandVibrateOnNotification;
    }

    @Override
    public String toString() {
        // Lists every field; a null string or list prints as "null", and the list prints through
        // its own toString.
        return "BandDeviceEntity{" +
                "UserId='" + UserId + '\'' +
                ", LiftWristTurnOnBandScreen=" + LiftWristTurnOnBandScreen +
                ", HourlyHrMonitor=" + HourlyHrMonitor +
                ", DoNotDisturb=" + DoNotDisturb +
                ", BandVibrateOnPhoneCall=" + BandVibrateOnPhoneCall +
                ", DeviceName='" + DeviceName + '\'' +
                ", Status='" + Status + '\'' +
                ", BatteryPct=" + BatteryPct +
                ", DeviceId='" + DeviceId + '\'' +
                ", BandVibrateOnNotification=" + BandVibrateOnNotification +
                '}';
    }
}
