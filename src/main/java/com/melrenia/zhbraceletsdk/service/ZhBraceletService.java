/*
 * Runs as an Android bound service that turns app calls into device commands. Most setters first
 * save the value in the inherited settingsStore or reminderSettings, then send a command built by
 * CommandFactory through sendCommand. Getters answer from those stores without asking the device.
 * Clients reach the instance through LocalBinder, and listeners are kept in inherited lists with
 * no duplicates.
 */
package com.melrenia.zhbraceletsdk.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.melrenia.zhbraceletsdk.bean.AlarmInfo;
import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;
import com.melrenia.zhbraceletsdk.bean.DrinkInfo;
import com.melrenia.zhbraceletsdk.bean.MedicalInfo;
import com.melrenia.zhbraceletsdk.bean.MeetingInfo;
import com.melrenia.zhbraceletsdk.bean.MesureInfo;
import com.melrenia.zhbraceletsdk.bean.SitInfo;
import com.melrenia.zhbraceletsdk.bean.UserCalibration;
import com.melrenia.zhbraceletsdk.bean.UserInfo;
import com.melrenia.zhbraceletsdk.bean.WeatherInfo;
import com.melrenia.zhbraceletsdk.linstener.ConnectorListener;
import com.melrenia.zhbraceletsdk.linstener.SimplePerformerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @文件名: ZhBraceletService
 */
@SuppressLint("DefaultLocale")
public class ZhBraceletService extends BaseBleService {
    /**
     * One binder is created per service instance and handed to every client that binds.
     */
    private final LocalBinder binder = new LocalBinder();

    public ZhBraceletService(){
    }


    /**
     * Returns the service object itself, so a client can call its methods directly; this works
     * only when the client runs in the same process.
     */
    public class LocalBinder extends Binder {
        public ZhBraceletService getService() {
            return ZhBraceletService.this;
        }
    }

    /**
     * Opens a GATT connection to the wrapped device, with events going to the inherited
     * gattCallback.
     */
    @Override
    public void BindDevice(BleDeviceWrapper bleDeviceWrapper) {
        // A null or empty address ends the call before any connection attempt, and no state
        // changes.
        if (bleDeviceWrapper.getDeviceAddress() == null || bleDeviceWrapper.getDeviceAddress().equals("")){
            return;
        }
        // The device is stored in the inherited field before connecting, so later code sees which
        // device was targeted.
        device = bleDeviceWrapper.getDevice() ;
        // The false argument requests a direct connection rather than Android's background
        // auto-connect.
        device.connectGatt(this, false, gattCallback);
    }


    @Override
    public void UnBindDevice() {
        // The saved binding is cleared first, so it is gone even when there is no gattManager to
        // disconnect.
        settingsStore.setBoundDeviceAddress("");
        if (gattManager != null)
            gattManager.disconnect();
    }


    @Override
    public int getSportTarget() {
        return settingsStore.getSportTarget();
    }

