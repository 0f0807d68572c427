/*
 * Holds one user's profile, login data, nested Allergies, MedicalConditions and AdvMedDirectives
 * objects and five daily schedule times, and moves them between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor, reached through CREATOR, must handle the
 * fields in the same order with the same encodings, because a Parcel is read back by position
 * only. The five schedule times pass through changeTimeFormat in both their getters and setters,
 * turning 24-hour "HH:mm" text into 12-hour text. The parcel code and toString use the raw stored
 * strings. make builds an instance with empty strings, zero timestamps and fresh nested objects in
 * place of nulls.
 */
package com.telveno.coco.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telveno.coco.util.LogUtil;

public class UserModel implements Parcelable {

    /**
     * Android looks up this static field to rebuild instances. createFromParcel hands the Parcel
     * to the protected constructor, and newArray only allocates an array of nulls of the requested
     * size.
     */
    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
    private String Id;
    private String LastName;
    private String FirstName;
    private String Password;
    private boolean IsPremium;
    private boolean HadTrial;
    private String Email;
    private String Phone;
    private String HomePhone;
    private String Gender;
    private String Birthday;
    /**
     * Height and Weight start as empty strings rather than null, so a default-constructed instance
     * writes "" for them into a Parcel.
     */
    private String Height = "";
    private String Weight = "";
    private String Unit;
    private String AccountId;
    private String TimeFormat;
    /**
     * Starts as a fresh Address, so getAddress is non-null on a new instance. setAddress(null) or
     * unparcelling a null written by the sender can still leave it null.
     */
    private Address Address = new Address();
    private String Avatar;
    private String CountryCode;
    private String LanguageCode;
    private String Code;
    /**
     * Boxed Long so the timestamps can be null. The parcel code writes a presence byte before each
     * one to carry that null across.
     */
    private Long Modified;
    private Long Created;
    private boolean ChangePassword;
    private com.telveno.coco.model.Allergies Allergies;
    private com.telveno.coco.model.MedicalConditions MedicalConditions;
    private com.telveno.coco.model.AdvMedDirectives AdvMedDirectives;
    /**
     * The schedule times default to "", which changeTimeFormat returns unchanged because of its
     * non-empty check.
     */
    private String BreakfastTime = "";
    private String LunchTime = "";
    private String DinnerTime = "";
    private String BedtimeTime = "";
    private String WakeupTime = "";
    /**
     * Defaults to "BAND_USER". In this class only the parcel code reads or writes it, and toString
     * leaves it out.
     */
    private String UserType = "BAND_USER";


    /**
     * Leaves every field at its declared default, which is null for most strings and the nested
     * health objects. Call make instead for an instance filled with empty values.
     */
    public UserModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Moving, adding or removing one
     * read without the matching write shifts every later read onto the wrong bytes. Values go
     * straight into the fields, so the time strings are not passed through changeTimeFormat here.
     */
    protected UserModel(Parcel in) {
        Id = in.readString();
        LastName = in.readString();
        FirstName = in.readString();
        Password = in.readString();
        // Booleans travel as one byte each, and any nonzero byte reads back as true.
        IsPremium = in.readByte() != 0;
        HadTrial = in.readByte() != 0;
        Email = in.readString();
        Phone = in.readString();
        HomePhone = in.readString();
        Gender = in.readString();
        Birthday = in.readString();
        Height = in.readString();
        Weight = in.readString();
        Unit = in.readString();
        AccountId = in.readString();
        TimeFormat = in.readString();
        // Nested Parcelables need their own class loader to be instantiated. A null written by
        // writeParcelable comes back as null.
        Address = in.readParcelable(com.telveno.coco.model.Address.class.getClassLoader());
        Avatar = in.readString();
        CountryCode = in.readString();
        LanguageCode = in.readString();
        Code = in.readString();
        // A zero marker byte means the sender held null and no long follows. Otherwise the long
        // value comes next.
        if (in.readByte() == 0) {
            Modified = null;
        } else {
            Modified = in.readLong();
        }
        if (in.readByte() == 0) {
            Created = null;
        } else {
            Created = in.readLong();
        }
        ChangePassword = in.readByte() != 0;
        Allergies = in.readParcelable(com.telveno.coco.model.Allergies.class.getClassLoader());
        MedicalConditions = in.readParcelable(com.telveno.coco.model.MedicalConditions.class.getClassLoader());
        AdvMedDirectives = in.readParcelable(com.telveno.coco.model.AdvMedDirectives.class.getClassLoader());
        BreakfastTime = in.readString();
        LunchTime = in.readString();
        DinnerTime = in.readString();
        BedtimeTime = in.readString();
        WakeupTime = in.readString();
        UserType = in.readString();
    }

