/*
 * Holds a weather snapshot: an integer Type plus high, low and current temperatures, all as
 * nullable Integers behind plain getters and setters. Nothing here checks that NowTemp lies
 * between LowTemp and HighTemp or fixes the unit the temperatures use.
 */
package com.telveno.coco.vo;

public class WeatherVo {

    private Integer Type;
    private Integer HighTemp;
    private Integer LowTemp;
    private Integer NowTemp;

    public WeatherVo() {
    }

    public Integer getType() {
        return Type;
    }

    public void setType(Integer value) {
        Type = value;
    }

    public Integer getHighTemp() {
        return HighTemp;
    }

    public void setHighTemp(Integer value) {
        HighTemp = value;
    }

    public Integer getLowTemp() {
        return LowTemp;
    }

    public void setLowTemp(Integer value) {
        LowTemp = value;
    }

    public Integer getNowTemp() {
        return NowTemp;
    }

    public void setNowTemp(Integer value) {
        NowTemp = value;
    }
}
