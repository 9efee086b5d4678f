/*
 * Holds shift-change approval status codes and user category codes. The flow codes (1 to 3) and
 * the change codes (1 to 5) reuse values, for example 2 means both FLOW_MASTER_AGREE and
 * GOAL_AGREE, so a value's meaning depends on which status field it came from.
 */
package com.ixdetra.nursing.common;

/**
 * @Description: 用来存储排班常量信息的类
 */
public class NursingCycleScheduleConstance {

    // 班次流程审批状态
    public static final int SCHEDULE_CHANGE_APPLY = 1;// 申请
    public static final int SCHEDULE_CHANGE_FLOW_TARGET_AGREE = 1;// 流程目标同意
    public static final int SCHEDULE_CHANGE_FLOW_MASTER_AGREE = 2;// 流程主管同意
    public static final int SCHEDULE_CHANGE_FLOW_COMPLETE = 3;// 流程完全完成
    public static final int SCHEDULE_CHANGE_GOAL_AGREE = 2;// 调班目标同意
    public static final int SCHEDULE_CHANGE_GOAL_REFUSE = 3;// 调班目标拒绝
    public static final int SCHEDULE_CHANGE_MASTER_AGREE = 4;// 调班源主管同意
    public static final int SCHEDULE_CHANGE_MASTER_REFUSE = 5;// 调班源主管拒绝

    /**
     * 用户身份：是否是护长
     */
    public final static Integer CATEGORY_LEADER=1;//护长

    public final static Integer CATEGORY_CREW=2;//组员
}
