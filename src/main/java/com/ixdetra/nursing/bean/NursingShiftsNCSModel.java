/*
 * Combines a shift's definition fields with the nurse application status for that shift and the
 * NursingScheduleModel rows assigned to it. It has the same shift fields as NursingShiftsModel,
 * but without database annotations and without trimming: every setter stores its argument exactly
 * as given. It adds a schedule id, two counts, two 0/1/2 status codes, an abbreviation and the row
 * list. It does not extend BaseModel, so it is not Serializable.
 */
package com.ixdetra.nursing.bean;

import java.util.List;

public class NursingShiftsNCSModel{
    /**
     * Stored verbatim; an id copied from NursingShiftsModel arrives already trimmed there, but one
     * from elsewhere keeps any spaces it carries.
     */
    private String nursingScheduleId;
    private String nursingShiftsId;
    private String schedualGroupId;
    private String shiftsName;
    private String shiftsDiscription;
    private String period;
    private String shiftTime;
    private String nextShiftsId;
    /**
     * As with the next flag, the 1/0 codes in the comment are not checked by the setter.
     */
    private Integer mainShiftFlag;  //1：主班次，0不是主班次
    private Integer bedAllocationFlag;  //1:分床，0:不分床
    /**
     * Null when unset; nothing here compares it with applicationNurse or alreadyNurse.
     */
    private Integer nursesCountLimit;  //人数限制
    /**
     * applicationNurse and alreadyNurse are boxed counts that stay null until set, so callers must
     * test for null before doing arithmetic or comparing them with the limit.
     */
    private Integer applicationNurse;
    private Integer alreadyNurse;
    /**
     * These two codes run 0 to 2 per the comments, but the setters accept any Integer, including
     * null.
     */
    private Integer applicationFlag;  //0 未申请，1预申请 2:已申请
    private Integer alreadyFlag;  // 0未有人，1预先有人，2已有人
    /**
     * Stored as given; nothing here derives it from shiftsName.
     */
    private String abbreviation;

    /**
     * Null until set; the accessors hand over the list reference itself, so adding rows through
     * the getter changes this object's list.
     */
    private List<NursingScheduleModel>nsModelList;

    public List<NursingScheduleModel> getNsModelList() {
        return nsModelList;
    }

    public void setNsModelList(List<NursingScheduleModel> nsModelList) {
        this.nsModelList = nsModelList;
    }

    /**
     * alreadyFlag's accessors are declared early but follow the same plain get and set pattern as
     * the rest.
     */
    public Integer getAlreadyFlag() {
        return alreadyFlag;
    }

    public void setAlreadyFlag(Integer alreadyFlag) {
        this.alreadyFlag = alreadyFlag;
    }

    public String getNursingScheduleId() {
        return nursingScheduleId;
    }

    public void setNursingScheduleId(String nursingScheduleId) {
        this.nursingScheduleId = nursingScheduleId;
    }

    public String getNursingShiftsId() {
        return nursingShiftsId;
    }

    public void setNursingShiftsId(String nursingShiftsId) {
        this.nursingShiftsId = nursingShiftsId;
    }

    public String getSchedualGroupId() {
        return schedualGroupId;
    }

    public void setSchedualGroupId(String schedualGroupId) {
        this.schedualGroupId = schedualGroupId;
    }

    public String getShiftsName() {
        return shiftsName;
    }

    public void setShiftsName(String shiftsName) {
        this.shiftsName = shiftsName;
    }

    public String getShiftsDiscription() {
        return shiftsDiscription;
    }

    public void setShiftsDiscription(String shiftsDiscription) {
        this.shiftsDiscription = shiftsDiscription;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getShiftTime() {
        return shiftTime;
    }

    public void setShiftTime(String shiftTime) {
        this.shiftTime = shiftTime;
    }

    public String getNextShiftsId() {
        return nextShiftsId;
    }

    public void setNextShiftsId(String nextShiftsId) {
        this.nextShiftsId = nextShiftsId;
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

    public Integer getApplicationNurse() {
        return applicationNurse;
    }

    public void setApplicationNurse(Integer applicationNurse) {
        this.applicationNurse = applicationNurse;
    }

    public Integer getApplicationFlag() {
        return applicationFlag;
    }

    public void setApplicationFlag(Integer applicationFlag) {
        this.applicationFlag = applicationFlag;
    }

    public Integer getAlreadyNurse() {
        // Boxed, so the getter can return null when nothing has been set.
        return alreadyNurse;
    }

    public void setAlreadyNurse(Integer alreadyNurse) {
        this.alreadyNurse = alreadyNurse;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }
}
