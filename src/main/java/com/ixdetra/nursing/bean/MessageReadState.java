package com.ixdetra.nursing.bean;

/**
 * One recipient of a notice.
 */
public class MessageReadState extends BaseModel {
    private int toUserId;

    public int getToUserId() {
        return toUserId;
    }
}
