/*
 * Pairs a date string with a raw, untyped list of PPG data, so readers must cast the list elements
 * themselves.
 */
package com.telveno.coco.entity;

import java.util.List;

public class HealthPpgInfo {

    private String Date;

    private List ppgData;

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public List getPpgData() {
        return ppgData;
    }

    public void setPpgData(List ppgData) {
        this.ppgData = ppgData;
    }
}
