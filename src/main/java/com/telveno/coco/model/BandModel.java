/*
 * Describes one band device on top of BaseModel, with DeviceName, DeviceAddress, battery, type,
 * version number and name, and a device int plus a deviceState string. Constants give integer
 * codes BT0, BT1, FITBIT and WIFI, the state strings INTEGRATED, CONNECTED and DISCONNECTED, and
 * three Fitbit name strings. The constructor seeds the inherited id from the clock. make() builds
 * a blank placeholder marked with -1, and isCorrect accepts any positive id.
 */
package com.telveno.coco.model;

import com.telveno.library.base.BaseModel;

public class BandModel extends BaseModel {
    public static final int BT0 = 0;
    public static final int BT1 = 1;
    public static final int FITBIT = 2;
    public static final int WIFI = 3;
    public static final String INTEGRATED = "INTEGRATED";
    public static final String CONNECTED = "CONNECTED";
    public static final String DISCONNECTED = "DISCONNECTED";
    public static final String NAME_DEVICE_FITBIT_VERSA2 = "Versa 2";
    public static final String NAME_DEVICE_FITBIT_IONIC = "Ionic";
    public static final String NAME_DEVICE_FITBIT = "Fitbit";
    private static final long serialVersionUID = 1L;

    private String DeviceName;
    private String DeviceAddress;
    /**
     * Starts at 0 and is never bounded, so any int passed to setDeviceBattery is kept.
     */
    private int DeviceBattery = 0;
    private int DeviceType;

    private int DeviceVersionNumber;
    private String DeviceVersionName;

    /**
     * The plain constructor leaves device at 0 and deviceState null; make() sets them to -1 and an
     * empty string instead.
     */
    private int device = 0;
    private String deviceState ;

    public BandModel() {
        super();
        // The id comes from System.currentTimeMillis(), so a newly built instance already passes
        // isCorrect; two instances created in the same millisecond get the same id.
        id = System.currentTimeMillis();
    }

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public String getDeviceState() {
        // Returns an empty string in place of null, so callers can compare or display the result
        // without a null check.
        return deviceState==null?"":deviceState;
    }

    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
    }

    public String getDeviceName() {
        return DeviceName==null?"":DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public String getDeviceAddress() {
        // Unlike the name and state getters, this returns the stored value as is, which may be
        // null.
        return DeviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        DeviceAddress = deviceAddress;
    }

    public int getDeviceBattery() {
        return DeviceBattery;
    }

    public void setDeviceBattery(int deviceBattery) {
        DeviceBattery = deviceBattery;
    }

    public int getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(int deviceType) {
        DeviceType = deviceType;
    }

    public int getDeviceVersionNumber() {
        return DeviceVersionNumber;
    }

    public void setDeviceVersionNumber(int deviceVersionNumber) {
        DeviceVersionNumber = deviceVersionNumber;
    }

    public String getDeviceVersionName() {
        return DeviceVersionName;
    }

    public void setDeviceVersionName(String deviceVersionName) {
        DeviceVersionName = deviceVersionName;
    }

    /**
     * Placeholder instance: DeviceType and device are -1, strings are empty and numbers are 0,
     * while id still holds the constructor's timestamp.
     */
    public static final BandModel make() {
        BandModel addModel = new BandModel();
        addModel.DeviceType = -1;
        addModel.DeviceName = "";
        addModel.DeviceAddress = "";
        addModel.DeviceBattery = 0;
        addModel.DeviceVersionNumber = 0;
        addModel.DeviceVersionName = "";
        addModel.device =-1;
        addModel.deviceState ="";
        return addModel;
    }


    @Override
    protected boolean isCorrect() {
        return id > 0;
    }

    @Override
    public String toString() {
        return "BandModel{" +
                "DeviceName='" + DeviceName + '\'' +
                ", DeviceAddress='" + DeviceAddress + '\'' +
                ", DeviceBattery=" + DeviceBattery +
                ", DeviceType=" + DeviceType +
                ", DeviceVersionNumber=" + DeviceVersionNumber +
                ", DeviceVersionName='" + DeviceVersionName + '\'' +
                ", device=" + device +
                ", deviceState='" + deviceState + '\'' +
                '}';
    }
}
