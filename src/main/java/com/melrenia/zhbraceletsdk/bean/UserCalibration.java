/*
 * Holds one calibration triple (heart rate, systolic and diastolic pressure) filled only through
 * setters; a fresh object reads 0 for all three, which cannot be told apart from a stored zero.
 */
package com.melrenia.zhbraceletsdk.bean;

/**
 * @文件名: UserCalibration
 */
public class UserCalibration {
    /**
     * Calibration values for heart rate and blood pressure; the service keeps them across runs.
     */
    private int UserCalibrationHR;
    private int UserCalibrationSBP;
    private int UserCalibrationDBP;

    public UserCalibration() {
    }

    public int getUserCalibrationHR() {
        return UserCalibrationHR;
    }

    public void setUserCalibrationHR(int userCalibrationHR) {
        UserCalibrationHR = userCalibrationHR;
    }

    public int getUserCalibrationSBP() {
        return UserCalibrationSBP;
    }

    public void setUserCalibrationSBP(int userCalibrationSBP) {
        UserCalibrationSBP = userCalibrationSBP;
    }

    public int getUserCalibrationDBP() {
        return UserCalibrationDBP;
    }

    public void setUserCalibrationDBP(int userCalibrationDBP) {
        UserCalibrationDBP = userCalibrationDBP;
    }
}
