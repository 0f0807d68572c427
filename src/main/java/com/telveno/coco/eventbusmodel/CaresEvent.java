/*
 * Carries an integer kind code and, optionally, a member; the one-argument constructor leaves
 * memberModel null.
 */
package com.telveno.coco.eventbusmodel;

import com.telveno.coco.model.MemberModel;

public class CaresEvent {
    public MemberModel memberModel;
    public int type;
    public CaresEvent(int type) {
        this.type = type;
    }
    public CaresEvent(int type, MemberModel memberModel) {
        this.type = type;
        this.memberModel = memberModel;
    }

}
