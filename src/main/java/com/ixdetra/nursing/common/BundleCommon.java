/*
 * Collects the string keys used to put and read values in Bundles, so sender and receiver refer to
 * the same constant. Values do not always follow the names, for example CHECKUSERDATA is
 * "ScheduleListData", so both sides should use the constant rather than a literal string.
 */
package com.ixdetra.nursing.common;

/**
 * Goal: Bundle传值中Key的统一管理类以减少错误
 */
public class BundleCommon {


	/**
	 * 参考护士 首页查询bean
	 */
	public final static String UserModelData = "usermodelData";

	/**
	 * 参考护长 查询组员信息bean
	 */
	public final static String UserModelByNurseHead = "nurseheadmodelData";

	/**
	 * 排班记录 日期
	 */
	public final static String DATE = "date";

	public final static String MOBILE = "mobile";//手机号

	public final static String MOBILE_CODE = "mobile_code";//手机号验证码

	public final static String TELEPHONE_TOKEN = "telephoneToken";

	/**
	 * 短信息内容标识
	 */
	public final static String MESSAGE_CONTENTID = "message_contentid";

	/**
	 * 回传人数据
	 */
	public final static String CHECKUSERDATA="ScheduleListData";

	public final static String NurseDayModel="NurseDayModel";

	public final static String GroupBean="groupBean";

	public final static String DEPARTMENTBEAN="departmentbean";

	public final static String EmployeBean="employebean";

	public final static String NOTICEBODYBEAN="noticebody";

	public final static String ClassBean="classbean";

	public final static String NURSING_SHIFTID="nursingShiftId";

	public final static String currentClickDate="currentClickDate";//获取当前点击的item编号

	public final static String currentMonthData="currentMonthData";//记录是处于月页面还是周页面

}