    /**
     * Returns 0, declaring no special objects such as file descriptors in the flattened form.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads. flags are passed on unchanged to each
     * nested Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(LastName);
        dest.writeString(FirstName);
        dest.writeString(Password);
        dest.writeByte((byte) (IsPremium ? 1 : 0));
        dest.writeByte((byte) (HadTrial ? 1 : 0));
        dest.writeString(Email);
        dest.writeString(Phone);
        dest.writeString(HomePhone);
        dest.writeString(Gender);
        dest.writeString(Birthday);
        dest.writeString(Height);
        dest.writeString(Weight);
        dest.writeString(Unit);
        dest.writeString(AccountId);
        dest.writeString(TimeFormat);
        dest.writeParcelable(Address, flags);
        dest.writeString(Avatar);
        dest.writeString(CountryCode);
        dest.writeString(LanguageCode);
        dest.writeString(Code);
        // Presence byte first, then the value, so a null timestamp survives the round trip instead
        // of turning into 0.
        if (Modified == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(Modified);
        }
        if (Created == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(Created);
        }
        dest.writeByte((byte) (ChangePassword ? 1 : 0));
        dest.writeParcelable(Allergies, flags);
        dest.writeParcelable(MedicalConditions, flags);
        dest.writeParcelable(AdvMedDirectives, flags);
        dest.writeString(BreakfastTime);
        dest.writeString(LunchTime);
        dest.writeString(DinnerTime);
        dest.writeString(BedtimeTime);
        dest.writeString(WakeupTime);
        dest.writeString(UserType);
    }


    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public boolean getIsPremium() {
        return IsPremium;
    }

    public void setIsPremium(boolean isPremium) {
        IsPremium = isPremium;
    }

    public boolean getHadTrial() {
        return HadTrial;
    }

    public void setHadTrial(boolean hadTrial) {
        HadTrial = hadTrial;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getHomePhone() {
        return HomePhone;
    }

    public void setHomePhone(String homePhone) {
        HomePhone = homePhone;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public String getWeight() {
        return Weight;
    }

    public void setWeight(String weight) {
        Weight = weight;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    /**
     * Falls back to "24" only when the field is null, and stores that value, so after the first
     * call writeToParcel and toString also see "24". An empty string, such as the one make sets,
     * is returned as is.
     */
    public String getTimeFormat() {
        if(TimeFormat == null)
            TimeFormat = "24";
        return TimeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        TimeFormat = timeFormat;
    }

    public com.telveno.coco.model.Address getAddress() {
        return Address;
    }

