/*
 * Carries whether a feed send succeeded; the flag is public and mutable.
 */
package com.telveno.coco.eventbusmodel;

public class FeedSendSuccessModel {

    public boolean isSendSuccess;

    public FeedSendSuccessModel(boolean isSendSuccess) {
        this.isSendSuccess = isSendSuccess;
    }
}
