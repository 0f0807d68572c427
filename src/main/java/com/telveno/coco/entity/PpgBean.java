/*
 * Wraps a single double PPG sample value, which is stored in a field named EcgBeanData.
 */
package com.telveno.coco.entity;

/**
 * @Description PPG Bean类
 */
public class PpgBean {

    /**
     * The name matches the field in EcgBean, but here it holds the value passed to the PPG
     * constructor.
     */
    private double EcgBeanData;

    public double getEcgBeanData() {
        return EcgBeanData;
    }

    public void setEcgBeanData(double ecgBeanData) {
        EcgBeanData = ecgBeanData;
    }

    /**
     * The only constructor, so every instance starts with a sample value.
     */
    public PpgBean(double val) {
        setEcgBeanData(val);
    }
}
