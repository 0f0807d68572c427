/*
 * Medicine reminder holding a name, a time point and a weekly repeat mask, with bit 0 for Monday
 * through bit 6 for Sunday. Both constructors and the boolean setter route through setRepeat(int),
 * so the stored mask never has all day bits clear.
 */
package com.valbelia.bluetooth.bean;

import android.support.annotation.NonNull;

import java.util.Date;

public class MedicineRemindItem {

    @NonNull
    public String medicine;

    @NonNull
    public Date timePoint;

    /**
     * 0x07F sets all seven day bits, meaning every day.
     */
    private int repeat = 0x07F;

    public MedicineRemindItem(@NonNull String medicine, @NonNull Date timePoint, int repeat) {
        this.medicine = medicine;
        this.timePoint = timePoint;
        setRepeat(repeat);
    }

    public MedicineRemindItem(@NonNull String medicine, @NonNull Date timePoint) {
        this(medicine, timePoint, 0x07F);
    }

    public int getRepeat() {
        return repeat;
    }

    /**
     * Bits above the seven day bits are kept when any day bit is set, so 0x81 stays 0x81, while
     * 0x80 becomes 0x7F.
     */
    public void setRepeat(int repeat) {
        // No day bit set falls back to every day
        this.repeat = (repeat & 0x07F)==0 ? 0x07F : repeat;
    }

    public void setRepeat(boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) {
        int repeat = 0;
        if(monday) repeat |= 0x01;
        if(tuesday) repeat |= 0x02;
        if(wednesday) repeat |= 0x04;
        if(thursday) repeat |= 0x08;
        if(friday) repeat |= 0x10;
        if(saturday) repeat |= 0x20;
        if(sunday) repeat |= 0x40;
        // Monday and Friday alone give 0x11; all false gives 0, which setRepeat turns into 0x7F.
        setRepeat(repeat);
    }
}
