package com.ixdetra.nursing.bean;

/**
 * One class in a month's totals: how often it was worked and the hours.
 */
public class PersonalTotalBean extends BaseModel {
    private String name;
    private Integer count;
    private Float sumManHour;

    public String getName() {
        return name;
    }

    public Integer getCount() {
        return count;
    }

    public Float getSumManHour() {
        return sumManHour;
    }
}
