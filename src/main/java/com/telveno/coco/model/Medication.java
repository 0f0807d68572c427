/*
 * Describes one medication entry (name, nickname, strength, dose, frequency, reminder times, route
 * and an offset) and supplies the fixed string codes allowed for dose unit, frequency unit,
 * reminder time and route. Each set of codes exists as a static array and as an ArrayList copy
 * built from that array at class load. The index helpers look the current value up in those lists,
 * so a list position maps back to the code at the same position in its array. A fresh instance
 * starts with a dose of 2 tablets taken orally once per day, with a lunch reminder.
 */
package com.telveno.coco.model;

import com.telveno.library.base.BaseModel;

import java.util.ArrayList;
import java.util.Arrays;

public class Medication extends BaseModel {

    private String MedicationId;
    private String Name;
    private String Nickname;
    private String Strength;
    /**
     * The dose amount is kept as text here, unlike the double used in MedicationEntity.
     */
    private String DoseValue = "2";
    private String DoseUnit = TABLET;
    private int FrequencyValue = 1;
    private String FrequencyUnit = TIMES_PER_DAY;
    private String[] ReminderTimes = new String[]{LUNCH};
    private String Route = ORAL;
    private int Offset;

    public static final String TABLET = "TABLET";
    public static final String CAPSULE = "CAPSULE";
    public static final String PATCH = "PATCH";
    public static final String SPRAY = "SPRAY";
    public static final String MILLILITER = "MILLILITER";
    public static final String OUNCE = "OUNCE";
    public static final String DROP = "DROP";
    public static final String TSP = "TSP";
    public static final String TBL = "TBL";
    public static final String MILLIGRAM = "MILLIGRAM";
    public static final String UNIT = "UNIT";
    public static final String SYRINGE = "SYRINGE";
    public static String[] DoseUnitArr = {
            TABLET,
            CAPSULE,
            PATCH,
            SPRAY,
            MILLILITER,
            OUNCE,
            DROP,
            TSP,
            TBL,
            MILLIGRAM,
            UNIT,
            SYRINGE
    };
    /**
     * Five text values from "0" to "60" in steps of 15, followed by two direction words; no method
     * in this class reads either array.
     */
    public static String[] offsetTime = {
            "0", "15", "30", "45", "60"
    };
    public static String[] offsetDirection = {
            "Before", "After"
    };
    public static final String TIMES_PER_DAY = "TIMES_PER_DAY";
    public static final String EVERY_X_HOURS = "EVERY_X_HOURS";
    public static String[] FrequencyUnitArr = {
            TIMES_PER_DAY,
            EVERY_X_HOURS,
    };
    public static final String BREAKFAST = "BREAKFAST";
    public static final String LUNCH = "LUNCH";
    public static final String DINNER = "DINNER";
    public static final String BEDTIME = "BEDTIME";
    public static String[] ReminderTime = {
            BREAKFAST,
            LUNCH,
            DINNER,
            BEDTIME
    };
    public static final String ORAL = "ORAL";
    public static final String RECTAL = "RECTAL";
    public static final String TOPICAL = "TOPICAL";
    public static final String INHALATION = "INHALATION";
    public static final String NASAL = "NASAL";
    public static final String IN_EAR = "IN_EAR";
    public static final String INJECTION = "INJECTION";
    public static String[] RouteArr = {
            ORAL,
            RECTAL,
            TOPICAL,
            INHALATION,
            NASAL,
            IN_EAR,
            INJECTION
    };

    /**
     * Each list is a separate mutable ArrayList copied once at class load. Later changes to the
     * static arrays, which are not final, do not reach the lists, and changes to the lists do not
     * reach the arrays.
     */
    public static ArrayList<String> DoseUnitList = new ArrayList<>(Arrays.asList(DoseUnitArr));
    public static ArrayList<String> FrequencyUnitList = new ArrayList<>(Arrays.asList(FrequencyUnitArr));
    public static ArrayList<String> ReminderTimeList = new ArrayList<>(Arrays.asList(ReminderTime));
    public static ArrayList<String> RouteArrList = new ArrayList<>(Arrays.asList(RouteArr));
    public static ArrayList<String> timeList = new ArrayList<>(Arrays.asList(offsetTime));
    public static ArrayList<String> directionList = new ArrayList<>(Arrays.asList(offsetDirection));

    public void setMedicationId(String medicationId) {
        MedicationId = medicationId;
    }

    public String getMedicationId() {
        return MedicationId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNickname() {
        return Nickname;
    }

    public int getOffset() {
        return Offset;
    }

    public void setOffset(int offset) {
        Offset = offset;
    }

    public void setNickname(String nickname) {
        Nickname = nickname;
    }

    public String getStrength() {
        return Strength;
    }

    public void setStrength(String strength) {
        Strength = strength;
    }

    public String getDoseValue() {
        return DoseValue;
    }

    public void setDoseValue(String doseValue) {
        DoseValue = doseValue;
    }

    public String getDoseUnit() {
        return DoseUnit;
    }

    public void setDoseUnit(String doseUnit) {
        DoseUnit = doseUnit;
    }

    public int getFrequencyValue() {
        return FrequencyValue;
    }

    public void setFrequencyValue(int frequencyValue) {
        FrequencyValue = frequencyValue;
    }

    public String getFrequencyUnit() {
        return FrequencyUnit;
    }

    public void setFrequencyUnit(String frequencyUnit) {
        FrequencyUnit = frequencyUnit;
    }

    public String[] getReminderTimes() {
        return ReminderTimes;
    }

    public void setReminderTimes(String[] reminderTimes) {
        ReminderTimes = reminderTimes;
    }

    public String getRoute() {
        return Route;
    }

    public void setRoute(String route) {
        Route = route;
    }

    /**
     * Returns the position of DoseUnit in DoseUnitList: CAPSULE gives 1 and the default TABLET
     * gives 0, while a null or unknown unit gives -1.
     */
    public int getDouseUnitIndex() {
        return Medication.DoseUnitList.indexOf(this.DoseUnit);
    }

    /**
     * TIMES_PER_DAY gives 0 and EVERY_X_HOURS gives 1; anything else, including null, gives -1.
     */
    public int getFrequencyUnitIndex() {
        return Medication.FrequencyUnitList.indexOf(this.FrequencyUnit);
    }

    /**
     * Follows RouteArr order, so the default ORAL gives 0 and INJECTION gives 6; unmatched values
     * give -1.
     */
    public int getRouteIndex() {
        return Medication.RouteArrList.indexOf(this.Route);
    }

    @Override
    public String toString() {
        // ReminderTimes is printed through Arrays.toString so that its elements appear rather than
        // the array's identity.
        return "Medication{" +
                "MedicationId='" + MedicationId + '\'' +
                ", Name='" + Name + '\'' +
                ", Nickname='" + Nickname + '\'' +
                ", Strength='" + Strength + '\'' +
                ", DoseValue='" + DoseValue + '\'' +
                ", DoseUnit='" + DoseUnit + '\'' +
                ", FrequencyValue=" + FrequencyValue +
                ", FrequencyUnit='" + FrequencyUnit + '\'' +
                ", ReminderTimes=" + Arrays.toString(ReminderTimes) +
                ", Route='" + Route + '\'' +
                ", Offset=" + Offset +
                '}';
    }

    @Override
    protected boolean isCorrect() {
        return true;
    }
}
