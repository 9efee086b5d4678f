/*
 * Holds a notice's title, text and its send, start and end times, all as strings. The title, text
 * and send time can be set; the start and end times can only be read.
 */
package com.ixdetra.nursing.bean;

/**
 * Body of a notice, sent as the message's "content" JSON text.
 */
public class NoticeBodyBean extends BaseModel {
    private String title;
    private String content;
    private String sendTime;
    /**
     * The start and end times have no setter, so code using this bean cannot fill them directly.
     */
    private String startTime;
    private String endTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
