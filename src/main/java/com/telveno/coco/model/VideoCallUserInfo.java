/*
 * Carries the AvatarUlr, FirstName and DisplayName strings through plain getters and setters.
 * There are no defaults or checks, so each string starts as null until it is set.
 */
package com.telveno.coco.model;

public class VideoCallUserInfo {

    private String AvatarUlr;
    private String FirstName;
    private String DisplayName;

    public String getAvatarUlr() {
        return AvatarUlr;
    }

    public void setAvatarUlr(String avatarUlr) {
        AvatarUlr = avatarUlr;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }
}
