/*
 * Holds four goal values, two as Integer and two as String, with getters, setters and a toString
 * that prints them all; the only constructor fixes the inherited id at 1.
 */
package com.telveno.coco.model;

import com.telveno.library.base.BaseModel;

public class GoalsModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * With no constructor taking an id, every instance starts with id 1.
     */
    public GoalsModel() {
        this.id = 1;
    }

    private Integer ActivityGoal;
    private String SleepGoal;
    private String WeightGoal;
    private Integer ExerciseGoal;

    public Integer getActivityGoal() {
        return ActivityGoal;
    }

    public void setActivityGoal(Integer activityGoal) {
        ActivityGoal = activityGoal;
    }

    public String getSleepGoal() {
        return SleepGoal;
    }

    public void setSleepGoal(String sleepGoal) {
        SleepGoal = sleepGoal;
    }

    public String getWeightGoal() {
        return WeightGoal;
    }

    public void setWeightGoal(String weightGoal) {
        WeightGoal = weightGoal;
    }

    public Integer getExerciseGoal() {
        return ExerciseGoal;
    }

    public void setExerciseGoal(Integer exerciseGoal) {
        ExerciseGoal = exerciseGoal;
    }

    @Override
    public String toString() {
        // The two String goals are quoted and the two Integer goals are not, so an unset Integer
        // prints as a bare null.
        return "GoalsModel{" +
                "ActivityGoal=" + ActivityGoal +
                ", SleepGoal='" + SleepGoal + '\'' +
                ", WeightGoal='" + WeightGoal + '\'' +
                ", ExerciseGoal=" + ExerciseGoal +
                '}';

    }

    /**
     * Returns false for every instance, whatever the id or goal values are.
     */
    @Override
    protected boolean isCorrect() {
        return false;
    }
}
