/*
 * Pairs a time text with two integer readings, SBP and DBP, and renders them for logs through
 * toString. The time stays a String, so nothing here parses or checks its format.
 */
package com.melrenia.zhbraceletsdk.bean;

/**
 * @文件名: OffLineBPInfo
 * @功能描述: 血压数据
 */
public class OffLineBPInfo {
    private String OffLineBPInfoTime;
    private int OffLineBPInfoInfoSBP;
    private int OffLineBPInfoInfoDBP;

    public OffLineBPInfo() {
    }

    /**
     * Takes time, SBP, then DBP. Both readings are int, so the compiler cannot catch a swapped
     * pair; callers must keep this order.
     */
    public OffLineBPInfo(String offLineBPInfoTime, int offLineBPInfoInfoSBP, int offLineBPInfoInfoDBP) {
        setOffLineBPInfoTime(offLineBPInfoTime);
        setOffLineBPInfoInfoSBP(offLineBPInfoInfoSBP);
        setOffLineBPInfoInfoDBP(offLineBPInfoInfoDBP);
    }

    @Override
    public String toString() {
        // For time "t", SBP 120 and DBP 80 this yields OffLineBPInfo{OffLineBPInfoTime='t',
        // OffLineBPInfoInfoSBP=120, OffLineBPInfoInfoDBP=80}; a null time prints as 'null' inside
        // the quotes.
        return "OffLineBPInfo{" +
                "OffLineBPInfoTime='" + OffLineBPInfoTime + '\'' +
                ", OffLineBPInfoInfoSBP=" + OffLineBPInfoInfoSBP +
                ", OffLineBPInfoInfoDBP=" + OffLineBPInfoInfoDBP +
                '}';
    }

    public int getOffLineBPInfoInfoDBP() {
        return OffLineBPInfoInfoDBP;
    }

    public int getOffLineBPInfoInfoSBP() {
        return OffLineBPInfoInfoSBP;
    }

    public String getOffLineBPInfoTime() {
        return OffLineBPInfoTime;
    }

    public void setOffLineBPInfoInfoDBP(int offLineBPInfoInfoDBP) {
        OffLineBPInfoInfoDBP = offLineBPInfoInfoDBP;
    }

    public void setOffLineBPInfoInfoSBP(int offLineBPInfoInfoSBP) {
        OffLineBPInfoInfoSBP = offLineBPInfoInfoSBP;
    }

    public void setOffLineBPInfoTime(String offLineBPInfoTime) {
        OffLineBPInfoTime = offLineBPInfoTime;
    }
}
