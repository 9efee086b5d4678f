/*
 * Holds one schedule entry for the xUtils database; the actual-hours dialog edits manHour and,
 * when name is null, shows the name of the class found through classId.
 */
package com.ixdetra.nursing.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * One schedule entry: an employee's shift on a day (reason == null), or an expected shift
 * (reason set). Kept in the local database.
 */
public class ClassDetailsBean extends BaseModel {
    @Id
    @NoAutoIncrement
    private Integer id;
    private Integer departmentId;
    private Integer employeId;
    private Integer classId;
    /**
     * Kept as a whole number in yyyyMMdd form, so dates sort and compare as plain integers in day
     * order.
     */
    private Integer classDate;  // yyyyMMdd
    /**
     * Null means no hours: the actual-hours dialog writes null for an empty field and a Float for
     * a typed number.
     */
    private Float manHour;
    private String reason;
    private String name;  // class name

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Integer departmentId) {
        this.departmentId = departmentId;
    }

    public Integer getEmployeId() {
        return employeId;
    }

    public void setEmployeId(Integer employeId) {
        this.employeId = employeId;
    }

    public Integer getClassId() {
        return classId;
    }

    public void setClassId(Integer classId) {
        this.classId = classId;
    }

    public Integer getClassDate() {
        return classDate;
    }

    public void setClassDate(Integer classDate) {
        this.classDate = classDate;
    }

    public Float getManHour() {
        return manHour;
    }

    public void setManHour(Float manHour) {
        this.manHour = manHour;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Only read here: with no setter, a null name is replaced for display by the name of the class
     * row found by classId.
     */
    public String getName() {
        return name;
    }
}
