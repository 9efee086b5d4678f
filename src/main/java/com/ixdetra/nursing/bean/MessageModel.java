package com.ixdetra.nursing.bean;

import java.util.Date;

/**
 * A message of the old server.
 */
public class MessageModel extends BaseModel {
    private String originateName;
    private String messageContent;
    private Integer changeResult;  // null while the request is pending
    private Date createTime;

    public String getMessageContent() {
        return messageContent;
    }

    public Integer getChangeResult() {
        return changeResult;
    }

    public String getOriginateName() {
        return originateName;
    }

    public Date getCreateTime() {
        return createTime;
    }
}
