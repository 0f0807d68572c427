/*
 * Holds a night's sleep as a list of stages, each with a timestamp, a local date-time string, a
 * type id and a duration. In the doc comment's sample, each stage starts where the previous one
 * ends: 1531656813 plus 300 gives 1531657113, the next timestamp. toString nests each stage's own
 * toString.
 */
package com.telveno.coco.model;

import java.util.List;

public class SleepModel {

    /**
     * stages : [{"timestamp":1531656813,"local_datetime":"2018-07-16 00:06:53+08:00","type_id":5,"duration_s":300},{"timestamp":1531657113,"local_datetime":"2018-07-16 00:11:53+08:00","type_id":4,"duration_s":900},{"timestamp":1531658013,"local_datetime":"2018-07-16 00:26:53+08:00","type_id":5,"duration_s":1200},{"timestamp":1531659213,"local_datetime":"2018-07-16 00:46:53+08:00","type_id":5,"duration_s":480},{"timestamp":1531659693,"local_datetime":"2018-07-16 00:54:53+08:00","type_id":4,"duration_s":2700},{"timestamp":1531662393,"local_datetime":"2018-07-16 01:39:53+08:00","type_id":5,"duration_s":4560},{"timestamp":1531666953,"local_datetime":"2018-07-16 02:55:53+08:00","type_id":4,"duration_s":2640},{"timestamp":1531669593,"local_datetime":"2018-07-16 03:39:53+08:00","type_id":5,"duration_s":1680},{"timestamp":1531671273,"local_datetime":"2018-07-16 04:07:53+08:00","type_id":4,"duration_s":4320},{"timestamp":1531675593,"local_datetime":"2018-07-16 05:19:53+08:00","type_id":5,"duration_s":1500},{"timestamp":1531677093,"local_datetime":"2018-07-16 05:44:53+08:00","type_id":4,"duration_s":1860},{"timestamp":1531678953,"local_datetime":"2018-07-16 06:15:53+08:00","type_id":5,"duration_s":540},{"timestamp":1531679493,"local_datetime":"2018-07-16 06:24:53+08:00","type_id":4,"duration_s":1320},{"timestamp":1531680813,"local_datetime":"2018-07-16 06:46:53+08:00","type_id":5,"duration_s":1680},{"timestamp":1531682493,"local_datetime":"2018-07-16 07:14:53+08:00","type_id":1,"duration_s":600},{"timestamp":1531683093,"local_datetime":"2018-07-16 07:24:53+08:00","type_id":5,"duration_s":1320},{"timestamp":1531684413,"local_datetime":"2018-07-16 07:46:53+08:00","type_id":4,"duration_s":2340},{"timestamp":1531686753,"local_datetime":"2018-07-16 08:25:53+08:00","type_id":5,"duration_s":4320}]
     */

    private List<StagesBean> stages;
    /**
     * Returns null until setStages is called; the list is returned as stored, not copied.
     */
    public List<StagesBean> getStages() {
        return stages;
    }

    public void setStages(List<StagesBean> stages) {
        this.stages = stages;
    }

    /**
     * Delegates to the list's toString, which calls StagesBean.toString for each element.
     */
    @Override
    public String toString() {
        return "SleepModel{" +
                "stages=" + stages +
                '}';
    }

    /**
     * One sleep stage; the sample shows type ids 1, 4 and 5, but no code here gives them meaning.
     */
    public static class StagesBean {
        /**
         * timestamp : 1531656813
         * local_datetime : 2018-07-16 00:06:53+08:00
         * type_id : 5
         * duration_s : 300
         */

        private long timestamp;
        private String local_datetime;
        private int type_id;
        /**
         * Kept as a double even though the sample durations are whole numbers, so toString prints
         * 300 as 300.0; PostSleepModel stores its duration as a long instead.
         */
        private double duration_s;

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getLocal_datetime() {
            return local_datetime;
        }

        public void setLocal_datetime(String local_datetime) {
            this.local_datetime = local_datetime;
        }

        public int getType_id() {
            return type_id;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public double getDuration_s() {
            return duration_s;
        }

        public void setDuration_s(double duration_s) {
            this.duration_s = duration_s;
        }

        @Override
        public String toString() {
            return "StagesBean{" +
                    "timestamp=" + timestamp +
                    ", local_datetime='" + local_datetime + '\'' +
                    ", type_id=" + type_id +
                    ", duration_s=" + duration_s +
                    '}';
        }
    }
}
