/*
 * Stores the reminder settings as one BaseModel: on/off flags for several reminder kinds and five
 * medicine reminder times. Getters for the three boxed flags and for the five times replace
 * missing values with defaults, so callers reading through getters see false or a fixed time
 * string instead of null. The medication flag is a primitive, and the three social-push flags
 * return whatever was set, possibly null.
 */
package com.telveno.coco.model;

import com.telveno.library.base.BaseModel;

public class RemindsModel extends BaseModel {
    /**
     * Fixed at 1; if instances are serialized, changing it makes previously written data fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 久坐提醒
     */
    private Boolean SedentaryReminder = false;
    /**
     * 饮水提醒
     */
    private Boolean DrinkFluidsReminder = false;
    /**
     * 约会提醒
     */
    private Boolean AppointmentReminder = false;

    /** 服药提醒的时间段 */

    /**
     * 睡觉时间
     */
    private String MedicineReminderBedtimeTime;
    /**
     * 午餐提醒时间
     */
    private String MedicineReminderLunchTime;
    /**
     * 晚餐提醒时间
     */
    private String MedicineReminderDinnerTime;
    /**
     * 早餐提醒
     */
    private String MedicineReminderBreakfastTime;
    /**
     * 起床提醒
     */
    private String MedicineReminderWakeupTime;
    /**
     * 服药提醒
     */
    private boolean MedicineReminder = false;

    /***推送*/
    /**
     * 微信
     */
    private Boolean wechatReminder;
    /**
     * facebook
     */
    private Boolean fackbookReminder;
    /**
     * 推特
     */
    private Boolean twitterReminder;

    /**
     * Sets the inherited id to 1 on every new instance.
     */
    public RemindsModel() {
        id = 1;
    }

    /**
     * Null stored through setSedentaryReminder(null) reads back as false, so this Boolean getter
     * never returns null.
     */
    public Boolean getSedentaryReminder() {
        if (SedentaryReminder == null) {
            return false;
        } else {
            return SedentaryReminder;
        }
    }

    public void setSedentaryReminder(Boolean sedentaryReminder) {
        SedentaryReminder = sedentaryReminder;
    }

    /**
     * Same null-to-false rule as getSedentaryReminder.
     */
    public Boolean getDrinkFluidsReminder() {
        if (DrinkFluidsReminder == null) {
            return false;
        } else {
            return DrinkFluidsReminder;
        }
    }

    public void setDrinkFluidsReminder(Boolean drinkFluidsReminder) {
        DrinkFluidsReminder = drinkFluidsReminder;
    }

    /**
     * Same null-to-false rule as getSedentaryReminder.
     */
    public Boolean getAppointmentReminder() {
        if (AppointmentReminder == null) {
            return false;
        } else {
            return AppointmentReminder;
        }
    }

    public void setAppointmentReminder(Boolean appointmentReminder) {
        AppointmentReminder = appointmentReminder;
    }

    /**
     * Null or "" reads as "10:00PM"; any other string is returned unchanged without format checks,
     * so "9pm" comes back as "9pm".
     */
    public String getMedicineReminderBedtimeTime() {
        if (MedicineReminderBedtimeTime == null) {
            return "10:00PM";
        }
        return MedicineReminderBedtimeTime.equals("") ? "10:00PM" : MedicineReminderBedtimeTime;
    }

    public void setMedicineReminderBedtimeTime(String medicineReminderBedtimeTime) {
        MedicineReminderBedtimeTime = medicineReminderBedtimeTime;
    }

    /**
     * Null or empty reads as 12:00PM.
     */
    public String getMedicineReminderLunchTime() {
        if (MedicineReminderLunchTime == null) {
            return "12:00PM";
        }
        return MedicineReminderLunchTime.equals("") ? "12:00PM" : MedicineReminderLunchTime;
    }

    public void setMedicineReminderLunchTime(String medicineReminderLunchTime) {
        MedicineReminderLunchTime = medicineReminderLunchTime;
    }

