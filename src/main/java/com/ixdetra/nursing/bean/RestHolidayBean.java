/*
 * Serializable record of one employee's rest-hour figures within a department for a given week:
 * planned rest hours, required hours and actual rest hours, plus a reset marker and a week order.
 * Each setter stores its argument as given, and no field is derived from another.
 */
package com.ixdetra.nursing.bean;

/**
 * 描述：节假日
 */
public class RestHolidayBean extends BaseModel {
    /**
     * Boxed, so it is null until assigned; a new object passes no id unless the caller sets one.
     */
    private Integer id;                 //序号(主键自增长)
    private Integer departmentId;          //科室编号(获取部门表中部门的范围)
    private Integer employeId;             //员工编号(获取员工表中的 用户名)
    private Float preRestManHour;         //预休工时(排班初保存数据)
    /**
     * The relation in this comment is not computed here: the setters store each Float
     * independently, so whoever changes preRestManHour or realManHour must also update this field.
     * For example, 8.0 planned and 16.0 actual give 24.0 by that rule.
     */
    private Float needManHour;            //规定工时(预休工时+实休工时)
    private Float realManHour;            //实休工时
    /**
     * isReset and weekOrder are boxed Integers with no range checks; they stay null until set, so
     * unboxing them unchecked can throw.
     */
    private Integer isReset;
    private Integer weekOrder;
    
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
    
    /**
     * The Float getters return null for unset values, so arithmetic on them needs a null check
     * first.
     */
    public Float getPreRestManHour() {
        return preRestManHour;
    }
    
    public void setPreRestManHour(Float preRestManHour) {
        this.preRestManHour = preRestManHour;
    }
    
    public Float getNeedManHour() {
        return needManHour;
    }
    
    public void setNeedManHour(Float needManHour) {
        this.needManHour = needManHour;
    }
    
    public Float getRealManHour() {
        return realManHour;
    }
    
    public void setRealManHour(Float realManHour) {
        this.realManHour = realManHour;
    }
    
    public Integer getIsReset() {
        return isReset;
    }
    
    public void setIsReset(Integer isReset) {
        this.isReset = isReset;
    }
    
    public Integer getWeekOrder() {
        return weekOrder;
    }
    
    public void setWeekOrder(Integer weekOrder) {
        this.weekOrder = weekOrder;
    }
}
