/*
 * Serializable record of one employee's id and real name plus a list of PersonalTotalBean entries,
 * so per-employee totals can be grouped under that person.
 */
package com.ixdetra.nursing.bean;

import java.util.List;

/**
 * 描述：部门假期统计
 */
public class DepartmentTotalBean extends BaseModel {
    private Integer employeId;
    private String realName;
    /**
     * Null until set; the getter returns the same list instance the setter stored, so edits
     * through either reference show up in both.
     */
    private List<PersonalTotalBean> classes;
    
    public Integer getEmployeId() {
        return employeId;
    }
    
    public void setEmployeId(Integer employeId) {
        this.employeId = employeId;
    }
    
    public String getRealName() {
        return realName;
    }
    
    public void setRealName(String realName) {
        this.realName = realName;
    }
    
    public List<PersonalTotalBean> getClasses() {
        return classes;
    }
    
    public void setClasses(List<PersonalTotalBean> classes) {
        this.classes = classes;
    }
}
