/*
 * Describes a user with a string id, login data, user type, schedule group and hospital details,
 * and can be built from a UserBean. The conversion copies only the id, name, telephone, password,
 * nick name and email. The user type, schedule group, hospital, department and code keep their
 * defaults, which are 0 for the type and null for the rest.
 */
package com.ixdetra.nursing.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * The user as the old server describes it (string ids, user type, schedule group).
 */
public class UserModel extends BaseModel {
    /**
     * A string id set by the caller; UserBean keeps an Integer id instead, which is why the
     * constructor converts it.
     */
    @Id
    @NoAutoIncrement
    private String id;
    private String name;
    private String password;
    private String telephone;
    private int userType;  // Common.NURSE_HEAD / NURSE / NURSE_ADMINISTRATOR
    private String scheduleGroupId;
    private String hospitalName;
    private String department;
    private String code;
    private String nickName;
    private String email;

    /**
     * Leaves every field at its default: null for the strings and 0 for userType.
     */
    public UserModel() {
    }

    /**
     * The same user read from the UserBean the login stored under the shared cache key.
     */
    public UserModel(UserBean userBean) {
        // A null Integer id stays null instead of becoming the text "null", while an id of 42
        // becomes "42".
        this.id = userBean.getId() == null ? null : String.valueOf(userBean.getId());
        this.name = userBean.getName();
        this.telephone = userBean.getTelephone();
        this.password = userBean.getPassword();
        this.nickName = userBean.getNickName();
        this.email = userBean.getEmail();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getUserType() {
        return userType;
    }

    public String getScheduleGroupId() {
        return scheduleGroupId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNickName() {
        return nickName;
    }

    public String getEmail() {
        return email;
    }
}
