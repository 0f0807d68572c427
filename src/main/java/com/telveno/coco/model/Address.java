/*
 * Postal address value with six string parts, made Parcelable so Android can flatten and rebuild
 * it. writeToParcel and the parcel constructor must stay in step field by field. getSmartAddress
 * joins the parts into one display line.
 */
package com.telveno.coco.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Address implements Parcelable {

    /**
     * Every part starts as an empty string, so a new Address returns no nulls; a setter or a
     * parcel round trip can still store null.
     */
    private String Line1 ="";
    private String Line2 ="";
    private String City ="";
    private String State ="";
    private String Country ="";
    private String PostCode ="";

    public Address() {
    }

    /**
     * Reads Line1, Line2, City, State, Country, PostCode in the same order that writeToParcel
     * writes them; reordering only one side would shift values into the wrong fields.
     */
    protected Address(Parcel in) {
        Line1 = in.readString();
        Line2 = in.readString();
        City = in.readString();
        State = in.readString();
        Country = in.readString();
        PostCode = in.readString();
    }

    /**
     * Android looks up this public static CREATOR to rebuild Address objects and arrays from a
     * Parcel.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public String getLine1() {
        return Line1;
    }

    public void setLine1(String line1) {
        Line1 = line1;
    }

    public String getLine2() {
        return Line2;
    }

    public void setLine2(String line2) {
        Line2 = line2;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getPostCode() {
        return PostCode;
    }

    public void setPostCode(String postCode) {
        PostCode = postCode;
    }

    /**
     * Builds the line as Line2, Line1, City, State, PostCode, Country. For example, Line1 "1 Main
     * St", Line2 "Apt 2", City "Springfield", State "IL", PostCode "62701", Country "US" gives
     * "Apt 2 1 Main St , Springfield , IL 62701 , US ".
     */
    public String getSmartAddress(){
        String address = "";
        if(Line2!=null)  address+=Line2+" ";
        if(Line1!=null)  address+=Line1+" ";
        if(City!=null)  {
            // The separator depends on the whole text built so far, so a comma appears only when
            // something already precedes this part.
            if(!address.equals("")) address+=", ";
            address+= City+" ";
        }
        if(State!=null)  {
            if(!address.equals("")) address+=", ";
            address+=State+" ";
        }
        // PostCode gets no comma, so it follows State with only a space.
        if(PostCode!=null)  address+=PostCode+" ";
        if(Country!=null)  {
            if(!address.equals("")) address+=", ";
            address+=Country+" ";
        }
        return address;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Line1);
        dest.writeString(Line2);
        dest.writeString(City);
        dest.writeString(State);
        dest.writeString(Country);
        dest.writeString(PostCode);
    }
}
