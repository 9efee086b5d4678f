/*
 * Groups one shift name and time with two lists: the NursingSchedule entries and the
 * NursingShiftsNCSModel entries for that shift. Setters store values as given without trimming,
 * and the class is not Serializable.
 */
package com.ixdetra.nursing.bean;

import java.util.List;

public class NursingScheduleDateModel {
    private String shiftName;
    private String shiftsTime;
    /**
     * Null until set; the accessors hand over the list reference itself, not a copy.
     */
    private List<NursingSchedule> nursingScheduleList;
    /**
     * Holds a list despite its singular name, and the getter and setter keep that name.
     */
    private List<NursingShiftsNCSModel> nursingShiftsNCSModel;

    public String getShiftsTime() {
        return shiftsTime;
    }

    public void setShiftsTime(String shiftsTime) {
        this.shiftsTime = shiftsTime;
    }
    public String getShiftName() {
        return shiftName;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    public List<NursingSchedule> getNursingScheduleList() {
        return nursingScheduleList;
    }

    public void setNursingScheduleList(List<NursingSchedule> nursingScheduleList) {
        this.nursingScheduleList = nursingScheduleList;
    }

    public List<NursingShiftsNCSModel> getNursingShiftsNCSModel() {
        return nursingShiftsNCSModel;
    }

    public void setNursingShiftsNCSModel(List<NursingShiftsNCSModel> nursingShiftsNCSModel) {
        this.nursingShiftsNCSModel = nursingShiftsNCSModel;
    }
}
