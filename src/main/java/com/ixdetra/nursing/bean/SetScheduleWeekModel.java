/*
 * Carries one day of the current week's schedule for the main screen: a string flag for whether
 * that day is already scheduled, the weekday number, the day of the month as a string, and that
 * day's shift entries. Values are set and read only through plain getters and setters, with
 * BaseModel as the parent type.
 */
package com.ixdetra.nursing.bean;

import java.util.List;

/**
 * @Description:
 *          本周排班的部分数据  该类主要用于主界面的显示
 */
public class SetScheduleWeekModel  extends BaseModel {

    private String isSchedule;//是否已经制定了  是否已经排班用来设置按钮的状态  true bg_button 否则 对应是白色的按钮 热区域与触发事件中同样用到此判断
    private int weekday;//星期数
    private String day;//号数
    /**
     * Stays null until setmNursingShiftsNCSModelList is called, so readers must handle a null
     * list.
     */
    private List<NursingShiftsNCSModel> mNursingShiftsNCSModelList;

    public String getIsSchedule() {
        return isSchedule;
    }

    public void setIsSchedule(String isSchedule) {
        this.isSchedule = isSchedule;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public List<NursingShiftsNCSModel> getmNursingShiftsNCSModelList() {
        return mNursingShiftsNCSModelList;
    }

    public void setmNursingShiftsNCSModelList(List<NursingShiftsNCSModel> mNursingShiftsNCSModelList) {
        this.mNursingShiftsNCSModelList = mNursingShiftsNCSModelList;
    }
}
