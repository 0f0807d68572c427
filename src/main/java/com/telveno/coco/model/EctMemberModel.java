/*
 * Plain holder for one member's identity, phone, emergency-contact flag, status and an attached
 * Location, exposed through getter and setter pairs with no validation or derived values. Nothing
 * is shared between instances, and any field may stay null until its setter runs.
 */
package com.telveno.coco.model;

public class EctMemberModel {

    private String UserId;
    private String LastName;
    private String FirstName;
    private String Phone;
    /**
     * Boxed Boolean, so the flag is null when never set; a caller unboxing getEmergencyContact()
     * into a boolean would throw in that case.
     */
    private Boolean IsEmergencyContact;
    private String Status;
    private Location location;



    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        this.UserId = userId;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        this.LastName = lastName;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        this.Phone = phone;
    }

    public Boolean getEmergencyContact() {
        return IsEmergencyContact;
    }

    public void setEmergencyContact(Boolean emergencyContact) {
        IsEmergencyContact = emergencyContact;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
