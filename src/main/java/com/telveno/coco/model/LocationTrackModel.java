/*
 * Holds location-tracking settings (a tracking flag, a delay, an interval and a geofencing flag)
 * and a list of named safe zones, each with a radius, an id and a postal address. All three levels
 * implement Parcelable, so the whole tree can be flattened into an Android Parcel and rebuilt. The
 * outer writeToParcel writes the zone list, each zone writes its own address, and each protected
 * Parcel constructor reads the values back in exactly the order they were written. Apart from
 * parceling, the classes only store and return what their setters receive.
 */
package com.telveno.coco.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LocationTrackModel implements Parcelable {
    /**
     * Both booleans default to false and are parceled as one byte each: 1 for true and 0 for
     * false.
     */
    private boolean Tracking = false;
    private int DelayTime;
    /**
     * Boxed, unlike DelayTime, so it starts as null until set.
     */
    private Integer Interval;
    private boolean Geofencing = false;
    /**
     * Stays null until setSafeZones is called; a null list and an empty list each survive a Parcel
     * round trip as they were written.
     */
    private List<SafeZonesBean> SafeZones;

    public boolean isTracking() {
        return Tracking;
    }

    public void setTracking(boolean tracking) {
        Tracking = tracking;
    }

    public int getDelayTime() {
        return DelayTime;
    }

    public void setDelayTime(int delayTime) {
        DelayTime = delayTime;
    }

    public Integer getInterval() {
        return Interval;
    }

    public void setInterval(Integer interval) {
        Interval = interval;
    }

    public boolean isGeofencing() {
        return Geofencing;
    }

    public void setGeofencing(boolean geofencing) {
        Geofencing = geofencing;
    }

    public List<SafeZonesBean> getSafeZones() {
        return SafeZones;
    }

    public void setSafeZones(List<SafeZonesBean> safeZones) {
        SafeZones = safeZones;
    }

    /**
     * One safe zone: a display name, a radius kept as text rather than as a number, an integer id
     * and a nested address.
     */
    public static class SafeZonesBean implements Parcelable {
        private String Name;
        private String Radius;
        private int Id;
        private AddressBean Address;

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getRadius() {
            return Radius;
        }

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public void setRadius(String radius) {
            Radius = radius;
        }

        public AddressBean getAddress() {
            return Address;
        }

        public void setAddress(AddressBean address) {
            Address = address;
        }

        /**
         * Postal address of a zone, made of six nullable strings that are parceled in field order:
         * Line1, Line2, City, State, PostCode, Country.
         */
        public static class AddressBean implements Parcelable {
            private String Line1;
            private String Line2;
            private String City;
            private String State;
            private String PostCode;
            private String Country;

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

            public String getPostCode() {
                return PostCode;
            }

            public void setPostCode(String postCode) {
                PostCode = postCode;
            }

            public String getCountry() {
                return Country;
            }

            public void setCountry(String country) {
                Country = country;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.Line1);
                dest.writeString(this.Line2);
                dest.writeString(this.City);
                dest.writeString(this.State);
                dest.writeString(this.PostCode);
                dest.writeString(this.Country);
            }

            public AddressBean() {
            }

            /**
             * Must read the six strings in the same order writeToParcel wrote them. Every value is
             * a string and nothing in the parcel marks which is which, so swapping two reads would
             * silently swap those fields.
             */
            protected AddressBean(Parcel in) {
                this.Line1 = in.readString();
                this.Line2 = in.readString();
                this.City = in.readString();
                this.State = in.readString();
                this.PostCode = in.readString();
                this.Country = in.readString();
            }

            /**
             * Lets Parcel.readParcelable and the typed-list readers rebuild AddressBean instances;
             * newArray only allocates an array of nulls.
             */
            public static final Parcelable.Creator<AddressBean> CREATOR = new Parcelable.Creator<AddressBean>() {
                @Override
                public AddressBean createFromParcel(Parcel source) {
                    return new AddressBean(source);
                }

                @Override
                public AddressBean[] newArray(int size) {
                    return new AddressBean[size];
                }
            };

            @Override
            public String toString() {
                return "AddressBean{" +
                        "Line1='" + Line1 + '\'' +
                        ", Line2='" + Line2 + '\'' +
                        ", City='" + City + '\'' +
                        ", State='" + State + '\'' +
                        ", PostCode='" + PostCode + '\'' +
                        ", Country='" + Country + '\'' +
                        '}';
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.Name);
            dest.writeString(this.Radius);
            dest.writeInt(this.Id);
            // writeParcelable records the address's class name ahead of its fields, and a null
            // Address is written so that it reads back as null.
            dest.writeParcelable(this.Address, flags);
        }

        public SafeZonesBean() {
        }

        protected SafeZonesBean(Parcel in) {
            this.Name = in.readString();
            this.Radius = in.readString();
            this.Id = in.readInt();
            // Passes the class loader of AddressBean so that the class name written by
            // writeParcelable can be resolved back to AddressBean.
            this.Address = in.readParcelable(AddressBean.class.getClassLoader());
        }

        public static final Parcelable.Creator<SafeZonesBean> CREATOR = new Parcelable.Creator<SafeZonesBean>() {
            @Override
            public SafeZonesBean createFromParcel(Parcel source) {
                return new SafeZonesBean(source);
            }

            @Override
            public SafeZonesBean[] newArray(int size) {
                return new SafeZonesBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format: Tracking byte, DelayTime int, Interval int,
        // Geofencing byte, then the zone list. The Parcel constructor below reads the same
        // sequence.
        dest.writeByte(this.Tracking ? (byte) 1 : (byte) 0);
        dest.writeInt(this.DelayTime);
        // Interval is unboxed to a plain int here and boxed again when the constructor reads it.
        dest.writeInt(this.Interval);
        dest.writeByte(this.Geofencing ? (byte) 1 : (byte) 0);
        // writeTypedList writes the element count followed by each zone's own writeToParcel
        // output, without class names, so reading needs SafeZonesBean.CREATOR.
        dest.writeTypedList(this.SafeZones);
    }

    public LocationTrackModel() {
    }

    protected LocationTrackModel(Parcel in) {
        // Any non-zero byte counts as true, which matches the 1 written for true.
        this.Tracking = in.readByte() != 0;
        this.DelayTime = in.readInt();
        this.Interval = in.readInt();
        this.Geofencing = in.readByte() != 0;
        // Rebuilds the zone list through SafeZonesBean.CREATOR; a list written as null comes back
        // as null rather than as an empty list.
        this.SafeZones = in.createTypedArrayList(SafeZonesBean.CREATOR);
    }

    public static final Creator<LocationTrackModel> CREATOR = new Creator<LocationTrackModel>() {
        @Override
        public LocationTrackModel createFromParcel(Parcel source) {
            return new LocationTrackModel(source);
        }

        @Override
        public LocationTrackModel[] newArray(int size) {
            return new LocationTrackModel[size];
        }
    };

    @Override
    public String toString() {
        // SafeZonesBean does not override toString, so the zones in this output appear as default
        // object strings rather than as their fields.
        return "LocationTrackModel{" +
                "Tracking=" + Tracking +
                ", DelayTime=" + DelayTime +
                ", Interval=" + Interval +
                ", Geofencing=" + Geofencing +
                ", SafeZones=" + SafeZones +
                '}';
    }
}
