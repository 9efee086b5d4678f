package com.ixdetra.nursing.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * The logged-in user as the login returns it; cached by AppContext and kept in the local
 * database.
 */
public class UserBean extends BaseModel {
    @Id
    @NoAutoIncrement
    private Integer id;
    private String name;  // login name, the mobile number
    private String nickName;
    private String telephone;
    private String email;
    private String password;

    public UserBean() {
    }

    /**
     * The same user read from a UserModel (an old-server login or a UserModel stored under the
     * shared cache key); an id that is not a number stays null.
     */
    public UserBean(UserModel userModel) {
        String modelId = userModel.getId();
        this.id = modelId != null && modelId.matches("\\d+") ? Integer.valueOf(modelId) : null;
        this.name = userModel.getName();
        this.telephone = userModel.getTelephone();
        this.password = userModel.getPassword();
        this.nickName = userModel.getNickName();
        this.email = userModel.getEmail();
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
