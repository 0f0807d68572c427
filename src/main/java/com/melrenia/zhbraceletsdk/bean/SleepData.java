package com.melrenia.zhbraceletsdk.bean;

/**
 * @文件名: SleepData
 * @功能描述: 睡眠分段
 */
public class SleepData {
    /**
     * One sleep stage: its start as "HH:mm" and its type as a digit string.
     */
    private String StartTime;
    /**
     * It is null until set, so call equals on the literal, e.g. "1".equals(getSleep_type()); ==
     * would compare references.
     */
    private String Sleep_type;

    public SleepData() {
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getSleep_type() {
        return Sleep_type;
    }

    public void setSleep_type(String sleep_type) {
        Sleep_type = sleep_type;
    }
}
