/*
 * Wraps a list of EctMemberModel entries; the reference is stored as passed.
 */
package com.telveno.coco.eventbusmodel;

import com.telveno.coco.model.EctMemberModel;

import java.util.List;

public class EctMemberEvent {

    public List<EctMemberModel> list;

    public EctMemberEvent(List<EctMemberModel> list) {
        this.list = list;
    }
}
