/*
 * Event wrapping one public boolean, flag, set by the constructor.
 */
package com.telveno.coco.eventbusmodel;

public class ReveivedEct {

    public boolean flag;

    public ReveivedEct(boolean flag) {
        this.flag = flag;
    }
}
