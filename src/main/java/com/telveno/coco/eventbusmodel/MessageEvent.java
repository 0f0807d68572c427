package com.telveno.coco.eventbusmodel;

/**
 * A named event with one payload, for example ("connect_state", 3) for the band's connection
 * state or ("ota", true). The nested classes are the firmware-update events.
 */
public class MessageEvent {

    private String message;
    /**
     * The payload type depends on the message: an int for "connect_state", a boolean for "ota".
     * Receivers must check the message before casting it.
     */
    private Object object;

    /**
     * Neither argument is checked, so both may be null.
     */
    public MessageEvent(String message, Object object) {
        this.message = message;
        this.object = object;
    }

    public String getMessage() {
        return message;
    }

    public Object getObject() {
        return object;
    }

    /**
     * Posted sticky while a firmware update runs; its presence is the flag.
     */
    public static class InDFUProgress {
    }

    /**
     * Asks for the band to be reconnected (or not) once a firmware update is over.
     */
    public static class AutoReconnect {

        /**
         * true to reconnect after the update, false to leave the band disconnected.
         */
        public boolean autoReconnect;

        public AutoReconnect(boolean autoReconnect) {
            this.autoReconnect = autoReconnect;
        }
    }

    /**
     * The firmware the band reports: version (for example "V1.2.3"), bracelet type and platform
     * code.
     */
    public static class FirmwareInfo {

        public String version;
        public int braceletType;
        public int platformCode;

        public FirmwareInfo(String version, int braceletType, int platformCode) {
            this.version = version;
            this.braceletType = braceletType;
            this.platformCode = platformCode;
        }

        @Override
        public String toString() {
            // For logs only. A null version prints as null.
            return "FirmwareInfo{version='" + version + "', braceletType=" + braceletType
                    + ", platformCode=" + platformCode + "}";
        }
    }
}
