/*
 * Collects one shift-change request: the date, the requesting user, the wanted shift, the other
 * user and the reason. All are strings and are only written, through setters.
 */
package com.ixdetra.nursing.bean;

/**
 * A shift-change request to the old server.
 */
public class NurseChangeShiftsModel extends BaseModel {
    private String changeDate;
    /**
     * Ids are kept as text, so any numeric id must be turned into a string by the caller.
     */
    private String userId;
    private String goalShift;
    private String goalUserId;
    private String reason;

    public void setChangeDate(String changeDate) {
        this.changeDate = changeDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGoalShift(String goalShift) {
        this.goalShift = goalShift;
    }

    public void setGoalUserId(String goalUserId) {
        this.goalUserId = goalUserId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
