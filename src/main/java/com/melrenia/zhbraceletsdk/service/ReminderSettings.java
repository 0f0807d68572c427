/*
 * Stores four reminders, sit, drink, medicine and meeting, as one SharedPreferences entry per
 * field, each read by a getter and written by its setter. The sit, drink and medicine reminders
 * each have a start and end time, a period and an enable flag; the meeting has a date, time and
 * enable flag. Getters go to the preferences on every call and keep nothing themselves, so a value
 * read back always reflects the latest setter call. Setters use apply, which updates the in-memory
 * values at once and writes the file to disk in the background.
 */
package com.melrenia.zhbraceletsdk.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @文件名: ReminderSettings
 * @功能描述: 提醒设置（跨次运行保存）
 */
public class ReminderSettings {
    /**
     * The sit, drink and medicine windows and the meeting date, kept in their own SharedPreferences
     * file. A reminder never set reads as 0 and disabled.
     */
    private final SharedPreferences preferences;

    /**
     * The file name differs from NotificationSetting's PREFS_NAME, so the two classes' keys never
     * collide.
     */
    public ReminderSettings(Context context) {
        preferences = context.getSharedPreferences("zhbracelet_reminders", Context.MODE_PRIVATE);
    }

    /**
     * Each getter and its setter share one key string; changing the text on only one side loses
     * what was saved and reads 0 from then on.
     */
    public int getSitStartHour() {
        return preferences.getInt("SitStartHour", 0);
    }

    /**
     * apply returns nothing, so a failed disk write is not reported; the value still reads back
     * right away in this process.
     */
    public void setSitStartHour(int value) {
        preferences.edit().putInt("SitStartHour", value).apply();
    }

    public int getSitStartMin() {
        return preferences.getInt("SitStartMin", 0);
    }

    public void setSitStartMin(int value) {
        preferences.edit().putInt("SitStartMin", value).apply();
    }

    public int getSitEndHour() {
        return preferences.getInt("SitEndHour", 0);
    }

    public void setSitEndHour(int value) {
        preferences.edit().putInt("SitEndHour", value).apply();
    }

    public int getSitEndMin() {
        return preferences.getInt("SitEndMin", 0);
    }

    public void setSitEndMin(int value) {
        preferences.edit().putInt("SitEndMin", value).apply();
    }

    /**
     * The period is stored as passed, with no unit or range check here; the same goes for the
     * drink and medicine periods.
     */
    public int getSitPeriod() {
        return preferences.getInt("SitPeriod", 0);
    }

    public void setSitPeriod(int value) {
        preferences.edit().putInt("SitPeriod", value).apply();
    }

    /**
     * Enable flags are stored apart from the times, so disabling a reminder keeps its window for
     * when it is turned on again.
     */
    public boolean getSitEnable() {
        return preferences.getBoolean("SitEnable", false);
    }

    public void setSitEnable(boolean value) {
        preferences.edit().putBoolean("SitEnable", value).apply();
    }

    public int getDrinkStartHour() {
        return preferences.getInt("DrinkStartHour", 0);
    }

    public void setDrinkStartHour(int value) {
        preferences.edit().putInt("DrinkStartHour", value).apply();
    }

    public int getDrinkStartMin() {
        return preferences.getInt("DrinkStartMin", 0);
    }

    public void setDrinkStartMin(int value) {
        preferences.edit().putInt("DrinkStartMin", value).apply();
    }

    public int getDrinkEndHour() {
        return preferences.getInt("DrinkEndHour", 0);
    }

    public void setDrinkEndHour(int value) {
        preferences.edit().putInt("DrinkEndHour", value).apply();
    }

    public int getDrinkEndMin() {
        return preferences.getInt("DrinkEndMin", 0);
    }

    public void setDrinkEndMin(int value) {
        preferences.edit().putInt("DrinkEndMin", value).apply();
    }

    public int getDrinkPeriod() {
        return preferences.getInt("DrinkPeriod", 0);
    }

    public void setDrinkPeriod(int value) {
        preferences.edit().putInt("DrinkPeriod", value).apply();
    }

    public boolean getDrinkEnable() {
        return preferences.getBoolean("DrinkEnable", false);
    }

    public void setDrinkEnable(boolean value) {
        preferences.edit().putBoolean("DrinkEnable", value).apply();
    }

    public int getMedicalStartHour() {
        return preferences.getInt("MedicalStartHour", 0);
    }

    public void setMedicalStartHour(int value) {
        preferences.edit().putInt("MedicalStartHour", value).apply();
    }

    public int getMedicalStartMin() {
        return preferences.getInt("MedicalStartMin", 0);
    }

    public void setMedicalStartMin(int value) {
        preferences.edit().putInt("MedicalStartMin", value).apply();
    }

    public int getMedicalEndHour() {
        return preferences.getInt("MedicalEndHour", 0);
    }

    public void setMedicalEndHour(int value) {
        preferences.edit().putInt("MedicalEndHour", value).apply();
    }

    public int getMedicalEndMin() {
        return preferences.getInt("MedicalEndMin", 0);
    }

    public void setMedicalEndMin(int value) {
        preferences.edit().putInt("MedicalEndMin", value).apply();
    }

    public int getMedicalPeriod() {
        return preferences.getInt("MedicalPeriod", 0);
    }

    public void setMedicalPeriod(int value) {
        preferences.edit().putInt("MedicalPeriod", value).apply();
    }

    public boolean getMedicalEnable() {
        return preferences.getBoolean("MedicalEnable", false);
    }

    public void setMedicalEnable(boolean value) {
        preferences.edit().putBoolean("MedicalEnable", value).apply();
    }

    /**
     * The year is stored as passed; CommandFactory.setMeetingReminder subtracts 2000 from the year
     * it is given, so a full year is what it expects.
     */
    public int getMeetingYear() {
        return preferences.getInt("MeetingYear", 0);
    }

    public void setMeetingYear(int value) {
        preferences.edit().putInt("MeetingYear", value).apply();
    }

    /**
     * Month, day, hour and minute are stored unchecked, so any int round-trips unchanged.
     */
    public int getMeetingMonth() {
        return preferences.getInt("MeetingMonth", 0);
    }

    public void setMeetingMonth(int value) {
        preferences.edit().putInt("MeetingMonth", value).apply();
    }

    public int getMeetingDay() {
        return preferences.getInt("MeetingDay", 0);
    }

    public void setMeetingDay(int value) {
        preferences.edit().putInt("MeetingDay", value).apply();
    }

    public int getMeetingHour() {
        return preferences.getInt("MeetingHour", 0);
    }

    public void setMeetingHour(int value) {
        preferences.edit().putInt("MeetingHour", value).apply();
    }

    public int getMeetingMin() {
        return preferences.getInt("MeetingMin", 0);
    }

    public void setMeetingMin(int value) {
        preferences.edit().putInt("MeetingMin", value).apply();
    }

    public boolean getMeetingEnable() {
        return preferences.getBoolean("MeetingEnable", false);
    }

    /**
     * Like every setter here, this writes one key only; the other meeting fields keep their
     * earlier values.
     */
    public void setMeetingEnable(boolean value) {
        preferences.edit().putBoolean("MeetingEnable", value).apply();
    }
}
