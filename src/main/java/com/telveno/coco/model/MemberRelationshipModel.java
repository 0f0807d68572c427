/*
 * Wraps a relationship type chosen from a string key and exposes that type's key and display text.
 * fromString normalises and matches the key and falls back to DEFAULT, so the wrapped type is
 * never null and getKey and getText always succeed.
 */
package com.telveno.coco.model;

public class MemberRelationshipModel {
    private MemberRelationshipEnum type;

    public MemberRelationshipModel(String key) {
        type = MemberRelationshipEnum.fromString(key);
    }

    public String getKey() {
        return type.getKey();
    }

    public String getText() {
        return type.getText();
    }

    public enum MemberRelationshipEnum {

        DEFAULT("DEFAULT", "Default"),
        ACCOUNT_MANAGER("ACCOUNT_MANAGER", "Account Manager"),
        FAMILY("FAMILY", "Family"),
        FRIEND("FRIEND", "Friend"),
        CAREGIVER("CAREGIVER", "Caregiver");

        private final String key;
        private final String text;

        private MemberRelationshipEnum(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public String getKey() {
            return this.key;
        }

        public String getText() {
            return this.text;
        }

        public static final MemberRelationshipEnum fromString(String text) {
            if (text != null) {
                // Upper-cases the input and turns spaces into underscores, so "account manager"
                // becomes "ACCOUNT_MANAGER" and matches ACCOUNT_MANAGER. A null input, or text
                // that matches no key, such as "Neighbour", yields DEFAULT.
                text = text.toUpperCase().replaceAll(" ", "_");
                for (MemberRelationshipEnum b : MemberRelationshipEnum.values()) {
                    if (text.equalsIgnoreCase(b.getKey())) {
                        return b;
                    }
                }
            }
            return MemberRelationshipEnum.DEFAULT;
        }
    }
}
