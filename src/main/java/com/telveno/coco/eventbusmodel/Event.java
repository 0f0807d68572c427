package com.telveno.coco.eventbusmodel;

/**
 * Holder of app-wide events.
 */
public class Event {

    /**
     * An SOS from the band; canceled is true when the SOS was called off.
     */
    public static class SOS {

        /**
         * Public and not final, so any holder of the event can change it after posting.
         */
        public boolean canceled;

        public SOS(boolean canceled) {
            this.canceled = canceled;
        }
    }
}
