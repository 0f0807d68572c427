/*
 * Describes a member linked to an account: identity and contact fields, relationship, permissions,
 * acceptance state, device name, weight with its unit, and a local editable flag. It builds on
 * BaseModel, whose id field this class fills in its constructors and checks in isCorrect. The
 * constructors chain, so each one ends with an id that is either the creation time in milliseconds
 * or a value supplied by the caller.
 */
package com.telveno.coco.model;

import com.telveno.library.base.BaseModel;

import java.util.Arrays;

public class MemberModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    private String UserId;
    private String UseeId;
    private String LastName;
    private String FirstName;
    private String Phone;
    private String Avatar;
    private String Relationship;
    private String[] Permissions;
    private boolean EctContact;
    /**
     * Boxed so acceptance can be null as well as true or false; the neighbouring EctContact is a
     * primitive and defaults to false.
     */
    private Boolean Accepted;
    private String userType;
    /**
     * Starts false and is left out of toString.
     */
    private boolean editable = false;

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    private String DeviceName;

    @Override
    protected boolean isCorrect() {
        // Valid only when id is positive. The no-argument constructor ensures this by using the
        // current time, but the long constructors accept any value, so passing 0 or a negative id
        // makes this return false.
        return id > 0;
    }

    public MemberModel() {
        id = System.currentTimeMillis();
    }

    public MemberModel(long memberId) {
        // Runs the default constructor first, so the timestamp id is assigned and then immediately
        // replaced by memberId.
        this();
        this.id = memberId;
    }

    private String Nickname;

    public String getNickname() {
        return Nickname;
    }

    public void setNickname(String nickname) {
        Nickname = nickname;
    }

    private String Weight;
    private String Unit;

    public String getWeight() {
        return Weight;
    }

    public void setWeight(String weight) {
        Weight = weight;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public MemberModel(long memberId, String phone) {
        // Chains through the long constructor, so id already equals memberId by the time Phone is
        // set.
        this(memberId);
        this.Phone = phone;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUseeId() {
        return UseeId;
    }

    public void setUseeId(String useeId) {
        UseeId = useeId;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public String getRelationship() {
        return Relationship;
    }

    public void setRelationship(String relationship) {
        Relationship = relationship;
    }

    public Boolean getAccepted() {
        return Accepted;
    }

    public void setAccepted(Boolean accepted) {
        Accepted = accepted;
    }

    public String[] getPermissions() {
        return Permissions;
    }

    public void setPermissions(String[] permissions) {
        Permissions = permissions;
    }

    public boolean isEctContact() {
        return EctContact;
    }

    public void setEctContact(boolean ectContact) {
        EctContact = ectContact;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    @Override
    public String toString() {
        // Prints the member's own fields; id, Nickname, editable and serialVersionUID are left
        // out.
        return "MemberModel{" +
                "UserId='" + UserId + '\'' +
                ", UseeId='" + UseeId + '\'' +
                ", LastName='" + LastName + '\'' +
                ", FirstName='" + FirstName + '\'' +
                ", Phone='" + Phone + '\'' +
                ", Avatar='" + Avatar + '\'' +
                ", Relationship='" + Relationship + '\'' +
                ", Permissions=" + Arrays.toString(Permissions) +
                ", EctContact=" + EctContact +
                ", Accepted=" + Accepted +
                ", userType='" + userType + '\'' +
                ", DeviceName='" + DeviceName + '\'' +
                ", Weight='" + Weight + '\'' +
                ", Unit='" + Unit + '\'' +
                '}';
    }

    /**
     * Exposes the fixed serialization version constant, which is 1.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
