package com.telveno.coco.interfaces;

/**
 * Told when a video call ends on the other side; code says why (for example "DECLINE").
 */
public interface OnVideoCallBackListener {
    /**
     * code is a String, so compare it with equals, not ==.
     */
    void onCancel(String code, String message);
}
