/*
 * Stores a user profile as a BaseModel: an id, identity and contact strings, the password, gender
 * and birthday, height and weight as boxed floats, and unit, locale, time-format, address and
 * avatar fields. Constructors chain so that each one sets the inherited id and optionally the
 * phone. isCorrect accepts only a positive id.
 */
package com.telveno.coco.model;

import com.telveno.library.base.BaseModel;

public class User extends BaseModel {
    /**
     * Fixed at 1; if instances are serialized, changing it breaks reading of earlier data.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 用户id
     */
    private String UserId;
    /**
     * 姓
     */
    private String LastName;
    /**
     * 名
     */
    private String FirstName;
    /**
     * 密码
     */
    private String Password;
    /**
     * 邮箱
     */
    private String Email;
    /**
     * 电话
     */
    private String Phone;
    /**
     * 性别
     */
    private String Gender;
    /**
     * 生日
     */
    private String Birthday;
    /**
     * 身高
     */
    private Float Height;
    /**
     * 体重
     */
    private Float Weight;
    /**
     * 单位
     */
    private String Unit;

    /**
     * Country, language, system and account fields, unlike most of the fields above, have no doc
     * comments, and their accessors sit at the end of the class.
     */
    private String CountryCode;
    private String LanguageCode;
    /**
     * Because this field is named System, the simple name System inside this class resolves to
     * this String in expressions, so java.lang.System has to be written out in full here.
     */
    private String System;
    private String AccountId;
    /**
     * 时间格式
     */
    private String TimeFormat;
    /**
     * Declared with the fully qualified type name, and the accessors use the same form.
     */
    private com.telveno.coco.model.Address Address;
    private String Avatar;

    public User() {
    }

    /**
     * Runs the no-arg constructor first and then sets the inherited id.
     */
    public User(long id) {
        this();
        this.id = id;
    }

    /**
     * Chains through User(long): new User(5, "x") gets id 5 and Phone "x", and every other field
     * stays null.
     */
    public User(long id, String phone) {
        this(id);
        this.Phone = phone;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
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

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    /**
     * Boxed Float, so this returns null until set; unboxing it into a float would throw
     * NullPointerException.
     */
    public Float getHeight() {
        return Height;
    }

    public void setHeight(Float height) {
        Height = height;
    }

    public Float getWeight() {
        return Weight;
    }

    public void setWeight(Float weight) {
        Weight = weight;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public String getTimeFormat() {
        return TimeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        TimeFormat = timeFormat;
    }

    public com.telveno.coco.model.Address getAddress() {
        return Address;
    }

    public void setAddress(com.telveno.coco.model.Address address) {
        Address = address;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public String getLanguageCode() {
        return LanguageCode;
    }

    public void setLanguageCode(String languageCode) {
        LanguageCode = languageCode;
    }

    public String getSystem() {
        return System;
    }

    public void setSystem(String system) {
        System = system;
    }

    public String getAccountId() {
        return AccountId;
    }

    public void setAccountId(String accountId) {
        AccountId = accountId;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * True only when the inherited id is positive, e.g. new User(7) passes and new User(0) does
     * not.
     */
    @Override
    protected boolean isCorrect() {
        return id > 0;
    }
}
