package com.ixdetra.nursing.bean;

/**
 * Body of a request to join a department (message type 3000), sent as the message's "content" JSON text.
 */
public class JoinMsgBodyBean extends BaseModel {
    private String content;
    private String sendTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
}
