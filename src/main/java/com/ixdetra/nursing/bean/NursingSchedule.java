/*
 * Serializable schedule entry linking a nurse user, a cycle schedule and a shift, with the shift's
 * name and time, a category, a flag, a creation Date and a list of ScheduleSickbed rows. The
 * String id setters and setShiftsTime trim surrounding whitespace and let null through, so stored
 * ids compare without stray spaces. Fields are declared between the accessors, but each accessor
 * reads the field of the same name.
 */
package com.ixdetra.nursing.bean;

import java.util.Date;
import java.util.List;

public class NursingSchedule extends BaseModel{
    private String nursingScheduleId;

    /**
     * These accessors come before their field; unlike the id setters, setShiftsName stores the
     * name untrimmed.
     */
    public String getShiftsName() {
        return shiftsName;
    }

    public void setShiftsName(String shiftsName) {
        this.shiftsName = shiftsName;
    }

    private String shiftsName;
    private String nursingCycleScheduleId;

    private String nursingShiftsId;

    /**
     * Null until set; the getter returns the stored list reference itself.
     */
    private List<ScheduleSickbed> sickBedList;

    public String getNursingScheduleId() {
        return nursingScheduleId;
    }

    public void setNursingScheduleId(String nursingScheduleId) {
        // Null stays null and other values are trimmed, for example " s01 " becomes "s01", while
        // an all-space string becomes an empty string rather than null.
        this.nursingScheduleId = nursingScheduleId == null ? null : nursingScheduleId.trim();
    }
    public String getNursingCycleScheduleId() {
        return nursingCycleScheduleId;
    }

    public void setNursingCycleScheduleId(String nursingCycleScheduleId) {
        this.nursingCycleScheduleId = nursingCycleScheduleId == null ? null : nursingCycleScheduleId.trim();
    }
    public String getNursingShiftsId() {
        return nursingShiftsId;
    }

    public void setNursingShiftsId(String nursingShiftsId) {
        this.nursingShiftsId = nursingShiftsId == null ? null : nursingShiftsId.trim();
    }

    public List<ScheduleSickbed> getSickBedList() {
        return sickBedList;
    }

    public void setSickBedList(List<ScheduleSickbed> sickBedList) {
        this.sickBedList = sickBedList;
    }

    /**
     * Trimmed on the way in by its setter, like the id fields.
     */
    private String shiftsTime;

    public String getShiftsTime() {
        return shiftsTime;
    }

    public void setShiftsTime(String shiftsTime) {
        this.shiftsTime = shiftsTime == null ? null : shiftsTime.trim();
    }

    /**
     * category and flag are boxed Integers and stay null until set; no values are checked here.
     */
    private Integer category;
    private String nurseUserId;
    /**
     * The setter stores the caller's Date object itself, so later changes made to that object also
     * show up here.
     */
    private Date createTime;
    private Integer flag;

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public String getNurseUserId() {
        return nurseUserId;
    }

    public void setNurseUserId(String nurseUserId) {
        // Same trim-or-null rule as the other ids.
        this.nurseUserId = nurseUserId == null ? null : nurseUserId.trim();
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }
}
