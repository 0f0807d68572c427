/*
 * Holds one drinking reminder setting as plain mutable fields: start hour and minute, end hour and
 * minute, a repeat period and an on/off flag. Values are stored exactly as passed, and nothing
 * here rejects an hour of 25 or a negative minute.
 */
package com.melrenia.zhbraceletsdk.bean;

/**
 * @文件名: DrinkInfo
 * @功能描述: 喝水提醒
 */
public class DrinkInfo {
    /**
     * Drinking reminder window, same layout as SitInfo.
     */
    private int DrinkStartHour;
    private int DrinkStartMin;
    private int DrinkEndHour;
    private int DrinkEndMin;
    private int DrinkPeriod;
    private boolean DrinkEnable;

    /**
     * Leaves every number at 0 and the flag false, so an object built this way and never filled
     * describes a disabled window from 00:00 to 00:00 with period 0.
     */
    public DrinkInfo() {
    }

    /**
     * Each argument goes through its setter, so this form and the empty constructor followed by
     * the six setters give the same object; argument order is start hour, start minute, end hour,
     * end minute, period, enable.
     */
    public DrinkInfo(int drinkStartHour, int drinkStartMin, int drinkEndHour, int drinkEndMin, int drinkPeriod, boolean drinkEnable) {
        setDrinkStartHour(drinkStartHour);
        setDrinkStartMin(drinkStartMin);
        setDrinkEndHour(drinkEndHour);
        setDrinkEndMin(drinkEndMin);
        setDrinkPeriod(drinkPeriod);
        setDrinkEnable(drinkEnable);
    }

    public int getDrinkStartHour() {
        return DrinkStartHour;
    }

    public void setDrinkStartHour(int drinkStartHour) {
        DrinkStartHour = drinkStartHour;
    }

    public int getDrinkStartMin() {
        return DrinkStartMin;
    }

    public void setDrinkStartMin(int drinkStartMin) {
        DrinkStartMin = drinkStartMin;
    }

    public int getDrinkEndHour() {
        return DrinkEndHour;
    }

    public void setDrinkEndHour(int drinkEndHour) {
        DrinkEndHour = drinkEndHour;
    }

    public int getDrinkEndMin() {
        return DrinkEndMin;
    }

    public void setDrinkEndMin(int drinkEndMin) {
        DrinkEndMin = drinkEndMin;
    }

    public int getDrinkPeriod() {
        return DrinkPeriod;
    }

    public void setDrinkPeriod(int drinkPeriod) {
        DrinkPeriod = drinkPeriod;
    }

    public boolean getDrinkEnable() {
        return DrinkEnable;
    }

    public void setDrinkEnable(boolean drinkEnable) {
        DrinkEnable = drinkEnable;
    }
}
