/*
 * Links an employee to a staff group and a department as one database row. Rows sort by their id
 * through compareTo.
 */
package com.ixdetra.nursing.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * An employee's place in a staff group; kept in the local database. Ordered by id.
 */
public class MemberBean extends BaseModel implements Comparable<MemberBean> {
    /**
     * The caller assigns this id, not the database, and it must be non-null before members are
     * sorted.
     */
    @Id
    @NoAutoIncrement
    private Integer id;
    private Integer groupId;
    private Integer employeId;
    private Integer departmentId;

    @Override
    public int compareTo(MemberBean another) {
        // Both ids are unboxed, so a member with a null id makes the comparison throw a
        // NullPointerException. For ids 3 and 7 the result is negative, so 3 comes first.
        return id.compareTo(another.id);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getEmployeId() {
        return employeId;
    }

    public void setEmployeId(Integer employeId) {
        this.employeId = employeId;
    }

    public void setDepartmentId(Integer departmentId) {
        this.departmentId = departmentId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }
}
