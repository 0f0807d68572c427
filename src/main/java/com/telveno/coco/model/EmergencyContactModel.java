/*
 * Contact record that can cross Android component boundaries as a Parcel: writeToParcel flattens
 * the fields in a fixed order, and CREATOR rebuilds an instance through the protected Parcel
 * constructor, which reads them back in that same order. The id inherited from BaseModel travels
 * last, and isCorrect accepts the record only while that id is positive. The public constructors
 * chain so the id starts at 1 and may then be replaced, with an optional phone.
 */
package com.telveno.coco.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telveno.library.base.BaseModel;

import java.util.Arrays;

public class EmergencyContactModel extends BaseModel implements Parcelable {

    private static final long serialVersionUID = 1L;

    /**
     * Reads must mirror writeToParcel field for field; adding, removing or reordering a field on
     * only one side makes every later read, Distance and id included, come from the wrong
     * position.
     */
    protected EmergencyContactModel(Parcel in) {
        UserId = in.readString();
        LastName = in.readString();
        UseeId = in.readString();
        FirstName = in.readString();
        Phone = in.readString();
        Avatar = in.readString();
        Relationships = in.createStringArray();
        // a leading 0 byte marks a null Rank
        if (in.readByte() == 0) {
            Rank = null;
        } else {
            Rank = in.readInt();
        }
        Distance = in.readString();
        id = in.readLong();
    }

    /**
     * Required by Parcelable; Android calls createFromParcel when unmarshalling one instance and
     * newArray when it needs a typed array of them.
     */
    public static final Creator<EmergencyContactModel> CREATOR = new Creator<EmergencyContactModel>() {
        @Override
        public EmergencyContactModel createFromParcel(Parcel in) {
            return new EmergencyContactModel(in);
        }

        @Override
        public EmergencyContactModel[] newArray(int size) {
            return new EmergencyContactModel[size];
        }
    };

    /**
     * Starts the id at 1, so a default instance already passes isCorrect.
     */
    public EmergencyContactModel() {
        id = 1;
    }

    public EmergencyContactModel(long id) {
        // this() sets 1 first, which the given id then overwrites.
        this();
        this.id = id;
    }

    public EmergencyContactModel(long id, String phone) {
        this(id);
        this.Phone = phone;
    }

    private String UserId;
    private String LastName;
    private String UseeId;
    private String FirstName;
    private String Phone;
    private String Avatar;
    private String[] Relationships;
    private Integer Rank;
    private String Distance;

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        this.UserId = userId;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        this.LastName = lastName;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        this.Phone = phone;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        this.Avatar = avatar;
    }

    public String[] getRelationships() {
        return Relationships;
    }

    public void setRelationships(String[] relationships) {
        this.Relationships = relationships;
    }

    public Integer getRank() {
        return Rank;
    }

    public void setRank(Integer rank) {
        this.Rank = rank;
    }

    public String getDistance() {
        return Distance;
    }

    public String getUseeId() {
        return UseeId;
    }

    public void setUseeId(String useeId) {
        UseeId = useeId;
    }

    public void setDistance(String distance) {
        this.Distance = distance;
    }


    /**
     * Only the inherited id is checked: the default 1 passes, while new EmergencyContactModel(0)
     * or any negative id fails, whatever the other fields hold.
     */
    @Override
    protected boolean isCorrect() {

        return this.id > 0;
    }

    @Override
    public String toString() {
        return "EmergencyContactModel{" +
                "UserId='" + UserId + '\'' +
                ", LastName='" + LastName + '\'' +
                ", UseeId='" + UseeId + '\'' +
                ", FirstName='" + FirstName + '\'' +
                ", Phone='" + Phone + '\'' +
                ", Avatar='" + Avatar + '\'' +
                ", Relationships=" + Arrays.toString(Relationships) +
                ", Rank=" + Rank +
                ", Distance='" + Distance + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(UserId);
        dest.writeString(LastName);
        dest.writeString(UseeId);
        dest.writeString(FirstName);
        dest.writeString(Phone);
        dest.writeString(Avatar);
        dest.writeStringArray(Relationships);
        // presence flag so a null Rank survives the round trip
        if (Rank == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(Rank);
        }
        dest.writeString(Distance);
        dest.writeLong(id);
    }
}
