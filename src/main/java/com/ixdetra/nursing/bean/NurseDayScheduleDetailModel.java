/*
 * Serializable record describing one nurse's shift-change entry for a date. It holds the shift now
 * assigned and the requested shift side by side, each as an id, a name and a time string, plus an
 * Integer progress value. Every setter stores its argument exactly as given, with no trimming or
 * parsing.
 */
package com.ixdetra.nursing.bean;

/**
 * 描述：调班列表
 */
public class NurseDayScheduleDetailModel extends BaseModel{
    /**
     * Kept as a String, so its format is whatever the producer supplies and no date checks happen
     * here.
     */
    private String date;
    private String nurseId;
    private String nurseName;
    /**
     * The current* fields and the except* fields form two parallel groups: the first describes the
     * shift held now and the second the shift asked for.
     */
    private String currentShiftId;
    private String currentShiftName;
    private String currentShiftTime;
    private String exceptShiftId;
    private String exceptShiftName;
    private String exceptShiftTime;
    /**
     * A boxed Integer, so it stays null until set; callers must test it before unboxing or
     * comparing it with an int.
     */
    private Integer scheduleChangeProcess;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNurseId() {
        return nurseId;
    }

    public void setNurseId(String nurseId) {
        this.nurseId = nurseId;
    }

    public String getNurseName() {
        return nurseName;
    }

    public void setNurseName(String nurseName) {
        this.nurseName = nurseName;
    }

    public String getCurrentShiftId() {
        return currentShiftId;
    }

    public void setCurrentShiftId(String currentShiftId) {
        this.currentShiftId = currentShiftId;
    }

    public String getCurrentShiftName() {
        return currentShiftName;
    }

    public void setCurrentShiftName(String currentShiftName) {
        this.currentShiftName = currentShiftName;
    }

    public String getExceptShiftId() {
        return exceptShiftId;
    }

    public void setExceptShiftId(String exceptShiftId) {
        this.exceptShiftId = exceptShiftId;
    }

    public String getExceptShiftName() {
        return exceptShiftName;
    }

    public void setExceptShiftName(String exceptShiftName) {
        this.exceptShiftName = exceptShiftName;
    }

    public Integer getScheduleChangeProcess() {
        return scheduleChangeProcess;
    }

    public void setScheduleChangeProcess(Integer scheduleChangeProcess) {
        this.scheduleChangeProcess = scheduleChangeProcess;
    }

    /**
     * These time accessors come after the others in the file but read and write the fields
     * declared with the rest of their group.
     */
    public String getCurrentShiftTime() {
        return currentShiftTime;
    }

    public void setCurrentShiftTime(String currentShiftTime) {
        this.currentShiftTime = currentShiftTime;
    }

    public String getExceptShiftTime() {
        return exceptShiftTime;
    }

    public void setExceptShiftTime(String exceptShiftTime) {
        this.exceptShiftTime = exceptShiftTime;
    }
}
