/*
 * Parcelable holder for a DNR flag, health care proxy ids, and a list of EmergencyContactModel
 * details. The nullable HasDNR is packed into one byte (0 for null, 1 for true, 2 for false). The
 * parcel constructor decodes that byte, then reads the array and the list in the order they were
 * written.
 */
package com.telveno.coco.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AdvMedDirectives implements Parcelable {

    private Boolean HasDNR;
    private String[] HealthCareProxies;
    private List<EmergencyContactModel> HealthCareProxyDetails;

    public AdvMedDirectives() {
        // A new instance starts with HasDNR as false rather than null; only setHasDNR(null) or a
        // parcel holding byte 0 makes it null.
        HasDNR = false;
    }

    protected AdvMedDirectives(Parcel in) {
        byte tmpHasDNR = in.readByte();
        // Example: byte 2 fails the == 1 test, so HasDNR becomes false; byte 0 yields null and
        // byte 1 yields true.
        HasDNR = tmpHasDNR == 0 ? null : tmpHasDNR == 1;
        HealthCareProxies = in.createStringArray();
        // Must stay third, matching writeTypedList in writeToParcel, and uses
        // EmergencyContactModel's CREATOR to rebuild each element.
        HealthCareProxyDetails = in.createTypedArrayList(EmergencyContactModel.CREATOR);
    }

    public static final Creator<AdvMedDirectives> CREATOR = new Creator<AdvMedDirectives>() {
        @Override
        public AdvMedDirectives createFromParcel(Parcel in) {
            return new AdvMedDirectives(in);
        }

        @Override
        public AdvMedDirectives[] newArray(int size) {
            return new AdvMedDirectives[size];
        }
    };

    public Boolean getHasDNR() {
        return HasDNR;
    }

    public void setHasDNR(Boolean HasDNR) {
        this.HasDNR = HasDNR;
    }

    public String[] getHealthCareProxies() {
        return HealthCareProxies;
    }

    public void setHealthCareProxies(String[] healthCareProxies) {
        HealthCareProxies = healthCareProxies;
    }

    public List<EmergencyContactModel> getHealthCareProxyDetails() {
        return HealthCareProxyDetails;
    }

    public void setHealthCareProxyDetails(List<EmergencyContactModel> healthCareProxyDetails) {
        HealthCareProxyDetails = healthCareProxyDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (HasDNR == null ? 0 : HasDNR ? 1 : 2));
        dest.writeStringArray(HealthCareProxies);
        dest.writeTypedList(HealthCareProxyDetails);
    }
}
