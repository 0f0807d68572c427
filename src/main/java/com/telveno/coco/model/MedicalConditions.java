/*
 * Represents a person's medical situation: a nullable OnMedical flag, a free-text Other entry and
 * an array of condition keys, with MEDICAL_CONDITIONS listing the known keys. It implements
 * Parcelable so it can pass through an Android Parcel, writing and reading the three fields in the
 * same order.
 */
package com.telveno.coco.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MedicalConditions implements Parcelable {
    public static final String AORTIC_VALVE_REPLACEMENT = "AORTIC_VALVE_REPLACEMENT";
    public static final String CHRONIC_OBSTRUCTIVE_PULMONARY_DISEASE = "CHRONIC_OBSTRUCTIVE_PULMONARY_DISEASE";
    public static final String CONGESTIVE_HEART_FAILURE = "CONGESTIVE_HEART_FAILURE";
    public static final String DEEP_VEIN_THROMBOSIS = "DEEP_VEIN_THROMBOSIS";
    public static final String DIABETES = "DIABETES";
    public static final String HYPERTENSION = "HYPERTENSION";

    public static final String ARTHRITIS = "ARTHRITIS";
    public static final String ASTHMA = "ASTHMA";
    public static final String BLINDNESS = "BLINDNESS";
    public static final String CANCER = "CANCER";
    public static final String CHRONIC_BRONCHITIS = "CHRONIC_BRONCHITIS";
    public static final String CORONARY_HEART_DISEASE = "CORONARY_HEART_DISEASE";
    public static final String DEMENTIA = "DEMENTIA";
    public static final String HIGH_BLOOD_PRESSURE="HIGH_BLOOD_PRESSURE";
    public static final String OTHER = "OTHER";
    /**
     * The order here differs from declaration order, with HIGH_BLOOD_PRESSURE second and OTHER
     * last; each constant appears exactly once, fifteen entries in all.
     */
    public static final String[] MEDICAL_CONDITIONS = new String[]{
            AORTIC_VALVE_REPLACEMENT,
            HIGH_BLOOD_PRESSURE,
            CHRONIC_OBSTRUCTIVE_PULMONARY_DISEASE,
            CONGESTIVE_HEART_FAILURE,
            DEEP_VEIN_THROMBOSIS,
            DIABETES,
            HYPERTENSION,
            ARTHRITIS,
            ASTHMA,
            BLINDNESS,
            CANCER,
            CHRONIC_BRONCHITIS,
            CORONARY_HEART_DISEASE,
            DEMENTIA,
            OTHER
    };

    /**
     * Boxed so it can hold three states (null, true and false), and all three are preserved
     * through parceling.
     */
    private Boolean OnMedical;
    private String Other;
    private String[] Conditions;

    public MedicalConditions() {
    }


    public static final Parcelable.Creator<MedicalConditions> CREATOR = new Parcelable.Creator<MedicalConditions>() {
        @Override
        public MedicalConditions createFromParcel(Parcel source) {
            return new MedicalConditions(source);
        }

        @Override
        public MedicalConditions[] newArray(int size) {
            return new MedicalConditions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encodes the three states in one byte: 0 for null, 1 for true and 2 for false. For
        // example, an unset flag writes 0 and reads back as null.
        dest.writeByte(this.OnMedical == null ? (byte) 0 : this.OnMedical ? (byte) 1 : (byte) 2);
        dest.writeString(this.Other);
        dest.writeStringArray(this.Conditions);
    }

    protected MedicalConditions(Parcel in) {
        byte tmp = in.readByte();
        // Byte 0 restores null; otherwise only 1 yields true, so 2, or any other value, becomes
        // false.
        this.OnMedical = tmp == 0 ? null : tmp == 1;
        this.Other = in.readString();
        // createStringArray returns null when a null array was written, so an unset Conditions
        // stays null after a round trip.
        this.Conditions = in.createStringArray();
    }

    public Boolean getOnMedical() {
        return OnMedical;
    }

    public void setOnMedical(Boolean onMedical) {
        OnMedical = onMedical;
    }

    public String getOther() {
        return Other;
    }

    public void setOther(String other) {
        Other = other;
    }

    public String[] getConditions() {
        return Conditions;
    }

    public void setConditions(String[] conditions) {
        Conditions = conditions;
    }
}
