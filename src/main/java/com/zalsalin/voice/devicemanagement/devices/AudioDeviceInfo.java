/*
 * Describes one audio device in the app's own terms. Its type codes match the platform's numbering
 * for the listed kinds, and it also holds name, input and output ids, active flag, input and
 * output channel layouts, and vendor and product ids. Instances are mutable. They are built either
 * through the full constructor or through the no-arg constructor plus chained setters, and copy()
 * uses the setter chain. equals and hashCode cover every field, and typeToString gives readable
 * type names for logs.
 */
package com.zalsalin.voice.devicemanagement.devices;

import android.support.annotation.NonNull;

import com.zalsalin.voice.devicemanagement.utils.Copyable;

import java.util.Objects;

/**
 * Represents the API level 23 audio device information object.
 */
public final class AudioDeviceInfo implements Copyable<AudioDeviceInfo> {
    /**
     * Only these seven codes are named. Any other value, such as 5, is still storable but prints
     * as Undefined.
     */
    public static final int TYPE_UNKNOWN               = 0;
    public static final int TYPE_BUILTIN_EARPIECE   = 1;
    public static final int TYPE_BUILTIN_SPEAKER    = 2;
    public static final int TYPE_WIRED_HEADSET      = 3;
    public static final int TYPE_WIRED_HEADPHONES   = 4;
    public static final int TYPE_BLUETOOTH_SCO      = 7;
    public static final int TYPE_USB_DEVICE         = 11;



    /**
     * This is a non-static inner class, so creating one needs an enclosing AudioDeviceInfo
     * instance. It holds a channel count and mask pair.
     */
    public final class ChannelLayout
            implements Copyable<ChannelLayout> {
        private int mChannelNumber;
        private int mChannelMask;


        public ChannelLayout(int channelNumber, int channelMask) {
            mChannelNumber = channelNumber;
            mChannelMask = channelMask;
        }

        public ChannelLayout(@NonNull ChannelLayout other) {
            mChannelNumber =   other.mChannelNumber;
            mChannelMask =     other.mChannelMask;
        }

        /**
         * Leaves both fields at 0.
         */
        public ChannelLayout() {
        }

        @Override
        public ChannelLayout copy() {
            return new ChannelLayout(mChannelNumber, mChannelMask);
        }

        /**
         * Two layouts are equal when both count and mask match.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (!(obj instanceof ChannelLayout)) return false;
            ChannelLayout layout = ((ChannelLayout) obj);

            return mChannelNumber == layout.mChannelNumber &&
                   mChannelMask ==   layout.mChannelMask;
        }

        /**
         * Example: mask 12 and number 2 give 17*31+12=539, then 539*31+2=16711.
         */
        @Override
        public int hashCode() {
            int result  =   17;
            result      =   31 * result + mChannelMask;
            result      =   31 * result + mChannelNumber;

            return result;
        }

        @Override
        public String toString() {
            return "ChannelLayout{" +
                    "mChannelNumber='" + mChannelNumber +
                    ", mChannelMask=" + mChannelMask +
                    '}';
        }
    }

    /**
     * Formats a type as its constant name with the code in parentheses. Example: 3 gives
     * "TYPE_WIRED_HEADSET(3)" and 6 gives "Undefined(6)".
     */
    public static String typeToString(int  type) {
        switch (type){

            case TYPE_UNKNOWN :
                    return  "TYPE_UNKNOWN(" + TYPE_UNKNOWN +")";

            case TYPE_BUILTIN_EARPIECE:
                return  "TYPE_BUILTIN_EARPIECE(" + TYPE_BUILTIN_EARPIECE +")";


            case TYPE_BUILTIN_SPEAKER:
                return  "TYPE_BUILTIN_SPEAKER(" + TYPE_BUILTIN_SPEAKER +")";


            case TYPE_WIRED_HEADSET:
                return  "TYPE_WIRED_HEADSET(" + TYPE_WIRED_HEADSET +")";

            case TYPE_WIRED_HEADPHONES:
                return  "TYPE_WIRED_HEADPHONES(" + TYPE_WIRED_HEADPHONES +")";


            case TYPE_BLUETOOTH_SCO:
                return  "TYPE_BLUETOOTH_SCO(" + TYPE_BLUETOOTH_SCO +")";

            case TYPE_USB_DEVICE:
                return  "TYPE_USB_DEVICE(" + TYPE_USB_DEVICE +")";

            default:
                return  "Undefined(" + type +")";
        }
    }




    /**
     * Non-null when set through the full constructor or setName, but the no-arg constructor leaves
     * it null until setName is called.
     */
    @NonNull private String mName;
    private int mType;
    private int mInputId;
    private int mOutputId;
    private boolean mIsActive;

    private ChannelLayout mInputChannelLayout;
    private ChannelLayout mOutputChannelLayout;
    private int mVendorId;
    private int mProductId;

    /**
     * Throws NullPointerException at once for a null name. The layouts are stored by reference and
     * may be null.
     */
    public AudioDeviceInfo(@NonNull String name,
                           int type,
                           int inputId,
                           int outputId,
                           boolean isActive,
                           final ChannelLayout inputChannelLayout,
                           final ChannelLayout outputChannelLayout,
                           final int vendorId,
                           final int productId) {
        mName = Objects.requireNonNull(name);
        mType = type;
        mInputId = inputId;
        mOutputId = outputId;
        mIsActive = isActive;
        mInputChannelLayout = inputChannelLayout;
        mOutputChannelLayout = outputChannelLayout;
        mVendorId = vendorId;
        mProductId = productId;
    }

