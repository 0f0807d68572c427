/*
 * Describes one row of a settings list: a title, an info string, an icon drawable, an id, two
 * separate int type fields and open and lock flags. It also defines consecutive TYPE_ constants
 * from 110 to 122.
 */
package com.telveno.coco.model;

import android.graphics.drawable.Drawable;

public class SettingItemModel {
    /**
     * Values run 110 to 122 with no gaps; TYPE_TITLE here is 121, a different value from
     * SettingBaseModel.TYPE_TITLE, which is 3.
     */
    public static final int TYPE_GENDER = 110;

    public static final int TYPE_BIRTH = 111;
    public static final int TYPE_HEIGHT = 112;
    public static final int TYPE_WEIGHT = 113;
    public static final int TYPE_MEDICAL = 114;
    public static final int TYPE_ALLERGIES = 115;
    public static final int TYPE_AMD = 116;
    public static final int TYPE_WAKE_UP = 117;
    public static final int TYPE_BREAKFAST = 118;
    public static final int TYPE_LUNCH = 119;
    public static final int TYPE_DINER = 120;
    public static final int TYPE_TITLE = 121;
    public static final int TYPE_BEDTIME = 122;

    /**
     * itemType and viewType are independent fields; setting one does not change the other.
     */
    private int itemType;
    /**
     * Package-private, so classes in this package can read and write it without the accessors.
     */
    int id;
    /**
     * The title starts as "" while the info string and drawable start as null.
     */
    private String settingItemTitle = "";
    private String settingItemInfo;
    private Drawable drawable;
    private int viewType;
    private boolean isOpen;
    /**
     * Items start unlocked and, with isOpen defaulting to false, closed.
     */
    private boolean lock = false;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSettingItemTitle() {
        return settingItemTitle;
    }

    public void setSettingItemTitle(String settingItemTitle) {
        this.settingItemTitle = settingItemTitle;
    }

    public String getSettingItemInfo() {
        return settingItemInfo;
    }

    public void setSettingItemInfo(String settingItemInfo) {
        this.settingItemInfo = settingItemInfo;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Writes the isOpen field that isOpen() reads.
     */
    public void setOpen(boolean open) {
        isOpen = open;
    }
}
