/*
 * Gathers app-wide constants: tab positions, activity request codes, EventBus and handler message
 * codes, message type and role codes, cache and selection keys, and a password pattern. Most codes
 * are plain numbers compared by value, and some values recur in different groups, so a receiver
 * must know which group a code came from.
 */
package com.ixdetra.nursing.common;

public class Common {

	public static final int IS_OPENFIRST = 0;//第一次打开
	public static final int IS_NOTOPENFIRST = 1;//不是第一次打开
	public static final String ISFIRST_ENTER = "first_enter";
	/**
	 * 拖动后通知更新列表
	 */
	public static final String RECEIVER_FINISH = " cn.goalwisdom.nurseapp.finish";

	/**
	 * 批复按钮
	 */
	public static final String AGREE = "agree";//同意
	public static final String REJECT = "reject";// 拒绝
	public static final String AGREEBYSPECIFY = "agreeByspecify";//按指定班次id(对于调班申请)


	/**
	 * Positions 0 to 3 are consecutive tab indexes in the order message, schedule, contacts, me.
	 */
	public final static Integer MESSAGE_TAB_POSITION = 0;// 消息
	public final static Integer CLASSES_TAB_POSITION = 1;// 排班表
	public final static Integer CONTACTS_TAB_POSITION = 2;// 通讯录
	public final static Integer ME_TAB_POSITION = 3;// 我

	/**
	 * The codes from 10001 to 10009 are consecutive; MAIN_TAB_ONCLICK takes 10000 just below them.
	 */
	public final static Integer referdata = 10001;//参考护士标志

	public final static Integer REQUEST_CODE_referdata = 10002;//参考护士班次选择标示

	public final static Integer REQUEST_RESULTCODE_referdata = 10003;//参考护士 回传标示

	public final static Integer EVENTBUS_OK = 10004;//Eventbus 回传标示

	public final static Integer EVENTBUS_FAIL = 10005;//Eventbus 回传标示


	public final static Integer refercurrent = 10006;

	public final static Integer REQUEST_CODE = 10007;

	public final static Integer FINISH_OK = 10008;

	public final static Integer EVENTBUS_SELECTCLASS_TEMPLATE = 10009;


	/**
	 * Value 1 is also used by Month, YES and NURSE_HEAD, so these constants cannot be told apart
	 * by value alone.
	 */
	public final static Integer EVENTBUS_SELECT_NURSE= 1;//选择排班助理时的标示


	/**
	 * 组员护士与护长视图上的控制标示：
	 * 月或者周视图的转换标识
	 */
	public final static Integer Month = 1;
	public final static Integer Week = 2;

	public final static Integer MAIN_TAB_ONCLICK=10000;

	/**
	 * The 20000-series codes cover 20000 to 20036 with no gaps but are not declared in numeric
	 * order, for example 20019 comes after 20021; check the whole list before choosing a new
	 * value.
	 */
	public final static Integer EVENTBUS_CREATEDEPARTMENT_SUCCESS=20000;

	public final static Integer E_Q_MYCREATE_DEPARTMENT_HASDATA=20001;

	public final static Integer E_Q_MYCREATE_DEPARTMENT_NODATA=20002;

	public final static Integer E_Q_MYDEAPRTMENT_HASDATA=20003;

	public final static Integer E_Q_MYDEAPRTMENT_NODATA=20004;

	public final static Integer E_Q_MYJOIN_DEAPRTMENT_HASDATA=20005;

	public final static Integer E_Q_MYJOIN_DEAPRTMENT_NODATA=20006;

	public final static Integer EVENTBUS_ADDNURSE_SUCCESS =20007;

	public final static Integer EVENTBUS_ADDClASS_SUCCESS =20008;

	public final static Integer EVENTBUS_REFERENCETEMPLATE_SUCCESS =20009;
	public final static Integer EVENTBUS_QUERYCLASSDETAILSBYDEPARTMENT_SUCCESS =20010;

	//班次
	public final static Integer OPERATION_CLASS_CARETE =20011;

	public final static Integer OPERATION_CLASS_UPDATE =20012;

	public final static Integer OPERATION_CLASS_DELETE =20013;

	//查询所有员工
	public final static Integer EVENTBUS_QUERYEMPLOYES_SUCCESS =20014;


	//编辑分组
	public final static int EVENTBUS_GROUPOPERATION_EDIT =20015;

	//删除分组
	public final static int EVENTBUS_GROUPOPERATION_DELETE =20016;

	//院内调班 能否修改班次标记
	public final static int EVENTBUS_Q_MYCLASSDETAILS =20017;


	//推送过来的消息查询成功
	public final static int EVENTBUS_Q_MYMESSAGES_SUCCESS =20018;


	//推送过来的消息查询失败
	public final static int EVENTBUS_Q_MYMESSAGES_FAIL =20020;

	//已发送的消息查询成功
	public final static int EVENTBUS_Q_MYSENDMESSAGES_SUCCESS =20021;

