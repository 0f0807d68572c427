/*
 * Keeps a user's id, first, last and nick names, photo id and external id, read from JSON with
 * unknown keys ignored; each field has a getter and a setter, so code can build a profile itself
 * or change one after reading it. Every field stays null when its key is absent.
 */
package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The profile of a user: its id, names and photo.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfile {

    private String userId;
    private String firstName;
    private String lastName;
    private String nickName;
    /**
     * Kept as an id string; nothing in this class turns it into a url.
     */
    private String photoId;
    private String externalId;

    public UserProfile() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }
}