    public void setAddress(com.telveno.coco.model.Address address) {
        Address = address;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public String getLanguageCode() {
        return LanguageCode;
    }

    public void setLanguageCode(String languageCode) {
        LanguageCode = languageCode;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public Long getModified() {
        return Modified;
    }

    public void setModified(Long modified) {
        Modified = modified;
    }

    public Long getCreated() {
        return Created;
    }

    public void setCreated(Long created) {
        Created = created;
    }

    public com.telveno.coco.model.Allergies getAllergies() {
        return Allergies;
    }

    public void setAllergies(com.telveno.coco.model.Allergies allergies) {
        Allergies = allergies;
    }

    public com.telveno.coco.model.MedicalConditions getMedicalConditions() {
        return MedicalConditions;
    }

    public boolean isChangePassword() {
        return ChangePassword;
    }

    public void setChangePassword(boolean changePassword) {
        ChangePassword = changePassword;
    }

    public void setMedicalConditions(com.telveno.coco.model.MedicalConditions medicalConditions) {
        MedicalConditions = medicalConditions;
    }

    public com.telveno.coco.model.AdvMedDirectives getAdvMedDirectives() {
        return AdvMedDirectives;
    }

    public void setAdvMedDirectives(com.telveno.coco.model.AdvMedDirectives advMedDirectives) {
        AdvMedDirectives = advMedDirectives;
    }

    public String getAccountId() {
        return AccountId;
    }

    public void setAccountId(String accountId) {
        AccountId = accountId;
    }

    /**
     * Builds a debug string from the raw fields. Time values appear as stored rather than re-run
     * through changeTimeFormat, and TimeFormat may still print null if getTimeFormat has never
     * been called.
     */
    @Override
    public String toString() {
        return "UserModel{" +
                "Id='" + Id + '\'' +
                ", LastName='" + LastName + '\'' +
                ", FirstName='" + FirstName + '\'' +
                ", Password='" + Password + '\'' +
                ", IsPremium='" + IsPremium + '\'' +
                ", HadTrial='" + HadTrial + '\'' +
                ", Email='" + Email + '\'' +
                ", Phone='" + Phone + '\'' +
                ", HomePhone='" + HomePhone + '\'' +
                ", Gender='" + Gender + '\'' +
                ", Birthday='" + Birthday + '\'' +
                ", Height='" + Height + '\'' +
                ", Weight='" + Weight + '\'' +
                ", Unit='" + Unit + '\'' +
                ", AccountId='" + AccountId + '\'' +
                ", TimeFormat='" + TimeFormat + '\'' +
                ", Address=" + Address +
                ", Avatar='" + Avatar + '\'' +
                ", CountryCode='" + CountryCode + '\'' +
                ", LanguageCode='" + LanguageCode + '\'' +
                ", Code='" + Code + '\'' +
                ", Modified=" + Modified +
                ", Created=" + Created +
                ", ChangePassword=" + ChangePassword +
                ", Allergies=" + Allergies +
                ", MedicalConditions=" + MedicalConditions +
                ", AdvMedDirectives=" + AdvMedDirectives +
                ", BreakfastTime='" + BreakfastTime + '\'' +
                ", LunchTime='" + LunchTime + '\'' +
                ", DinnerTime='" + DinnerTime + '\'' +
                ", BedtimeTime='" + BedtimeTime + '\'' +
                ", WakeupTime='" + WakeupTime + '\'' +
                '}';
    }

    // Turns a 24-hour "HH:mm" value into 12-hour form with an AM/PM suffix; longer values pass through.
    private String changeTimeFormat(String source) {
        // Only values of 1 to 5 characters are converted. Null, empty and longer text such as an
        // already converted "02:30 PM" are returned unchanged, which keeps a second pass from
        // adding another suffix. The input must begin with a two-digit hour, or parseInt throws
        // NumberFormatException. When the hour is above 12 the input also needs at least 5
        // characters, or substring throws.
        if (source != null && source.length() != 0 && (source.length() < 6)) {
            int h = Integer.parseInt(source.substring(0, 2));
            LogUtil.getInstance().d("h = " + h);
            // Example: "14:30" gives h = 14, tem = "2", which is padded to "02", so the result is
            // "02:30 PM". Hour 12 skips both branches and gets " PM", so "12:00" becomes "12:00
            // PM".
            if (h > 12) {
                String tem = String.valueOf(h - 12);
                if (tem.length() == 1) {
                    tem = "0" + tem;
                }
                source = tem + source.substring(2, 5) + " PM";

            } else if (h < 12) {
                // Hours 0 through 11 keep their digits, so "00:45" becomes "00:45 AM" and "09:15"
                // becomes "09:15 AM".
                source += " AM";
            } else
                source += " PM";
        }
        return source;
    }

    /**
     * Converting on read covers raw 24-hour values that came in through the Parcel constructor. A
     * value already converted by the setter is 8 characters long and passes through unchanged.
     */
    public String getBreakfastTime() {
        return changeTimeFormat(BreakfastTime);
    }

    /**
     * Stores the converted 12-hour text, so the Parcel and toString carry that form for any value
     * set this way.
     */
    public void setBreakfastTime(String breakfastTime) {
        BreakfastTime = changeTimeFormat(breakfastTime);
    }

    public String getLunchTime() {
        return changeTimeFormat(LunchTime);
    }

    public void setLunchTime(String lunchTime) {
        LunchTime = changeTimeFormat(lunchTime);
    }

    public String getDinnerTime() {
        return changeTimeFormat(DinnerTime);
    }

    public void setDinnerTime(String dinnerTime) {
        DinnerTime = changeTimeFormat(dinnerTime);
    }

    public String getBedtimeTime() {
        return changeTimeFormat(BedtimeTime);
    }

    public void setBedtimeTime(String bedtimeTime) {
        BedtimeTime = changeTimeFormat(bedtimeTime);
    }

    public String getWakeupTime() {
        return changeTimeFormat(WakeupTime);
    }

    public void setWakeupTime(String wakeupTime) {
        WakeupTime = changeTimeFormat(wakeupTime);
    }

    /**
     * Goes through the setters, so every string field except the schedule times becomes "", and
     * new nested objects are created. The five times keep their "" defaults and UserType stays
     * "BAND_USER". TimeFormat is set to "", so the "24" fallback in getTimeFormat does not apply.
     */
    public static final UserModel make() {
        UserModel userModel = new UserModel();
        userModel.setId("");
        userModel.setLastName("");
        userModel.setFirstName("");
        userModel.setPassword("");
        userModel.setIsPremium(false);
        userModel.setHadTrial(false);
        userModel.setEmail("");
        userModel.setPhone("");
        userModel.setHomePhone("");
        userModel.setGender("");
        userModel.setBirthday("");
        userModel.setHeight("");
        userModel.setWeight("");
        userModel.setUnit("");
        userModel.setAccountId("");
        userModel.setTimeFormat("");
        userModel.setAddress(new com.telveno.coco.model.Address());
        userModel.setAvatar("");
        userModel.setCountryCode("");
        userModel.setLanguageCode("");
        userModel.setCode("");
        // Timestamps are set to 0 rather than null, so writeToParcel writes presence byte 1
        // followed by 0 for each.
        userModel.setCreated(Long.valueOf(0));
        userModel.setModified(Long.valueOf(0));
        userModel.setChangePassword(false);
        userModel.setAllergies(new com.telveno.coco.model.Allergies());
        userModel.setMedicalConditions(new com.telveno.coco.model.MedicalConditions());
        userModel.setAdvMedDirectives(new AdvMedDirectives());
        return userModel;
    }
}
