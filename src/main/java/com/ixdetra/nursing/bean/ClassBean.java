/*
 * A plain data holder that the xUtils database maps to a table; the adapters read its name, short
 * name, times and hours, and the checked flag carries a pick in the UI.
 */
package com.ixdetra.nursing.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * A shift type ("class") of a department; kept in the local database.
 */
public class ClassBean extends BaseModel {
    /**
     * The id comes from the caller (NoAutoIncrement), so it must be set before saving; schedule
     * entries point at it through their classId, and the hours dialog looks a class up by that id.
     */
    @Id
    @NoAutoIncrement
    private Integer id;
    private Integer departmentId;
    private String name;
    private String abstractName;  // short label shown in the table and tabs
    private String startTime;  // HH:mm
    private String endTime;  // HH:mm
    private Integer memeberCount;
    private Float manHour;
    private Integer status;  // 1 enabled, 0 stopped, -1 deleted
    private boolean checked;
    private String alerttime;

    public ClassBean() {
    }

    /**
     * Makes a class with only a name; every other field stays null, so the template list shows it
     * with its name alone and no times.
     */
    public ClassBean(String name) {
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbstractName() {
        return abstractName;
    }

    public void setAbstractName(String abstractName) {
        this.abstractName = abstractName;
    }

    /**
     * Times stay text; the template list joins them as "08:00-16:00" only when both start and end
     * are set.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getMemeberCount() {
        return memeberCount;
    }

    public void setMemeberCount(Integer memeberCount) {
        this.memeberCount = memeberCount;
    }

    public Float getManHour() {
        return manHour;
    }

    public void setManHour(Float manHour) {
        this.manHour = manHour;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setAlerttime(String alerttime) {
        this.alerttime = alerttime;
    }

    public void setDepartmentId(Integer departmentId) {
        this.departmentId = departmentId;
    }
}
