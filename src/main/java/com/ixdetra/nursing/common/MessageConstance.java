/*
 * Holds message type, approval type and read-state codes as public static Integer fields; they are
 * not final, so any code can reassign them.
 */
package com.ixdetra.nursing.common;

/**
 * @Description:
 * 消息类型常量类
 * MESSAGE_TYPE_COMMON：普通消息
 * MESSAGE_TYPE_APPROVAL：待审批
 * APPROVAL_TYPE_SCHEDULE_CHANGE：排班调班流程
 *
 */
public class MessageConstance {

    /**
     * 消息类型，1：普通消息；2：待审批
     */
    public static Integer MESSAGE_TYPE_COMMON = 1;// 普通消息
    public static Integer MESSAGE_TYPE_APPROVAL = 2;// 待审批

    /**
     * 审批类型，1：排班、调班流程
     */
    public static Integer APPROVAL_TYPE_SCHEDULE_CHANGE = 1;
    /**
     * 消息是否已读，0：未读；1：已读
     */
    public static Integer MESSAGE_UNREAD = 0;
    public static Integer MESSAGE_READ = 1;

}
