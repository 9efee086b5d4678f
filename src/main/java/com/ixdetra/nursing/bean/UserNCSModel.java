package com.ixdetra.nursing.bean;

/**
 * A nurse of the group with whether she is scheduled on a day.
 */
public class UserNCSModel extends BaseModel {
    private String id;
    private String name;
    private Integer shiftFlag;  // 1 scheduled, 2 not

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getShiftFlag() {
        return shiftFlag;
    }
}