    /**
     * Leaves every field at its default, with the name null and the layouts null, for use with the
     * setters.
     */
    public AudioDeviceInfo() { }

    /**
     * Builds a new object via the setter chain. Scalar fields are duplicated, but both
     * ChannelLayout references are shared with the source, so changing a layout through one object
     * is seen by the other.
     */
    @Override
    public AudioDeviceInfo copy() {
        return new AudioDeviceInfo()
                   .setName(mName)
                   .setType(mType)
                   .setInputId(mInputId)
                   .setOutputId(mOutputId)
                   .setIsActive(mIsActive)
                   .setInputChannelLayout(mInputChannelLayout)
                   .setOutputChannelLayout(mOutputChannelLayout)
                   .setVendorId(mVendorId)
                   .setProductId(mProductId);
    }

    @NonNull
    public String name() {
        return mName;
    }

    public int type() {
        return mType;
    }

    public int inputId() {
        return mInputId;
    }

    public int outputId() {
        return mOutputId;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public ChannelLayout inputChannelLayout() {
        return mInputChannelLayout;
    }

    public ChannelLayout outputChannelLayout() {
        return mOutputChannelLayout;
    }

    public int vendorId() {
        return mVendorId;
    }

    public int productId() {
        return mProductId;
    }

    /**
     * Every setter returns this so calls can be chained, as copy() does. Only the name rejects
     * null.
     */
    public AudioDeviceInfo setName(@NonNull String name) {
        mName = Objects.requireNonNull(name);
        return this;
    }

    public AudioDeviceInfo setType(int type) {
        mType = type;
        return this;
    }

    public AudioDeviceInfo setInputId(int inputId) {
        mInputId = inputId;
        return this;
    }

    public AudioDeviceInfo setOutputId(int outputId) {
        mOutputId = outputId;
        return this;
    }

    public AudioDeviceInfo setIsActive(boolean isActive) {
        mIsActive = isActive;
        return this;
    }

    public AudioDeviceInfo setInputChannelLayout(final ChannelLayout inputChannelLayout) {
        mInputChannelLayout = inputChannelLayout;
        return this;
    }

    public AudioDeviceInfo setOutputChannelLayout(final ChannelLayout outputChannelLayout) {
        mOutputChannelLayout = outputChannelLayout;
        return this;
    }

    public AudioDeviceInfo setVendorId(final int vendorId) {
        mVendorId = vendorId;
        return this;
    }

    public AudioDeviceInfo setProductId(final int productId) {
        mProductId = productId;
        return this;
    }

    /**
     * Each predicate compares the stored type with one named code, so an undefined code makes all
     * of them false.
     */
    public boolean isTypeUnknown() {
        return mType == TYPE_UNKNOWN;
    }
    public  boolean isTypeBuiltinEarpiece() { return mType == TYPE_BUILTIN_EARPIECE; }
    public boolean isTypeBuiltinSpeaker() { return mType == TYPE_BUILTIN_SPEAKER; }
    public boolean isTypeWiredHeadset() { return mType == TYPE_WIRED_HEADSET; }
    public boolean isTypeWiredHeadphones() {
        return mType == TYPE_WIRED_HEADPHONES;
    }
    public boolean isTypeBluetoothSco()  { return mType == TYPE_BLUETOOTH_SCO; }
    public  boolean isTypeUsbDevice() { return  mType == TYPE_USB_DEVICE; }

    /**
     * Calls equals on this object's name and both layouts, so those must be non-null here. A null
     * field in the other object only makes the result false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;

        if (!(obj instanceof  AudioDeviceInfo)) return false;

        AudioDeviceInfo other = ((AudioDeviceInfo) obj);

        return mName.equals(other.mName) &&
               mType == other.mType &&
               mInputId == other.mInputId &&
               mOutputId == other.mOutputId &&
               mIsActive == other.mIsActive &&
                mInputChannelLayout.equals(other.mInputChannelLayout) &&
                mOutputChannelLayout.equals(other.mOutputChannelLayout) &&
                mVendorId == other.mVendorId &&
                mProductId == other.mProductId;
    }

    /**
     * Combines the same nine fields as equals, so equal objects hash alike. It needs a non-null
     * name and non-null layouts.
     */
    @Override
    public int hashCode() {
        int result  =   17;
        result      =   31 * result + mName.hashCode();
        result      =   31 * result + mType;
        result      =   31 * result + mInputId;
        result      =   31 * result + mOutputId;
        result      =   31 * result + (mIsActive ? 1 : 0);
        result      =   31 * result + mInputChannelLayout.hashCode();
        result      =   31 * result + mOutputChannelLayout.hashCode();
        result      =   31 * result + mVendorId;
        result      =   31 * result + mProductId;

        return result;
    }

    /**
     * Shows the type through typeToString. A null layout prints as "null".
     */
    @Override
    public String toString() {
        return "AudioDeviceInfo{" +
                "mName='" + mName + '\'' +
                 ", mType=" + typeToString(mType) +
               ", mInputId=" + mInputId +
               ", mOutputId=" + mOutputId +
               ", mIsActive=" + mIsActive +
               ", mInputChannelLayout=" + mInputChannelLayout +
               ", mOutputChannelLayout=" + mOutputChannelLayout +
               ", mVendorId=" + mVendorId +
               ", mProductId=" + mProductId +
               '}';
    }
}
