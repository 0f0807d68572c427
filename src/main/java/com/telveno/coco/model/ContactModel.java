/*
 * Holds the list of RelationshipsBean entries. Each entry pairs a UserId and a UseeId with a
 * Relationship string, an Accepted flag, FirstName, LastName, Avatar and Phone strings, and a list
 * of permission strings. All types are plain accessors with no validation, so unset values stay
 * null or false.
 */
package com.telveno.coco.model;

import java.util.List;

public class ContactModel {

    /**
     * Null until setRelationships is called; the setter keeps the caller's list reference rather
     * than a copy.
     */
    private List<RelationshipsBean> Relationships;

    public List<RelationshipsBean> getRelationships() {
        return Relationships;
    }

    public void setRelationships(List<RelationshipsBean> Relationships) {
        this.Relationships = Relationships;
    }

    /**
     * One relationship entry; every setter stores its value unchanged, and no field depends on
     * another.
     */
    public static class RelationshipsBean {
        private String UserId;
        private String UseeId;
        private String Relationship;
        /**
         * A primitive boolean, so it is false until set and cannot be null.
         */
        private boolean Accepted;
        private String FirstName;
        private String Avatar;
        private String LastName;
        private String Phone;
        /**
         * Kept as raw strings; nothing here restricts their values or removes duplicates, and the
         * setter keeps the given list reference.
         */
        private List<String> Permissions;

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String UserId) {
            this.UserId = UserId;
        }

        public String getUseeId() {
            return UseeId;
        }

        public void setUseeId(String UseeId) {
            this.UseeId = UseeId;
        }

        public String getRelationship() {
            return Relationship;
        }

        public void setRelationship(String Relationship) {
            this.Relationship = Relationship;
        }

        public boolean isAccepted() {
            return Accepted;
        }

        public void setAccepted(boolean Accepted) {
            this.Accepted = Accepted;
        }

        public String getFirstName() {
            return FirstName;
        }

        public String getAvatar() {
            return Avatar;
        }

        public void setAvatar(String avatar) {
            Avatar = avatar;
        }

        public void setFirstName(String FirstName) {
            this.FirstName = FirstName;
        }

        public String getLastName() {
            return LastName;
        }

        public void setLastName(String LastName) {
            this.LastName = LastName;
        }

        public String getPhone() {
            return Phone;
        }

        public void setPhone(String Phone) {
            this.Phone = Phone;
        }

        public List<String> getPermissions() {
            return Permissions;
        }

        public void setPermissions(List<String> permissions) {
            Permissions = permissions;
        }
    }
}
