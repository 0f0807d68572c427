/*
 * Holds a band's settings as nullable values, with a getter and setter pair for each, and renders
 * all of them as text through toString. The settings are wrist-lift screen wake, hourly heart-rate
 * checks, do-not-disturb, call vibration, notification vibration targets, time format, unit system
 * and firmware download mode. Nothing here validates a value or ties one setting to another. A
 * caller therefore reads back exactly what was last set, or null.
 */
package com.telveno.coco.vo;

import java.util.Arrays;

/**
 * Every field is a wrapper type or an array, so an unset setting stays null instead of defaulting
 * to false or 0. Unboxing a null Boolean or Integer without a check throws NullPointerException.
 */
public class DeviceSettingsVo {
    private Boolean LiftWristTurnOnBandScreen; //开启抬手亮屏 bool
    private Boolean HourlyHrMonitor; //开启整点心率监测 bool
    private Boolean DoNotDisturb; //开启勿扰模式 bool
    private Boolean BandVibrateOnPhoneCall; //开启来电震动 bool
    private String[] BandVibrateOnNotification; //开启通知震动 string[]
    /**
     * This is a plain Integer. Nothing here limits it to the two clock formats, so any number is
     * accepted.
     */
    private Integer TimeFormat; //12小时制或者24小时制
    private String Unit; //单位制
    private String FirmwareUpdate; //自动下载固件

    public DeviceSettingsVo() {
    }

    public Boolean getLiftWristTurnOnBandScreen() {
        return LiftWristTurnOnBandScreen;
    }

    public void setLiftWristTurnOnBandScreen(Boolean value) {
        LiftWristTurnOnBandScreen = value;
    }

    public Boolean getHourlyHrMonitor() {
        return HourlyHrMonitor;
    }

    public void setHourlyHrMonitor(Boolean value) {
        HourlyHrMonitor = value;
    }

    public Boolean getDoNotDisturb() {
        return DoNotDisturb;
    }

    public void setDoNotDisturb(Boolean value) {
        DoNotDisturb = value;
    }

    public Boolean getBandVibrateOnPhoneCall() {
        return BandVibrateOnPhoneCall;
    }

    public void setBandVibrateOnPhoneCall(Boolean value) {
        BandVibrateOnPhoneCall = value;
    }

    /**
     * The array is returned and stored by reference, so changing its elements outside this object
     * changes the stored settings too.
     */
    public String[] getBandVibrateOnNotification() {
        return BandVibrateOnNotification;
    }

    public void setBandVibrateOnNotification(String[] value) {
        BandVibrateOnNotification = value;
    }

    public Integer getTimeFormat() {
        return TimeFormat;
    }

    public void setTimeFormat(Integer value) {
        TimeFormat = value;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String value) {
        Unit = value;
    }

    public String getFirmwareUpdate() {
        return FirmwareUpdate;
    }

    public void setFirmwareUpdate(String value) {
        FirmwareUpdate = value;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the notification list's contents, for example [a, b], or null
        // when unset, rather than the array's identity. Unit and FirmwareUpdate are wrapped in
        // single quotes, so a null one prints as 'null'.
        return "DeviceSettingsVo{" +
                "LiftWristTurnOnBandScreen=" + LiftWristTurnOnBandScreen +
                ", HourlyHrMonitor=" + HourlyHrMonitor +
                ", DoNotDisturb=" + DoNotDisturb +
                ", BandVibrateOnPhoneCall=" + BandVibrateOnPhoneCall +
                ", BandVibrateOnNotification=" + Arrays.toString(BandVibrateOnNotification) +
                ", TimeFormat=" + TimeFormat +
                ", Unit='" + Unit + '\'' +
                ", FirmwareUpdate='" + FirmwareUpdate + '\'' +
                '}';
    }
}
