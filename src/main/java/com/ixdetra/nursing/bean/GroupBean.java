/*
 * Holds one staff group row: its id, the department it belongs to and its name, read and written
 * through plain getters and setters with no checks.
 */
package com.ixdetra.nursing.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * A staff group of the department; kept in the local database.
 */
public class GroupBean extends BaseModel {
    /**
     * The database does not generate this id, so it must be set before the row is saved.
     */
    @Id
    @NoAutoIncrement
    private Integer id;
    private Integer departmentId;
    private String name;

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

    public Integer getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Integer departmentId) {
        this.departmentId = departmentId;
    }
}
