/*
 * Plain holder for one medication dose (nickname, numeric dose value, dose unit, route and a local
 * time kept as a string), with getters, setters and a readable toString and no other logic.
 */
package com.telveno.coco.model;

public class MedicationEntity {
    private String Nickname;
    /**
     * Held as a double, so it starts at 0.0; in Medication the dose value is a string that
     * defaults to "2".
     */
    private double DoseValue;
    private String DoseUnit;
    private String Route;
    private String LocalTime;

    public String getNickname() {
        return Nickname;
    }

    public void setNickname(String nickname) {
        Nickname = nickname;
    }

    public double getDoseValue() {
        return DoseValue;
    }

    public void setDoseValue(double doseValue) {
        DoseValue = doseValue;
    }

    public String getDoseUnit() {
        return DoseUnit;
    }

    public void setDoseUnit(String doseUnit) {
        DoseUnit = doseUnit;
    }

    public String getRoute() {
        return Route;
    }

    public void setRoute(String route) {
        Route = route;
    }

    public String getLocalTime() {
        return LocalTime;
    }

    public void setLocalTime(String localTime) {
        LocalTime = localTime;
    }

    @Override
    public String toString() {
        return "MedicationEntity{" +
                "Nickname='" + Nickname + '\'' +
                ", DoseValue=" + DoseValue +
                ", DoseUnit='" + DoseUnit + '\'' +
                ", Route='" + Route + '\'' +
                ", LocalTime='" + LocalTime + '\'' +
                '}';
    }
}
