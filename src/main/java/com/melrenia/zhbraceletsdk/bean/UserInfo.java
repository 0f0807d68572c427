/*
 * Plain holder for a user's height, weight, age and sex, each an int read and written through its
 * own getter and setter with no checks, so every field is 0 until it is set.
 */
package com.melrenia.zhbraceletsdk.bean;

/**
 * @文件名: UserInfo
 */
public class UserInfo {
    /**
     * Height in cm, weight in kg, age in years; the service keeps and sends all four.
     */
    private int UserHeight;
    private int UserWeight;
    private int Age;
    /**
     * No coding of the int values is fixed by this class.
     */
    private int Sex;

    public UserInfo() {
    }

    public int getUserHeight() {
        return UserHeight;
    }

    public void setUserHeight(int userHeight) {
        UserHeight = userHeight;
    }

    public int getUserWeight() {
        return UserWeight;
    }

    public void setUserWeight(int userWeight) {
        UserWeight = userWeight;
    }

    public int getAge() {
        return Age;
    }

    public void setAge(int age) {
        Age = age;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }
}
