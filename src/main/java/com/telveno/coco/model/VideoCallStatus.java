/*
 * Wraps a single CallStatus string in a public field that also has a getter and setter.
 */
package com.telveno.coco.model;

public class VideoCallStatus {
    public String CallStatus;

    public String getCallStatus() {
        return CallStatus;
    }

    public void setCallStatus(String callStatus) {
        CallStatus = callStatus;
    }
}
