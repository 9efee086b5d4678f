package com.ixdetra.nursing.bean;

/**
 * The envelope of an old-server answer: {success, msg, id, stringId}; its data part is handed on
 * separately.
 */
public class ResModel extends BaseModel {
    private Boolean success;
    public String msg;
    private Integer id;
    private String stringId;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setStringId(String stringId) {
        this.stringId = stringId;
    }
}
