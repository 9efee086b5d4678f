package com.ixdetra.nursing.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * A received message; kept in the local database.
 */
public class MessageBean extends BaseModel {
    @Id
    @NoAutoIncrement
    private Integer id;
    private Integer contentId;
    private Integer msgType;  // 1000 notice, 2001 swap request, 3000 join request, 4000 department notice
    private String content;  // JSON text of the body bean
    private int fromUserId;
    private int toUserId;
    private int status;
    private Integer readState;  // 0 unread
    private Long createTime;  // epoch ms

    public Integer getId() {
        return id;
    }

    public Integer getContentId() {
        return contentId;
    }

    public String getContent() {
        return content;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public int getToUserId() {
        return toUserId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getCreateTime() {
        return createTime;
    }
}
