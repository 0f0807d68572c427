/*
 * A plain holder pairing a medicine name with a date, exposed both as public fields and through
 * getters and setters.
 */
package com.telveno.coco.btmodel;

import java.util.Date;

public class MedicineModel {

    public String MedicineName;
    public Date date;

    public String getMedicineName() {
        return MedicineName;
    }

    public void setMedicineName(String medicineName) {
        MedicineName = medicineName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

}
