/*
 * Serializable shift definition that the xUtils database layer maps to a table, with
 * nursingShiftsId as the primary key. It holds the shift's group id, name, description, period,
 * time, the id of the next shift, two 1/0 flags and a nurse-count limit. Every String setter trims
 * whitespace and lets null through, so stored text and keys carry no outer spaces.
 */
package com.ixdetra.nursing.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

public class NursingShiftsModel extends BaseModel{
    @Id
    @NoAutoIncrement
    private String nursingShiftsId;
    /**
     * The trim below means " g1 " and "g1" are stored the same, so lookups by this id should use
     * trimmed values.
     */
    private String schedualGroupId;
    private String shiftsName;
    private String shiftsDiscription;
    private String period;
    private String shiftTime;
    private String nextShiftsId;
    /**
     * The comments give the codes used, but nothing here checks them; any Integer, including null,
     * is stored.
     */
    private Integer mainShiftFlag;  //1：主班次，0不是主班次
    private Integer bedAllocationFlag;  //1:分床，0:不分床
    /**
     * A boxed Integer, null when no limit has been set; no range check is made.
     */
    private Integer nursesCountLimit;

    public String getNursingShiftsId() {
        return nursingShiftsId;
    }

    public void setNursingShiftsId(String nursingShiftsId) {
        // Since this is the key, the trim means two inputs that differ only in outer spaces refer
        // to the same row.
        this.nursingShiftsId = nursingShiftsId == null ? null : nursingShiftsId.trim();
    }

    public String getSchedualGroupId() {
        return schedualGroupId;
    }

    public void setSchedualGroupId(String schedualGroupId) {
        this.schedualGroupId = schedualGroupId == null ? null : schedualGroupId.trim();
    }

    public String getShiftsName() {
        return shiftsName;
    }

    public void setShiftsName(String shiftsName) {
        this.shiftsName = shiftsName == null ? null : shiftsName.trim();
    }

    public String getShiftsDiscription() {
        return shiftsDiscription;
    }

    public void setShiftsDiscription(String shiftsDiscription) {
        this.shiftsDiscription = shiftsDiscription == null ? null : shiftsDiscription.trim();
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period == null ? null : period.trim();
    }

    public String getShiftTime() {
        return shiftTime;
    }

    public void setShiftTime(String shiftTime) {
        this.shiftTime = shiftTime == null ? null : shiftTime.trim();
    }

    public String getNextShiftsId() {
        return nextShiftsId;
    }

    public void setNextShiftsId(String nextShiftsId) {
        // Trimmed like the other ids, so it can be compared directly against another shift's
        // nursingShiftsId.
        this.nextShiftsId = nextShiftsId == null ? null : nextShiftsId.trim();
    }

    public Integer getMainShiftFlag() {
        return mainShiftFlag;
    }

    public void setMainShiftFlag(Integer mainShiftFlag) {
        this.mainShiftFlag = mainShiftFlag;
    }

    public Integer getBedAllocationFlag() {
        return bedAllocationFlag;
    }

    public void setBedAllocationFlag(Integer bedAllocationFlag) {
        this.bedAllocationFlag = bedAllocationFlag;
    }

    public Integer getNursesCountLimit() {
        return nursesCountLimit;
    }

    public void setNursesCountLimit(Integer nursesCountLimit) {
        this.nursesCountLimit = nursesCountLimit;
    }
}
