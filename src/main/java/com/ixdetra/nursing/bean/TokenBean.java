/*
 * Stores the access token and the session cookie together as one database row whose id the caller
 * sets.
 */
package com.ixdetra.nursing.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * The access token and session cookie; a single row with id 1.
 */
public class TokenBean extends BaseModel {
    /**
     * A primitive int with no auto increment stays 0 until setId is called, so the id must be set
     * before saving to reach the intended row.
     */
    @Id
    @NoAutoIncrement
    private int id;
    private String token;
    private String cookie;

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
