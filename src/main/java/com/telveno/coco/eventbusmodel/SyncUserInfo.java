/*
 * Event carrying one public boolean, isSync, set at construction time.
 */
package com.telveno.coco.eventbusmodel;

public class SyncUserInfo {

    public boolean isSync;

    public SyncUserInfo(boolean isSync) {
        this.isSync = isSync;
    }
}
