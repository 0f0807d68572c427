/*
 * Event holding one string in the public field leave, stored without checks.
 */
package com.telveno.coco.eventbusmodel;

public class LeaveEct {
    public String leave;

    public LeaveEct(String leave) {
        this.leave = leave;
    }
}
