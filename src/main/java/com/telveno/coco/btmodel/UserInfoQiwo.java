package com.telveno.coco.btmodel;

/**
 * The profile sent to the band: height (cm), weight (kg), sex (1 male, 0 female, -1 unknown),
 * age in years and the daily step goal. Sex starts unknown, the numbers at 0.
 */
public class UserInfoQiwo {

    private int height;
    private int weight;
    /**
     * -1 marks sex as not yet set. 0 means female, so an unset profile must not be sent as if it
     * held a real value.
     */
    private int sex = -1;
    private int age;
    private int goal;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }
}
