/*
 * Holds the week's schedule data for one date: the date string, a string flag for whether it has
 * been saved, and the list of shift entries, all exposed through plain getters and setters.
 */
package com.ixdetra.nursing.bean;

import java.util.List;

/**
 * @Description:
 *    本周的排班数据
 * */
public class WeekNursingCycleScheduleModel {

    private String date;

    private String isDo;//是否已保存

    /**
     * Stays null until setData is called; getData hands back the same list reference that was set.
     */
    private List<NursingShiftsNCSModel> data;

    public String getIsDo() {
        return isDo;
    }

    public void setIsDo(String isDo) {
        this.isDo = isDo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<NursingShiftsNCSModel> getData() {
        return data;
    }

    public void setData(List<NursingShiftsNCSModel> data) {
        this.data = data;
    }
}
