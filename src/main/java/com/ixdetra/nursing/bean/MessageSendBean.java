/*
 * Holds one sent message row: its type, content text, sender, status and creation time. Only
 * getters exist here, so the values arrive from the database or another writer.
 */
package com.ixdetra.nursing.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * A sent message; kept in the local database.
 */
public class MessageSendBean extends BaseModel {
    /**
     * The database does not generate this id; it comes with the stored row.
     */
    @Id
    @NoAutoIncrement
    private Integer id;
    private Integer msgType;
    private String content;
    private int fromUserId;
    private Integer status;
    private Long createTime;  // epoch ms

    public Long getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public Integer getStatus() {
        return status;
    }
}