    /**
     * Null or "" reads as "06:00PM"; other strings pass through unchanged.
     */
    public String getMedicineReminderDinnerTime() {
        if (MedicineReminderDinnerTime == null) {
            return "06:00PM";
        }
        return MedicineReminderDinnerTime.equals("") ? "06:00PM" : MedicineReminderDinnerTime;
    }

    public void setMedicineReminderDinnerTime(String medicineReminderDinnerTime) {
        MedicineReminderDinnerTime = medicineReminderDinnerTime;
    }

    /**
     * Null or "" reads as "08:00AM"; other strings pass through unchanged.
     */
    public String getMedicineReminderBreakfastTime() {
        if (MedicineReminderBreakfastTime == null) {
            return "08:00AM";
        }
        return MedicineReminderBreakfastTime.equals("") ? "08:00AM" : MedicineReminderBreakfastTime;
    }

    public void setMedicineReminderBreakfastTime(String medicineReminderBreakfastTime) {
        MedicineReminderBreakfastTime = medicineReminderBreakfastTime;
    }

    /**
     * Null or "" reads as "07:00AM"; other strings pass through unchanged.
     */
    public String getMedicineReminderWakeupTime() {
        if (MedicineReminderWakeupTime == null) {
            return "07:00AM";
        }
        return MedicineReminderWakeupTime.equals("") ? "07:00AM" : MedicineReminderWakeupTime;
    }

    public void setMedicineReminderWakeupTime(String medicineReminderWakeupTime) {
        MedicineReminderWakeupTime = medicineReminderWakeupTime;
    }

    /**
     * Primitive boolean, so it cannot be null and starts as false.
     */
    public boolean getMedicineReminder() {
        return MedicineReminder;
    }

    public void setMedicineReminder(boolean medicineReminder) {
        MedicineReminder = medicineReminder;
    }

    /**
     * No default here: returns null until set, and unboxing that null into a boolean throws
     * NullPointerException.
     */
    public Boolean getWechatReminder() {
        return wechatReminder;
    }

    public void setWechatReminder(Boolean wechatReminder) {
        this.wechatReminder = wechatReminder;
    }

    /**
     * Same null behaviour as getWechatReminder.
     */
    public Boolean getFackbookReminder() {
        return fackbookReminder;
    }

    public void setFackbookReminder(Boolean fackbookReminder) {
        this.fackbookReminder = fackbookReminder;
    }

    /**
     * Same null behaviour as getWechatReminder.
     */
    public Boolean getTwitterReminder() {
        return twitterReminder;
    }

    public void setTwitterReminder(Boolean twitterReminder) {
        this.twitterReminder = twitterReminder;
    }

    /**
     * Prints the raw fields rather than the getter defaults, so an unset bedtime shows as 'null'
     * here while its getter returns "10:00PM".
     */
    @Override
    public String toString() {
        return "RemindsModel{" +
                "SedentaryReminder=" + SedentaryReminder +
                ", DrinkFluidsReminder=" + DrinkFluidsReminder +
                ", AppointmentReminder=" + AppointmentReminder +
                ", MedicineReminderBedtimeTime='" + MedicineReminderBedtimeTime + '\'' +
                ", MedicineReminderLunchTime='" + MedicineReminderLunchTime + '\'' +
                ", MedicineReminderDinnerTime='" + MedicineReminderDinnerTime + '\'' +
                ", MedicineReminderBreakfastTime='" + MedicineReminderBreakfastTime + '\'' +
                ", MedicineReminder=" + MedicineReminder +
                ", wechatReminder=" + wechatReminder +
                ", fackbookReminder=" + fackbookReminder +
                ", twitterReminder=" + twitterReminder +
                '}';
    }

    /**
     * Static accessor for the constant above; always returns 1.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    @Override
    protected boolean isCorrect() {
        return false;
    }
}
