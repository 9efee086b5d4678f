/*
 * A staff row stored by xUtils with a caller-set id; the staff lists show realName and telephone,
 * while the added and checked flags carry list state.
 */
package com.ixdetra.nursing.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * A person's membership of the department (a staff row); kept in the local database.
 */
public class EmployesBean extends BaseModel {
    @Id
    @NoAutoIncrement
    private Integer id;
    private Integer departmentId;
    /**
     * Null while no account exists, so code that needs the user must check for null first.
     */
    private Integer userId;  // null until the person has an account
    private String realName;
    private String telephone;
    /**
     * 1 marks the head nurse; as an Integer it may be null, so compare with a null-safe check.
     */
    private Integer level;  // 1 head nurse
    /**
     * A primitive int, unlike level, so it reads 0 when never set rather than null.
     */
    private int jobLevel;  // job title, 100..700
    private Integer status;  // 0 awaiting approval, 1 active, -1 removed
    /**
     * Primitive like jobLevel, so it reads 0 until set; it has a setter but no getter here.
     */
    private int orderId;
    /**
     * Plain booleans default to false, so a new object is neither added nor checked until set.
     */
    private boolean added;
    private boolean checked;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public Integer getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Integer departmentId) {
        this.departmentId = departmentId;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getUserId() {
        return userId;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getJobLevel() {
        return jobLevel;
    }

    public void setJobLevel(int jobLevel) {
        this.jobLevel = jobLevel;
    }
}
