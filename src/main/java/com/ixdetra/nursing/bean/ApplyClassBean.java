package com.ixdetra.nursing.bean;

/**
 * Body of a shift-swap request (message type 2001): sent as the message's "content" JSON text.
 */
public class ApplyClassBean extends BaseModel {
    private Integer userId;
    private String applyDate;  // yyyy-MM-dd
    private String applyReason;
    private Integer applyEmployeId;  // partner employee, null when the request goes to the head nurse
    private Integer fromUserId;  // user who first asked
    private Integer applyClassId;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public Integer getApplyEmployeId() {
        return applyEmployeId;
    }

    public void setApplyEmployeId(Integer applyEmployeId) {
        this.applyEmployeId = applyEmployeId;
    }

    public Integer getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(Integer fromUserId) {
        this.fromUserId = fromUserId;
    }

    public Integer getApplyClassId() {
        return applyClassId;
    }

    public void setApplyClassId(Integer applyClassId) {
        this.applyClassId = applyClassId;
    }
}