	//员工与护士 列表传值
	public final static int EVENTBUS_KEY_SEND_EMPLOYES =20019;


	//申请调班 加入后板块 的刷新值
	public final static int EVENTBUS_FINISH_JOINDEPARTMENTADD =20022;

	//本地数据库存储的数据  刷新到内存中  防止交互中存在内存确不一致的情况
	public final static int EVENTBUS_ADDDATA_TOMEMORY =20023;

	/**
	 *  是否是护长权限
	 */
	public final static int EVENTBUS_ISNURSINGHEAD_SHOW =20024;
	/**
	 * 发送消息的handler标识
	 */
	public final static int HANDLER_MESSAGE_SEND =20025;

	/**
	 * 重复发送消息的handler标识
	 */
	public final static int HANDLER_MESSAGE_SEND_REPEAT =20026;


	public static final String FirIm_updatekey="YOUR_FIR_IM_API_TOKEN";


	public final static int EVENTBUS_REFERTOKEN =20027;


	/**
	 * 	护士列表查询刷新
	 */
	public final static int EVENTBUS_Q_ALLCLASS_SUCCESS =20028;

	/**
	 * 	护士排序更新
	 */
	public final static int EVENTBUS_DRAG_EMPLOYES_SORT_SUCCESS =20029;

	public final static int EVENTBUS_REFERNOTICE =20030;

	/**
	 * 	护士列表查询刷新
	 */
	public final static int EVENTBUS_Q_ALLCLASS_SUCCESS_FORINIT =20031;

	public final static int EVENTBUS_Q_ALLCLASS_UPDATEVIEW =20032;


	public static final String ACTION_ALRAM="nurse.com.alarm";


	/**
	 * 	添加员工处理
	 */
	public final static int EVENTBUS_ADD_NURSE_FINISH =20033;

	/**
	 * 	添加班次处理
	 */
	public final static int EVENTBUS_ADD_CLASS_FINISH =20034;

	/**
	 * 	删除班次处理
	 */
	public final static int EVENTBUS_DELETE_CLASS_FINISH =20035;


	public final static int EVENTBUS_reviewed_PASS =20036;

	public final static String EVENTBUS_ADD_NURSE="EVENTBUS_ADD_NURSE";

	/**
	 * Message type codes are spaced by thousands: system 1000, approve 2000, shift move 2001, in
	 * 3000, notice 4000, update 5000.
	 */
	public final static int MESSAGE_TYPE_APPROVE=2000, MESSAGE_TYPE_MOVESHIFT=2001;
	public final static int MESSAGE_TYPE_SYSTEM=1000, MESSAGE_TYPE_IN=3000, MESSAGE_TYPE_NOTICE=4000, MESSAGE_TYPE_UPDATE=5000;

	/**
	 * YES and NO are 1 and 2, not 1 and 0.
	 */
	public final static int YES = 1;
	public final static int NO = 2;
	/**
	 * The head nurse and nurse values 1 and 2 are the same as CATEGORY_LEADER and CATEGORY_CREW in
	 * NursingCycleScheduleConstance.
	 */
	public final static int NURSE_HEAD = 1;
	public final static int NURSE = 2;
	public final static int NURSE_ADMINISTRATOR = 3;

	/**
	 * 选中标记的key
	 */
	public static final String SELECTION_DATE="select_date";
	public static final String SELECTION_POSITION="select_pos";
	public static final String SELECTION_FALSE="no_select";
	public static final String SELECTION_TRUE="yes_select";


	//密码强度
	public static final String PASSWORD_REGULAR="[a-zA-Z]{1,15}[0-9]{1,15}|[0-9]{1,15}[a-zA-Z]{1,15}";



	/**
	 * These values 2000 and 2001 are equal to MESSAGE_TYPE_APPROVE and MESSAGE_TYPE_MOVESHIFT.
	 */
	public static class  HandleMessage{
		/**
		 * 消息中心，未处理请求 待办工作 已批复，刷新界面
		 */
		public static final int handle_reviewed=2000;

		/**
		 * 消息中心，未处理请求 待办工作 已批复，刷新界面
		 */
		public static final int handle_reviewed_Repet=2001;

	}


	public static class  CacheKey{
		/**
		 * 是否存在成立护理单元
		 */
		public static final String ISHAS_MYDEPARTMENT="isHasMyDepartment";

		/**
		 * 是否存在等待审核的 创建中的护理单元（权限为护长，是为true）
		 */
		public static final String ISCREATE_WAIT_DEPARTMENT="isCreateWaitDepartment";

		/**
		 * 是否存在等待审核的 加入中的护理单元
		 */
		public static final String ISJOIN_WAIT_DEPARTMENT="isJoinWaitDepartment";


	}


	/**
	 * 同期班次  缓存boolean值
	 */
	public final static String CACHE_ISCONTINUITY_CLASSSET="class_continuity_classset";
}
