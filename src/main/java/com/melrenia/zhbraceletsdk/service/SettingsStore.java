package com.melrenia.zhbraceletsdk.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @文件名: SettingsStore
 * @功能描述: 手环设置（跨次运行保存）
 */
public class SettingsStore {
    /**
     * Every value lives in one SharedPreferences file, so what the service last saved is what
     * the getters return after a restart. ZhBraceletUtils reads the bound address from the same
     * file.
     */
    static final String PREFS_NAME = "zhbracelet_settings";
    /**
     * Package-visible so other classes in the package read the same key; renaming it makes an
     * already bound address read as "".
     */
    static final String KEY_BOUND_DEVICE_ADDRESS = "bound_device_address";

    private final SharedPreferences preferences;

    public SettingsStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "" when no band is bound.
     */
    public String getBoundDeviceAddress() {
        // Callers check for "" rather than null, since the default is "".
        return preferences.getString(KEY_BOUND_DEVICE_ADDRESS, "");
    }

    public void setBoundDeviceAddress(String address) {
        putString(KEY_BOUND_DEVICE_ADDRESS, address);
    }

    /**
     * 10000 steps until a target is set.
     */
    public int getSportTarget() {
        // The default equals the target used when none is stored.
        return preferences.getInt("sport_target", 10000);
    }

    public void setSportTarget(int target) {
        putInt("sport_target", target);
    }

    /**
     * true is imperial, false metric.
     */
    public boolean getUnit() {
        return preferences.getBoolean("unit", false);
    }

    public void setUnit(boolean unit) {
        putBoolean("unit", unit);
    }

    /**
     * true is 24-hour time, false 12-hour.
     */
    public boolean getTimeFormat() {
        // The only setting here that defaults to true.
        return preferences.getBoolean("time_format", true);
    }

    public void setTimeFormat(boolean timeFormat) {
        putBoolean("time_format", timeFormat);
    }

    public boolean getNotDisturb() {
        return preferences.getBoolean("not_disturb", false);
    }

    public void setNotDisturb(boolean notDisturb) {
        putBoolean("not_disturb", notDisturb);
    }

    public boolean getLanguage() {
        return preferences.getBoolean("language", false);
    }

    public void setLanguage(boolean language) {
        putBoolean("language", language);
    }

    public int getUserHeight() {
        return preferences.getInt("user_height", 170);
    }

    public void setUserHeight(int height) {
        putInt("user_height", height);
    }

    public int getUserWeight() {
        return preferences.getInt("user_weight", 60);
    }

    public void setUserWeight(int weight) {
        putInt("user_weight", weight);
    }

    public int getUserAge() {
        return preferences.getInt("user_age", 30);
    }

    public void setUserAge(int age) {
        putInt("user_age", age);
    }

    public void setUserSex(int sex) {
        putInt("user_sex", sex);
    }

    public void setCalibrationHr(int hr) {
        putInt("calibration_hr", hr);
    }

    public void setCalibrationSbp(int sbp) {
        putInt("calibration_sbp", sbp);
    }

    public void setCalibrationDbp(int dbp) {
        putInt("calibration_dbp", dbp);
    }

    /**
     * 0 until a calibration is saved, for the heart rate and both pressures alike.
     */
    public int getCalibrationHeart() {
        return preferences.getInt("calibration_hr", 0);
    }

    /**
     * Systolic first, then diastolic.
     */
    public int[] getCalibrationPressure() {
        // A new array on each call, filled in the order setUserCalibration reads it.
        return new int[]{preferences.getInt("calibration_sbp", 0), preferences.getInt("calibration_dbp", 0)};
    }

    /**
     * Wrist raise lights the screen.
     */
    public boolean getTaiWan() {
        return preferences.getBoolean("tai_wan", false);
    }

    public void setTaiWan(boolean taiWan) {
        putBoolean("tai_wan", taiWan);
    }

    /**
     * Wrist turn switches the screen.
     */
    public boolean getZhuanWan() {
        return preferences.getBoolean("zhuan_wan", false);
    }

    public void setZhuanWan(boolean zhuanWan) {
        putBoolean("zhuan_wan", zhuanWan);
    }

    /**
     * Hourly heart rate monitoring.
     */
    public boolean getPoHeart() {
        return preferences.getBoolean("po_heart", false);
    }

    public void setPoHeart(boolean poHeart) {
        putBoolean("po_heart", poHeart);
    }

    public boolean getPhoto() {
        return preferences.getBoolean("photo", false);
    }

    public void setPhoto(boolean photo) {
        putBoolean("photo", photo);
    }

    /**
     * null is stored as false.
     */
    public boolean getWearType() {
        return preferences.getBoolean("wear_type", false);
    }

    public void setWearType(Boolean wearType) {
        // The null check avoids unboxing a null Boolean, which would throw NullPointerException.
        putBoolean("wear_type", wearType != null && wearType);
    }

    /**
     * The alarm list as written by AlarmUtil.serializeAlarms; "" when none was saved.
     */
    public String getAlarmData() {
        // The string is stored as is; its format is set by AlarmUtil.serializeAlarms.
        return preferences.getString("alarm_data", "");
    }

    public void setAlarmData(String alarmData) {
        putString("alarm_data", alarmData);
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * All three writers use apply(), so values reach memory at once and disk later.
     */
    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
