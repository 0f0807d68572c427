/*
 * Holds one notification: its ids, text, level, category, device, numeric Code and Created and
 * Modified timestamps. It also holds the givee's id, names, avatar and phone. Each field has a
 * plain getter and setter. The class is Serializable, so it can travel through Java serialization,
 * for example as an Intent extra. Every field is a String or a boxed number, and those types are
 * Serializable themselves.
 */
package com.telveno.coco.vo;

import java.io.Serializable;

public class NotificationVo implements Serializable {
    private String Id;
    private String UserId;
    private String Text;
    private String GiveeId;
    private String Level;
    private String Category;
    private String Device;
    /**
     * Code is a nullable Integer; nothing here limits it to a set of known values.
     */
    private Integer Code;
    /**
     * Created and Modified are nullable Longs, and their unit and epoch are not defined in this
     * class.
     */
    private Long Created;
    private Long Modified;
    /**
     * The givee's names, avatar and phone sit beside GiveeId as separate strings. Nothing here
     * looks them up from that id or checks them against it.
     */
    private String GiveeFirstName;
    private String GiveeLastName;
    private String GiveeAvatar;
    private String GiveePhone;

    public NotificationVo() {
    }

    public String getId() {
        return Id;
    }

    public void setId(String value) {
        Id = value;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String value) {
        UserId = value;
    }

    public String getText() {
        return Text;
    }

    public void setText(String value) {
        Text = value;
    }

    public String getGiveeId() {
        return GiveeId;
    }

    public void setGiveeId(String value) {
        GiveeId = value;
    }

    public String getLevel() {
        return Level;
    }

    public void setLevel(String value) {
        Level = value;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String value) {
        Category = value;
    }

    public String getDevice() {
        return Device;
    }

    public void setDevice(String value) {
        Device = value;
    }

    public Integer getCode() {
        return Code;
    }

    public void setCode(Integer value) {
        Code = value;
    }

    public Long getCreated() {
        return Created;
    }

    public void setCreated(Long value) {
        Created = value;
    }

    public Long getModified() {
        return Modified;
    }

    public void setModified(Long value) {
        Modified = value;
    }

    public String getGiveeFirstName() {
        return GiveeFirstName;
    }

    public void setGiveeFirstName(String value) {
        GiveeFirstName = value;
    }

    public String getGiveeLastName() {
        return GiveeLastName;
    }

    public void setGiveeLastName(String value) {
        GiveeLastName = value;
    }

    public String getGiveeAvatar() {
        return GiveeAvatar;
    }

    public void setGiveeAvatar(String value) {
        GiveeAvatar = value;
    }

    public String getGiveePhone() {
        return GiveePhone;
    }

    public void setGiveePhone(String value) {
        GiveePhone = value;
    }
}
