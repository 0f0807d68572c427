/*
 * Invitation record with user identity, name, phone, avatar, relationship labels and a nullable
 * Accepted flag, built through chained constructors that start the inherited id at 1 before an
 * optional id and phone replace it. isCorrect accepts it only while that id is positive.
 */
package com.telveno.coco.model;

import com.telveno.library.base.BaseModel;

public class InvitationModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public InvitationModel() {
        this.id = 1;
    }

    public InvitationModel(long id) {
        this();
        this.id = id;
    }

    public InvitationModel(long id, String phone) {
        // this(id) runs this() and then sets the id, so the phone is the only field this overload
        // adds.
        this(id);
        this.Phone = phone;
    }

    private String UserId;
    private String LastName;
    private String FirstName;
    private String Phone;
    private String Avatar;
    private String[] Relationships;
    /**
     * Boxed Boolean, so it holds null, apart from true and false, until setAccepted is called.
     */
    private Boolean Accepted;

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

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        this.Avatar = avatar;
    }

    public String[] getRelationships() {
        return Relationships;
    }

    public void setRelationships(String[] relationships) {
        this.Relationships = relationships;
    }

    public Boolean getAccepted() {
        return Accepted;
    }

    public void setAccepted(Boolean accepted) {
        this.Accepted = accepted;
    }

    /**
     * The default instance passes with id 1; new InvitationModel(0) fails.
     */
    @Override
    protected boolean isCorrect() {

        return this.id > 0;
    }
}
