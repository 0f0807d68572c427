/*
 * Parcelable allergy record holding a HasAllergies flag, a set of allergy codes, free text in
 * Other, and a CarryEpi flag. Both Boolean fields may hold null, but their getters report null as
 * false. Parceling keeps null distinct by writing one byte per flag: 0 for null, 1 for true, 2 for
 * false.
 */
package com.telveno.coco.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class Allergies implements Parcelable {
    public static final String PENICILLIN = "PENICILLIN";
    public static final String DAIRY = "DAIRY";
    public static final String EGGS = "EGGS";
    public static final String TREE_NUTS = "TREE_NUTS";
    public static final String SOY = "SOY";
    public static final String FISH = "FISH";
    public static final String WHEAT_GRAINS = "WHEAT_GRAINS";
    public static final String SHELLFISH = "SHELLFISH";
    public static final String OTHER = "OTHER";
    /**
     * The nine codes in a fixed order. AllergySet is a plain String array, so nothing here checks
     * that its entries come from this list.
     */
    public static final String[] ALLERGY_SET = {PENICILLIN, DAIRY, EGGS, TREE_NUTS, SOY, FISH, WHEAT_GRAINS, SHELLFISH, OTHER};

    private Boolean HasAllergies;
    /**
     * Starts as an empty string, but the parcel constructor replaces it with whatever string was
     * written, including null.
     */
    private String Other = "";
    private String[] AllergySet;
    private Boolean CarryEpi;

    public Allergies() {
    }

    /**
     * Reads HasAllergies, Other, AllergySet, CarryEpi in exactly the order writeToParcel writes
     * them; each flag byte is decoded the same way as in AdvMedDirectives.
     */
    protected Allergies(Parcel in) {
        byte tmpHasAllergies = in.readByte();
        HasAllergies = tmpHasAllergies == 0 ? null : tmpHasAllergies == 1;
        Other = in.readString();
        AllergySet = in.createStringArray();
        byte tmpCarryEpi = in.readByte();
        CarryEpi = tmpCarryEpi == 0 ? null : tmpCarryEpi == 1;
    }

    public static final Creator<Allergies> CREATOR = new Creator<Allergies>() {
        @Override
        public Allergies createFromParcel(Parcel in) {
            return new Allergies(in);
        }

        @Override
        public Allergies[] newArray(int size) {
            return new Allergies[size];
        }
    };

    public Boolean getHasAllergies() {
        // Maps a stored null to false, so callers can unbox the result directly; after
        // setHasAllergies(null) this returns false.
        if (HasAllergies==null) return false;
        else return HasAllergies;
    }

    public void setHasAllergies(Boolean HasAllergies) {
        this.HasAllergies = HasAllergies;
    }

    public String getOther() {
        return Other;
    }

    public void setOther(String other) {
        Other = other;
    }

    public String[] getAllergySet() {
        return AllergySet;
    }

    public void setAllergySet(String[] allergySet) {
        AllergySet = allergySet;
    }

    public Boolean getCarryEpi() {
        // Same null-to-false rule as getHasAllergies, applied to CarryEpi.
        if (CarryEpi==null) return false;
        else return CarryEpi;
    }

    public void setCarryEpi(Boolean CarryEpi) {
        this.CarryEpi = CarryEpi;
    }
    @Override
    public String toString() {
        // Prints the raw fields, so unlike the getters it shows an unset flag as null, and it
        // prints the array's contents through Arrays.toString.
        return "Allergies{" +
                "HasAllergies=" + HasAllergies +
                ", Other='" + Other + '\'' +
                ", AllergySet=" + Arrays.toString(AllergySet) +
                ", CarryEpi=" + CarryEpi +
                '}';
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: HasAllergies true writes byte 1, false writes byte 2, and null writes byte 0,
        // which the parcel constructor turns back into null.
        dest.writeByte((byte) (HasAllergies == null ? 0 : HasAllergies ? 1 : 2));
        dest.writeString(Other);
        dest.writeStringArray(AllergySet);
        dest.writeByte((byte) (CarryEpi == null ? 0 : CarryEpi ? 1 : 2));
    }
}
