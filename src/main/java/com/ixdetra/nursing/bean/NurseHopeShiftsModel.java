package com.ixdetra.nursing.bean;

/**
 * A nurse who asked for a shift on a day.
 */
public class NurseHopeShiftsModel extends BaseModel {
    private String userId;
    private String userName;
    private String nursingShiftsId;
    private Integer flag;  // 1 already scheduled in this shift

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNursingShiftsId() {
        return nursingShiftsId;
    }

    public Integer getFlag() {
        return flag;
    }
}
