package com.melrenia.zhbraceletsdk.service;

import com.melrenia.zhbraceletsdk.bean.MotionInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @文件名: MotionSampler
 * @功能描述: 计步数据
 */
class MotionSampler {
    /**
     * Motion reports received since the measurement was opened.
     */
    static int sampleCount = 0;

    /**
     * Turns one motion report into today's MotionInfo: steps as sent, calories in kcal and the
     * distance from meters to kilometers, e.g. 2500 m gives 2.5.
     */
    static MotionInfo addSample(int steps, int calorie, int distanceMeters) {
        sampleCount++;
        MotionInfo motionInfo = new MotionInfo();
        // Locale.US keeps the digits ASCII whatever the phone's language; the date is the phone's
        // date when the report arrives.
        motionInfo.setMotionDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        motionInfo.setMotionStep(steps);
        motionInfo.setMotionCalorie(calorie);
        // 1000f keeps the fraction; integer division would turn 2500 m into 2.
        motionInfo.setMotionDistance(distanceMeters / 1000f);
        return motionInfo;
    }
}
