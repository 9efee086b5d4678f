package com.ixdetra.nursing.bean;

/**
 * One day of the week view: the date, its weekday name and the nurse's schedule that day.
 */
public class WeekScheduleModel extends BaseModel {
    private String day;  // yyyy-MM-dd
    private String weekDay;
    private NurseDayScheduleDetailModel nurseDayScheduleDetailModel;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public NurseDayScheduleDetailModel getNurseDayScheduleDetailModel() {
        return nurseDayScheduleDetailModel;
    }

    public void setNurseDayScheduleDetailModel(NurseDayScheduleDetailModel nurseDayScheduleDetailModel) {
        this.nurseDayScheduleDetailModel = nurseDayScheduleDetailModel;
    }
}
