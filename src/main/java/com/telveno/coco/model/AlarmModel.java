/*
 * Serializable record for one alarm: id and user id strings, Created, Time and Date strings,
 * nullable Repeat and Active flags, a DayOfWeek string array, and a primitive Synced flag. It has
 * only accessors, with no parsing or checks on any value.
 */
package com.telveno.coco.model;

import java.io.Serializable;

public class AlarmModel implements Serializable {

    /**
     * A fixed serialVersionUID lets previously serialized instances still be read after compatible
     * changes to the class; changing it makes those old streams fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String Id;
    private String UserId;
    private String Created;
    private String Time;
    /**
     * Repeat and Active are boxed Booleans, so they may be null, and unboxing a null one throws
     * NullPointerException.
     */
    private Boolean Repeat;
    private String[] DayOfWeek;
    private Boolean Active;
    private String Date;
    /**
     * A primitive boolean, so it is false on every new instance.
     */
    private boolean Synced;
    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public String getCreated() {
        return Created;
    }

    public void setCreated(String Created) {
        this.Created = Created;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String Time) {
        this.Time = Time;
    }

    public Boolean getRepeat() {
        return Repeat;
    }

    public void setRepeat(Boolean Repeat) {
        this.Repeat = Repeat;
    }

    public String[] getDayOfWeek() {
        return DayOfWeek;
    }

    public void setDayOfWeek(String[] DayOfWeek) {
        this.DayOfWeek = DayOfWeek;
    }

    public Boolean getActive() {
        return Active;
    }

    public void setActive(Boolean Active) {
        this.Active = Active;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }
    public boolean isSynced() {
        return Synced;
    }

    public void setSynced(boolean synced) {
        Synced = synced;
    }
}
