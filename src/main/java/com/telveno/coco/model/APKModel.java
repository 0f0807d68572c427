/*
 * Holds a software record: an id, a mandatory flag, the Latest and Url strings, and a list of
 * ReleaseNoteBean entries. It has only getters and setters. Nothing is validated, and every field
 * stays at its Java default until it is set.
 */
package com.telveno.coco.model;

import java.util.List;

public class APKModel {

    private String SoftwareId;
    /**
     * This is a primitive, so it reads false on a new instance; its getter follows the is-prefix
     * pattern for booleans, which gives isIsMandatory.
     */
    private boolean IsMandatory;
    private String Latest;
    private String Url;
    /**
     * The setter stores the caller's list reference rather than a copy, so later changes to that
     * list show through getReleaseNote.
     */
    private List<ReleaseNoteBean> ReleaseNote;

    public String getSoftwareId() {
        return SoftwareId;
    }

    public void setSoftwareId(String SoftwareId) {
        this.SoftwareId = SoftwareId;
    }

    public boolean isIsMandatory() {
        return IsMandatory;
    }

    public void setIsMandatory(boolean IsMandatory) {
        this.IsMandatory = IsMandatory;
    }

    public String getLatest() {
        return Latest;
    }

    public void setLatest(String Latest) {
        this.Latest = Latest;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public List<ReleaseNoteBean> getReleaseNote() {
        return ReleaseNote;
    }

    public void setReleaseNote(List<ReleaseNoteBean> ReleaseNote) {
        this.ReleaseNote = ReleaseNote;
    }

    /**
     * One release note entry with a Lang string and a Description string, both null until set.
     */
    public static class ReleaseNoteBean {
        private String Lang;
        private String Description;

        public String getLang() {
            return Lang;
        }

        public void setLang(String Lang) {
            this.Lang = Lang;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }
    }
}