    @Override
    public boolean getUnit() {
        return settingsStore.getUnit();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void tryConnectDevice() {
        connectDevice();
    }

    /**
     * Starts a measurement run. It sets the flag and resets both samplers' counters and the
     * controller state before the open command is sent. This way, samples arriving in reply start
     * from a clean state rather than adding to the last run.
     */
    @Override
    public void openMeasurement() {
        measuring = true;
        HeartRateSampler.sampleCount = 0;
        MotionSampler.sampleCount = 0;
        HeartRateSampler.reset();
        measureController.reset();
        // The command goes out last; sending it before the resets would let early replies mix with
        // the old state.
        sendCommand(CommandFactory.openMeasurement());
    }

    @Override
    public void closeMeasurement() {
        // The flag is cleared before the close command, so samples still in flight after this
        // point see measuring as false.
        measuring = false;
        sendCommand(CommandFactory.closeMeasurement());
    }

    /**
     * Saves height, weight, age and sex to the store, then sends them to the device in one
     * command.
     */
    @Override
    public void setUserInfo(UserInfo userInfo) {
        settingsStore.setUserHeight(userInfo.getUserHeight());
        settingsStore.setUserWeight(userInfo.getUserWeight());
        settingsStore.setUserAge(userInfo.getAge());
        settingsStore.setUserSex(userInfo.getSex());
        // The first argument is the given sex; the other values are read back from the store, so the
        // device gets what was saved.
        sendCommand(CommandFactory.setUserInfo(userInfo.getSex(),settingsStore.getUserAge(),settingsStore.getUserHeight(),settingsStore.getUserWeight()));
    }

    @Override
    public void setUnit(boolean unitType) {
        settingsStore.setUnit(unitType);
        // The boolean becomes 1 for true and 0 for false. The same mapping is used by the
        // time-format, do-not-disturb, language, TaiWan, ZhuanWan and PoHeart setters.
        int unit = unitType ? 1 : 0;
        sendCommand(CommandFactory.setUnit(unit));
    }

    @Override
    public void setTimeFormat(boolean hour) {
        settingsStore.setTimeFormat(hour);
        int timeFormat = hour ? 1 : 0;
        sendCommand(CommandFactory.setTimeFormat(timeFormat));
    }

    @Override
    public void setNotDisturb(boolean isOpen) {
        settingsStore.setNotDisturb(isOpen);
        int Disturb = isOpen ? 1 : 0;
        sendCommand(CommandFactory.setNotDisturb(Disturb));
    }

    /**
     * Clamps the target to 1000..100000 before saving and sending. For example, 500 becomes 1000
     * and 250000 becomes 100000; getSportTarget then returns the clamped value.
     */
    @Override
    public void setSportTarget(int target) {
        if (target < 1000) {
            target = 1000;
        }
        if (target > 100000) {
            target = 100000;
        }
        settingsStore.setSportTarget(target);
        sendCommand(CommandFactory.setSportTarget(target));
    }

    @Override
    public void restore_factory() {
        sendCommand(CommandFactory.restoreFactory());
    }

    @Override
    public void syncTime() {
        sendCommand(CommandFactory.syncTime());
    }

    @Override
    public void findDevice() {
        sendCommand(CommandFactory.findDevice());
    }

    /**
     * Saves the flag and sends it as 1 or 0, like the other toggle setters.
     */
    @Override
    public void setLanguagen(boolean isOpen) {
        settingsStore.setLanguage(isOpen);
        int unit = isOpen ? 1 : 0;
        sendCommand(CommandFactory.setLanguage(unit));
    }

    /**
     * Sends HR, SBP and DBP straight to the device without saving them, so there is no getter for
     * these values.
     */
    @Override
    public void setMeasureInfo(MesureInfo measureHRInfo) {
        sendCommand(CommandFactory.setMeasureInfo(measureHRInfo.getMesureInfoHR(),measureHRInfo.getMesureInfoSBP(),measureHRInfo.getMesureInfoDBP()));
    }

    /**
     * Only sends the request and returns nothing; this method does not build a DeviceInfo.
     */
    @Override
    public void getDeviceInfo() {
        sendCommand(CommandFactory.getDeviceInfo());
    }

    /**
     * Saves the three calibration values one by one. The command is then built from two store
     * getters rather than from the passed object.
     */
    @Override
    public void setUserCalibration(UserCalibration userCalibration) {
        settingsStore.setCalibrationHr(userCalibration.getUserCalibrationHR());
        settingsStore.setCalibrationSbp(userCalibration.getUserCalibrationSBP());
        settingsStore.setCalibrationDbp(userCalibration.getUserCalibrationDBP());
        sendCommand(CommandFactory.setUserCalibration(settingsStore.getCalibrationHeart(),settingsStore.getCalibrationPressure()));
    }

    /**
     * The list goes straight to the command and is not stored here.
     */
    @Override
    public void setWatherInfo(List<WeatherInfo> weatherInfoList) {
        sendCommand(CommandFactory.setWeather(weatherInfoList));
    }

    @Override
    public void setTaiWan(boolean isOpen) {
        settingsStore.setTaiWan(isOpen);
        int taiWan = isOpen ? 1 : 0;
        sendCommand(CommandFactory.setTaiWan(taiWan));
    }

    @Override
    public void setZhuanWan(boolean isOpen) {
        settingsStore.setZhuanWan(isOpen);
        int zhuanWan = isOpen ? 1 : 0;
        sendCommand(CommandFactory.setZhuanWan(zhuanWan));
    }

    @Override
    public void setPoHeart(boolean heart) {
        settingsStore.setPoHeart(heart);
        int poHeart = heart ? 1 : 0;
        sendCommand(CommandFactory.setPoHeart(poHeart));
    }

    /**
     * Unlike the other toggles, this only saves the flag and sends nothing to the device.
     */
    @Override
    public void setPhoto(boolean photo) {
        settingsStore.setPhoto(photo);
    }

    @Override
    public boolean getTaiWan() {
        return settingsStore.getTaiWan();
    }

    @Override
    public boolean getZhuanWan() {
        return settingsStore.getZhuanWan();
    }

    @Override
    public boolean getPoHeart() {
        return settingsStore.getPoHeart();
    }

    @Override
    public boolean getLanguagen() {
        return settingsStore.getLanguage();
    }

    @Override
    public boolean getPhoto() {
        return settingsStore.getPhoto();
    }

    @Override
    public boolean getNotDisturb() {
        return settingsStore.getNotDisturb();
    }

    @Override
    public boolean getTimeFormat() {
        return settingsStore.getTimeFormat();
    }

    /**
     * Copies the sit-reminder fields into reminderSettings, then builds the command by reading
     * them back. The device and getSitInfo therefore always see the same stored values. The drink,
     * medical and meeting setters follow the same pattern.
     */
    @Override
    public void setSitInfo(SitInfo sitInfo) {
        reminderSettings.setSitStartHour(sitInfo.getSitStartHour());
        reminderSettings.setSitStartMin(sitInfo.getSitStartMin());
        reminderSettings.setSitEndHour(sitInfo.getSitEndHour());
        reminderSettings.setSitEndMin(sitInfo.getSitEndMin());
        reminderSettings.setSitPeriod(sitInfo.getSitPeriod());
        reminderSettings.setSitEnable(sitInfo.getSitEnable());
        sendCommand(CommandFactory.setSitReminder(reminderSettings.getSitStartHour(), reminderSettings.getSitStartMin(),
                reminderSettings.getSitEndHour(), reminderSettings.getSitEndMin(), reminderSettings.getSitPeriod(), reminderSettings.getSitEnable()));

    }

    @Override
    public void setDrinkInfo(DrinkInfo drinkInfo) {
        reminderSettings.setDrinkStartHour(drinkInfo.getDrinkStartHour());
        reminderSettings.setDrinkStartMin(drinkInfo.getDrinkStartMin());
        reminderSettings.setDrinkEndHour(drinkInfo.getDrinkEndHour());
        reminderSettings.setDrinkEndMin(drinkInfo.getDrinkEndMin());
        reminderSettings.setDrinkPeriod(drinkInfo.getDrinkPeriod());
        reminderSettings.setDrinkEnable(drinkInfo.getDrinkEnable());
        sendCommand(CommandFactory.setDrinkReminder(reminderSettings.getDrinkStartHour(), reminderSettings.getDrinkStartMin(),
                reminderSettings.getDrinkEndHour(), reminderSettings.getDrinkEndMin(), reminderSettings.getDrinkPeriod(), reminderSettings.getDrinkEnable()));
    }

    @Override
    public void setMedicalInfo(MedicalInfo medicalInfo) {
        reminderSettings.setMedicalStartHour(medicalInfo.getMedicalStartHour());
        reminderSettings.setMedicalStartMin(medicalInfo.getMedicalStartMin());
        reminderSettings.setMedicalEndHour(medicalInfo.getMedicalEndHour());
        reminderSettings.setMedicalEndMin(medicalInfo.getMedicalEndMin());
        reminderSettings.setMedicalPeriod(medicalInfo.getMedicalPeriod());
        reminderSettings.setMedicalEnable(medicalInfo.getMedicalEnable());
        sendCommand(CommandFactory.setMedicalReminder(reminderSettings.getMedicalStartHour(), reminderSettings.getMedicalStartMin(),
                reminderSettings.getMedicalEndHour(), reminderSettings.getMedicalEndMin(), reminderSettings.getMedicalPeriod(), reminderSettings.getMedicalEnable()));
    }

    @Override
    public void setMeetingInfo(MeetingInfo meetingInfo) {
        reminderSettings.setMeetingYear(meetingInfo.getMeetingYear());
        reminderSettings.setMeetingMonth(meetingInfo.getMeetingMonth());
        reminderSettings.setMeetingDay(meetingInfo.getMeetingDay());
        reminderSettings.setMeetingHour(meetingInfo.getMeetingHour());
        reminderSettings.setMeetingMin(meetingInfo.getMeetingMin());
        reminderSettings.setMeetingEnable(meetingInfo.getMeetingEnable());

        sendCommand(CommandFactory.setMeetingReminder(reminderSettings.getMeetingYear(), reminderSettings.getMeetingMonth(),
                reminderSettings.getMeetingDay(), reminderSettings.getMeetingHour(), reminderSettings.getMeetingMin(), reminderSettings.getMeetingEnable()));
    }

    /**
     * Builds a new SitInfo from stored values on every call, so changing the returned object does
     * not touch the stored settings.
     */
    @Override
    public SitInfo getSitInfo() {
        return new SitInfo(reminderSettings.getSitStartHour(), reminderSettings.getSitStartMin(), reminderSettings.getSitEndHour(), reminderSettings.getSitEndMin(),
                reminderSettings.getSitPeriod(), reminderSettings.getSitEnable());
    }

    @Override
    public DrinkInfo getDrinkInfo() {
        return new DrinkInfo(reminderSettings.getDrinkStartHour(), reminderSettings.getDrinkStartMin(), reminderSettings.getDrinkEndHour(), reminderSettings.getDrinkEndMin(),
                reminderSettings.getDrinkPeriod(), reminderSettings.getDrinkEnable());
    }

    @Override
    public MedicalInfo getMedicalInfo() {
        return new MedicalInfo(reminderSettings.getMedicalStartHour(), reminderSettings.getMedicalStartMin(), reminderSettings.getMedicalEndHour(),
                reminderSettings.getMedicalEndMin(), reminderSettings.getMedicalPeriod(), reminderSettings.getMedicalEnable());
    }

    @Override
    public MeetingInfo getMeetingInfo() {
        return new MeetingInfo(reminderSettings.getMeetingYear(), reminderSettings.getMeetingMonth(), reminderSettings.getMeetingDay(),
                reminderSettings.getMeetingHour(), reminderSettings.getMeetingMin(), reminderSettings.getMeetingEnable());
    }

    /**
     * Saved locally only; no command is sent.
     */
    @Override
    public void setWearType(Boolean isCheck) {
        settingsStore.setWearType(isCheck);
    }

    @Override
    public  boolean getWearType() {
        return settingsStore.getWearType();
    }

    /**
     * Checks before adding, so registering the same listener twice keeps one entry and it gets
     * each event once.
     */
    @Override
    public void addConnectorListener(ConnectorListener connectorListener) {
        if (!connectorListeners.contains(connectorListener)) {
            connectorListeners.add(connectorListener);
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    @Override
    public void removeConnectorListener(ConnectorListener connectorListener) {
        if (connectorListeners.contains(connectorListener)) {
            connectorListeners.remove(connectorListener);
        }
    }

    /**
     * Takes only SimplePerformerListener, so receivers must extend that class; duplicates are
     * skipped the same way as connector listeners.
     */
    @Override
    public void addSimplePerformerListenerLis(SimplePerformerListener performerListener) {
        if (!simplePerformerListeners.contains(performerListener)) {
            simplePerformerListeners.add(performerListener);
        }
    }

    @Override
    public void removeSimplePerformerListenerLis(SimplePerformerListener performerListener) {
        if (simplePerformerListeners.contains(performerListener)) {
            simplePerformerListeners.remove(performerListener);
        }
    }

    /**
     * Returns the inherited connected flag as it is right now, without checking the link.
     */
    @Override
    public boolean getBleConnectState(){
        return connected;
    }

    /**
     * Saves the list as serialized text, then sends it to the device. getAlarmData later rebuilds
     * the list by parsing that text.
     */
    @Override
    public void saveAlarmData(ArrayList<AlarmInfo> alarmList) {
        settingsStore.setAlarmData(AlarmUtil.serializeAlarms(alarmList));
        sendCommand(CommandFactory.setAlarms(alarmList));
    }

    /**
     * Parses the stored text on each call, so each call returns a new list.
     */
    @Override
    public ArrayList<AlarmInfo> getAlarmData() {
        return AlarmUtil.parseAlarms(settingsStore.getAlarmData());
    }

    /**
     * Only returns AlarmUtil's result; nothing is saved or sent. Call saveAlarmData afterwards to
     * keep the change and push it to the device. The same applies to update and add.
     */
    @Override
    public ArrayList<AlarmInfo> deleteAlarmData(ArrayList<AlarmInfo> alarmList, int position) {
        return AlarmUtil.deleteAlarm(alarmList, position);
    }

    @Override
    public ArrayList<AlarmInfo> updateAlarmData(ArrayList<AlarmInfo> alarmList,
                                                AlarmInfo alarmInfo, int position) {
        return AlarmUtil.updateAlarm(alarmList, alarmInfo, position);
    }

    /**
     * Converts one check byte into a boolean array through AlarmUtil; getCheckInt does the
     * reverse.
     */
    @Override
    public boolean[] getCheckBoolean(byte check) {
        return AlarmUtil.toCheckBooleans(check);
    }

    @Override
    public int getCheckInt(boolean[] checks) {
        return AlarmUtil.toCheckInt(checks);
    }

    @Override
    public ArrayList<AlarmInfo> addAlarmData(ArrayList<AlarmInfo> alarmList, AlarmInfo alarmInfo) {
        return AlarmUtil.addAlarm(alarmList, alarmInfo);
    }
}
