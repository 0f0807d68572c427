/*
 * Wraps one Address that starts as a new instance, so getAddress is not null unless
 * setAddress(null) is called; the field name matches its type name.
 */
package com.telveno.coco.model;

public class UserAddressModel {
    private Address Address = new Address();

    public com.telveno.coco.model.Address getAddress() {
        return Address;
    }

    public void setAddress(com.telveno.coco.model.Address address) {
        Address = address;
    }
}
