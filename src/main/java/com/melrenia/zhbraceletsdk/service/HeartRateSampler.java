package com.melrenia.zhbraceletsdk.service;

/**
 * @文件名: HeartRateSampler
 * @功能描述: 测量中的心率
 */
class HeartRateSampler {
    /**
     * Readings accepted since the measurement was opened. Static, like the window, because one
     * measurement runs at a time.
     */
    static int sampleCount = 0;

    /**
     * The last WINDOW accepted readings; the reported heart rate is their average, so one stray
     * reading moves it only a little.
     */
    static final int WINDOW = 5;
    static final int MIN_HR = 30;
    static final int MAX_HR = 220;
    private static final int[] window = new int[WINDOW];

    /**
     * Returns the averaged heart rate, or 0 while the reading is out of 30..220 (no contact yet),
     * which is not counted.
     */
    static int addSample(int hr) {
        if (hr < MIN_HR || hr > MAX_HR) {
            return 0;
        }
        // The slot cycles 0..4, so after five readings each new one overwrites the oldest.
        window[sampleCount % WINDOW] = hr;
        sampleCount++;
        // Until five readings are in, only the filled slots are averaged, so empty zeros never
        // pull the result down; e.g. 70, 72, 74 gives 72.
        int count = Math.min(sampleCount, WINDOW);
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += window[i];
        }
        // Float division then rounding: 70 and 71 give 70.5, reported as 71.
        return Math.round(sum / (float) count);
    }

    /**
     * Empties the window; sampleCount is cleared by the caller.
     */
    static void reset() {
        for (int i = 0; i < WINDOW; i++) {
            window[i] = 0;
        }
    }
}
