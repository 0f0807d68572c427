/*
 * Holds one PPG record as just a Date string and a Details string, both kept unparsed behind a
 * plain getter and setter.
 */
package com.telveno.coco.vo;

public class HealthPpgVo {
    private String Date;
    private String Details;

    public HealthPpgVo() {
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String value) {
        Date = value;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String value) {
        Details = value;
    }
}
