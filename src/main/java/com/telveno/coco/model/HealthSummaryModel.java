/*
 * Flat snapshot of ten int health figures: Steps, Exercise, HealthIndex, three heart-rate values,
 * BloodPressureD, BloodPressureS, EcgHrv and Sleep, behind plain getters and setters. The
 * inherited id is the creation time in milliseconds, and isCorrect accepts the snapshot while that
 * id is positive.
 */
package com.telveno.coco.model;

import com.telveno.library.base.BaseModel;

public class HealthSummaryModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Two snapshots created in the same millisecond receive the same id.
     */
    public HealthSummaryModel() {
        this.id = System.currentTimeMillis();
    }

    /**
     * All figures are primitive int, so an unset one reads as 0 and fractions cannot be stored; a
     * caller with a value like 72.6 must round or truncate it before calling the setter.
     */
    private  int Steps;
    private  int Exercise;
    private  int HealthIndex;
    private  int HeartRateMax;
    private  int HeartRateAvg;
    private  int HeartRateLow;
    private  int BloodPressureD;
    private  int BloodPressureS;
    private  int EcgHrv;
    private  int Sleep;

    public int getSteps() {
        return Steps;
    }

    public void setSteps(int steps) {
        Steps = steps;
    }

    public int getExercise() {
        return Exercise;
    }

    public void setExercise(int exercise) {
        Exercise = exercise;
    }

    public int getHealthIndex() {
        return HealthIndex;
    }

    public void setHealthIndex(int healthIndex) {
        HealthIndex = healthIndex;
    }

    public int getHeartRateMax() {
        return HeartRateMax;
    }

    public void setHeartRateMax(int heartRateMax) {
        HeartRateMax = heartRateMax;
    }

    public int getHeartRateAvg() {
        return HeartRateAvg;
    }

    public void setHeartRateAvg(int heartRateAvg) {
        HeartRateAvg = heartRateAvg;
    }

    public int getHeartRateLow() {
        return HeartRateLow;
    }

    public void setHeartRateLow(int heartRateLow) {
        HeartRateLow = heartRateLow;
    }

    public int getBloodPressureD() {
        return BloodPressureD;
    }

    public void setBloodPressureD(int bloodPressureD) {
        BloodPressureD = bloodPressureD;
    }

    public int getBloodPressureS() {
        return BloodPressureS;
    }

    public void setBloodPressureS(int bloodPressureS) {
        BloodPressureS = bloodPressureS;
    }

    public int getEcgHrv() {
        return EcgHrv;
    }

    public void setEcgHrv(int ecgHrv) {
        EcgHrv = ecgHrv;
    }

    public int getSleep() {
        return Sleep;
    }

    public void setSleep(int sleep) {
        Sleep = sleep;
    }

    /**
     * Checks only the id; zero or negative figures in the other fields never make it fail.
     */
    @Override
    protected boolean isCorrect() {

        return this.id > 0;
    }

}
