/*
 * Groups a list of OffLineBPInfo entries under a date string; the inherited id is the creation
 * time in milliseconds, and isCorrect accepts it while that id is positive.
 */
package com.telveno.coco.model;

import com.telveno.library.base.BaseModel;
import com.melrenia.zhbraceletsdk.bean.OffLineBPInfo;

import java.util.List;

public class HealthBPModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public HealthBPModel() {
        this.id = System.currentTimeMillis();
    }

    private String OffLineBPDate;
    /**
     * No access modifier, so classes in this package can reach the list directly as well as
     * through the accessors.
     */
    List<OffLineBPInfo> offBPList;


    public String getOffLineBPDate() {
        return OffLineBPDate;
    }

    public void setOffLineBPDate(String offLineBPDate) {
        OffLineBPDate = offLineBPDate;
    }

    public List<OffLineBPInfo> getOffBPList() {
        return offBPList;
    }

    public void setOffBPList(List<OffLineBPInfo> offBPList) {
        this.offBPList = offBPList;
    }

    @Override
    protected boolean isCorrect() {

        return this.id > 0;
    }
}
