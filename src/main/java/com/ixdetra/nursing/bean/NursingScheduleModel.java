/*
 * Serializable schedule row with the same ids, shift time, category, flag, creation Date and
 * sick-bed list as NursingSchedule, plus the nurse's name and the shift's name for display. The
 * String id setters and setShiftsTime trim whitespace and pass null through. nurseName and
 * nursingShiftName are stored untrimmed, so values built from another source may differ from them
 * only by spaces.
 */
package com.ixdetra.nursing.bean;

import java.util.Date;
import java.util.List;

public class NursingScheduleModel extends BaseModel{
    private String nursingScheduleId;
    /**
     * Stored as given, with no trimming, unlike the id fields.
     */
    private String nurseName;
    private String nurseUserId;
    private String nursingCycleScheduleId;
    private String nursingShiftsId;
    private String shiftsTime;
    private Integer category;
    private Date createTime;
    private Integer flag;
    private String nursingShiftName;
    /**
     * Null until set; the accessors share the list reference with the caller.
     */
    private List<ScheduleSickbed> sickBedList;

    public String getNurseName() {
        return nurseName;
    }

    public void setNurseName(String nurseName) {
        this.nurseName = nurseName;
    }

    public List<ScheduleSickbed> getSickBedList() {
        return sickBedList;
    }

    public void setSickBedList(List<ScheduleSickbed> sickBedList) {
        this.sickBedList = sickBedList;
    }

    public String getNursingScheduleId() {
        return nursingScheduleId;
    }

    public void setNursingScheduleId(String nursingScheduleId) {
        // For example " 7 " is stored as "7"; null stays null and a blank string becomes an empty
        // string.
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

    public String getShiftsTime() {
        return shiftsTime;
    }

    public void setShiftsTime(String shiftsTime) {
        // Trimmed like the ids, so a time such as " 08:00-16:00 " is stored without the outer
        // spaces.
        this.shiftsTime = shiftsTime == null ? null : shiftsTime.trim();
    }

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
        this.nurseUserId = nurseUserId == null ? null : nurseUserId.trim();
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Keeps the caller's Date object itself, so later changes to it show up here too.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public String getNursingShiftName() {
        return nursingShiftName;
    }

    public void setNursingShiftName(String nursingShiftName) {
        // Untrimmed, like nurseName.
        this.nursingShiftName = nursingShiftName;
    }
}
