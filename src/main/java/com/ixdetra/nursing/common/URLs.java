/*
 * Builds every server endpoint URL the app calls by joining a configurable base address with a
 * fixed relative path. The base address is kept in a private SharedPreferences file under one key.
 * saveServerAdd writes it, and getServerAdd reads it back, falling back to Pre_HOST when nothing
 * has been saved. Each endpoint method calls getServerAdd afresh, so a newly saved address takes
 * effect on the next URL built, with no caching in this class. The four news methods are the
 * exception: they return fixed absolute addresses and never consult the saved setting.
 */
package com.ixdetra.nursing.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds no instance state; every member is static, and the class serves only as a namespace for
 * the URL builders.
 */
public class URLs {
    public static String HOST = "";
    /**
     * Default base address that getServerAdd returns when the preferences hold no "server_add"
     * entry. It is a mutable static, so reassigning it changes the fallback for every later call
     * that finds no saved value.
     */
    public static String Pre_HOST = "http://203.0.113.10:8080/";
    /**
     * A fixed constant exposed to callers; none of the URL builders in this class read it.
     */
    public static final String client_id="YOUR_CLIENT_ID";

    /**
     * Delegates straight to getServerAdd, so it returns the same slash-terminated base address, or
     * an empty string for a null context.
     */
    public static String URL_HOST(Context context) {
        return getServerAdd(context);
    }

    /**
     * Returns the base address that every context-taking builder prefixes. With a context, the
     * result always ends in "/", so the paths below are appended without a leading slash of their
     * own.
     */
    public static String getServerAdd(Context context) {
        // With no context the preferences cannot be opened, so the base is empty and each builder
        // yields only its bare relative path; for example, HOST_LOGIN(null) gives
        // "power/user/login".
        if (context == null) return "";
        // The file name and key here must match those used in saveServerAdd, or saved addresses
        // would never be read back.
        SharedPreferences shareprefencesl = context.getSharedPreferences("servercfginfo", Context.MODE_PRIVATE);
        // Pre_HOST is used only when the key is absent. A stored value is returned as stored,
        // apart from the slash check below.
        String address = shareprefencesl.getString("server_add", Pre_HOST);
        if (!address.endsWith("/")) {
            address = address.concat("/");
        }
        return address;
    }

    /**
     * Persists the base address that getServerAdd reads, normalising only the scheme; adding the
     * trailing slash is left to the reader.
     */
    public static void saveServerAdd(Context context, String serveradd) {
        // An empty string is ignored, so the previously saved address, or the Pre_HOST fallback,
        // stays in effect.
        if (!serveradd.equals("")) {
            if (!serveradd.startsWith("http://") && !serveradd.startsWith("https://")) {
                serveradd = "http://".concat(serveradd);
            }
            SharedPreferences shareprefencesl = context.getSharedPreferences("servercfginfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shareprefencesl.edit();
            editor.putString("server_add", serveradd);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a getServerAdd call made straight after this already sees the new
            // address.
            editor.apply();
        }

    }

    public static String redirect_uri(Context context){
         return getServerAdd(context)+"clientLogin";
    }

    /**
     * The one-line builders from here on follow one pattern: the slash-terminated base from
     * getServerAdd plus a fixed relative path. Their results therefore share the saved server's
     * scheme, host and port.
     */
    public static String HTTP_getUser(Context context) {return getServerAdd(context)+"user/getByToken"; }

    public static String HTTP_register(Context context) {return getServerAdd(context)+"power/user/register"; }

    public static String HTTP_registerMaster(Context context) {return getServerAdd(context)+"user/registerMaster"; }

    public static String HTTP_verificationCodes(Context context) {return getServerAdd(context)+"user/verificationCodes"; }

    public static String HTTP_modifyPassword(Context context) {return getServerAdd(context)+"power/user/password/code"; }

    public static String HTTP_getNurseByPhone(Context context) {return getServerAdd(context)+"user/getNurseByPhone"; }

    public static String HTTP_verifyPhoneOnly(Context context) {return getServerAdd(context)+"q/user/name/exist"; }

    public static String HTTP_authorize(Context context) {return getServerAdd(context)+"authorize"; }

    /**
     * Login sits under "power/user/", the same prefix used by register, password change, phone
     * code and profile update. Several other user paths, such as getByToken and registerMaster,
     * omit "power/".
     */
    public static String HOST_LOGIN(Context context) {
        return getServerAdd(context) + "power/user/login";

    }

    public static String HOST_dictionaryByCode(Context context) {
        return getServerAdd(context) + "dictionaryByCode"; //按编码查询字典
    }

    public static String HTTP_getDictionary(Context context) {
        return getServerAdd(context) + "dictionary"; //获取配置信息字典表
    }

    public static String HOST_patients(Context context) {
        return getServerAdd(context) + "admission/admissionPatients";
    }

    public static String HOST_getPatient(Context context) {
        return getServerAdd(context) + "patient/getPatient";
    }

    public static String HOST_getPatientByPrintId(Context context) {
        return getServerAdd(context) + "patient/getPatientByPrintId";
    }

    /**
     * The four news builders take no context and return absolute addresses on a separate public
     * service, so the saved server address has no effect on them.
     */
    public static String getNewsList() {
        return "http://apis.baidu.com/tngou/info/news";  //新闻列表
    }
       public static String getNewsInfolist() {
        return "http://apis.baidu.com/tngou/info/list";  //新闻
    }
    public static String getNewsInfoshow() {
        return "http://apis.baidu.com/tngou/info/show";  //新闻详情
    }
    public static String getNewsClassify() {
        return "http://apis.baidu.com/tngou/info/classify";    //新闻类型
    }
    /**
     * This path ends in the same "admissionPatients" segment as HOST_patients, but under
     * "patient/" instead of "admission/", so the two builders produce different URLs.
     */
    public static String HOST_PATIENTWORK(Context context) {
        return getServerAdd(context) + "patient/admissionPatients";
    }
    public static String get_UserInfo(Context context) {
        return getServerAdd(context)+"user/getInfo";  //获取用户信息
    }
    /**
     * The returned path ends in "/", so an identifier appended directly forms the final segment
     * with no extra separator needed.
     */
    public static String get_PersonalInfo(Context context) {
        return getServerAdd(context)+"user/findUserById/";  //获取自己的信息
    }
    public static String put_PersonalInfo(Context context) {
        return getServerAdd(context)+"user/completeInfo";  //补全用户信息
    }
    /**
     * The plural "nursingShiftses" path here and the singular "nursingShifts" path below are
     * distinct endpoints, so the two builders are not interchangeable.
     */
    public static String getNursingShiftsList(Context context) {
        return getServerAdd(context)+"nursingShiftses";  //获取班次列表
    }
    public static String putNursingShiftsList(Context context) {
        return getServerAdd(context)+"nursingShifts";  //班次修改
    }
    /**
     * The nursingCycleSchedule builders from here on share one path prefix and differ only in
     * their final segment. Moving that server module therefore means changing each of them.
     */
    public static String getScheduleListInMonthView(Context context) {
        return getServerAdd(context)+"nursingCycleSchedule/monthView";  //获取排班月视图
    }
    public static String get_UseScheduleForWeekDate(Context context) {
        return getServerAdd(context)+"nursingCycleSchedule/weekView";  //获取护士周日期排班
    }
    public static String get_HeadNurseScheduleForWeekDate(Context context) {
        return getServerAdd(context)+"nursingCycleSchedule/getSchedulTableView";  //获取护士长周日期排班
    }
    public static String get_NurseList(Context context) {
        return getServerAdd(context)+"nursingCycleSchedule/nurseListInScheduleChange";  //获取护士列表 护士长view
    }
    public static String getAllNurseByGroupId(Context context) {
        return getServerAdd(context)+"nursingCycleSchedule/getAllNurseByGroupId";  //获取大组的护士列表
    }
    public static String get_NurseListAll(Context context) {
        return getServerAdd(context)+"user/users";  //获取护士列表 通用view
    }
    public static String get_applyScheduleChange(Context context) {
        return getServerAdd(context)+"nursingCycleSchedule/applyScheduleChange";  //申请改夜
    }
    public static String get_UserSchedule(Context context) {
        return getServerAdd(context)+"nursingCycleSchedule/dayView";  //获取排班dayview
    }
    public static String getSchedulTableViewByDay(Context context) {
        return getServerAdd(context)+"nursingCycleSchedule/getSchedulTableViewByDay";  //按日期获取排班表
    }
    public static String getNursingCycleSchedulTableViewByDay(Context context) {
        return getServerAdd(context)+"nursingCycleSchedule/getNursingCycleScheduleByDate";  //按日期获取排班
    }
    public static String getNursingHopePersonListViewByDay(Context context) {
        return getServerAdd(context)+"nursingCycleSchedule/getApplicationNurse";  //获取申请的护士
    }
    public static String getSaveAllnursingSchedule(Context context) {
        return getServerAdd(context)+"nursingCycleSchedule/saveAllnursingSchedule";  //保存排班表
    }
    public static String getNursingCycleSchedule(Context context) {
        return getServerAdd(context)+"nursingCycleSchedule/getAllApplicationNurse";  //获取当前预申请的所有护士
    }
    public static String getNursingApplicationSchedule(Context context) {
        return getServerAdd(context)+"nursingCycleSchedule/applicationSchedule";  //申请预排班
    }
    //改夜
    public static String scheduleChangeAgree(Context context) {
        return getServerAdd(context)+"nursingCycleSchedule/scheduleChangeAgree";  //同意改班
    }
    public static String scheduleChangeRefuse(Context context) {
        return getServerAdd(context)+"nursingCycleSchedule/scheduleChangeRefuse";  //拒绝改班申请
    }
    public static String nurseListInScheduleChange(Context context) {
        return getServerAdd(context)+"nursingCycleSchedule/specifyNurseList";  //指定人改夜  选择
    }
    public static String cancelNursingApplicationSchedule(Context context) {
        return getServerAdd(context)+"nursingCycleSchedule/cancelApplicationSchedule";  //取消申请
    }
    public static String tomorrowDayView(Context context) {
        return getServerAdd(context)+"nursingCycleSchedule/tomorrowDayView";  //明日排班
    }
    /**
     * This path is under "user/", while getReportFile1 below uses the same final segment at the
     * server root, so the two return different URLs.
     */
    public static String getReportFile(Context context) {
        return getServerAdd(context)+"user/getReportFile";
    }
    public static String getReportFile1(Context context) {
        return getServerAdd(context)+"getReportFile";
    }
    public static String getChangePassword(Context context) {
        return getServerAdd(context)+"user/updateUser";  //修改密码
    }
    /**
     * Belongs to the "power/user/" family, like login. HTTP_verificationCodes above is a separate
     * path without the "power/" prefix, so the two are distinct endpoints.
     */
    public static String usersendTelPhoneVerify(Context context) {
        return getServerAdd(context) + "power/user/telephone";//获取验证码
    }

    /**
     * The department, class, group and message builders below are split by prefix. The department,
     * class, group, employe and message reads start with "q/", while create, update, delete,
     * apply, sort, copy and send requests use "group/", "class/", "friend/" or "message/", and
     * downloads use "export/".
     */
    public static String queryMyCreateWaitDepartment(Context context) {
        return getServerAdd(context) + "q/department/createwait";//创建人待审核列表
    }

    public static String queryMyAddWaitDepartment(Context context) {
        return getServerAdd(context) + "q/department/addwait";//申请人待审核科室列表

    }

    public static String queryMyDepartment(Context context) {
        return getServerAdd(context) + "q/department/my";//查询本人所在科室
    }

    public static String createDeapartment(Context context) {
        return getServerAdd(context) + "group/department/create";//创建科室
    }

    public static String queryDepartMent(Context context) {
        return getServerAdd(context) + "q/department/search";//科室查询
    }

    public static String applyAddDepartment(Context context) {
        return getServerAdd(context) + "group/employe/apply";//申请加入科室
    }

    public static String queryDepartmentEmployes(Context context) {
        return getServerAdd(context) + "q/department/employes";//查看科室成员
    }

    public static String addEmploye(Context context) {
        return getServerAdd(context) + "group/employe/add";//手动加入科室成员
    }

    public static String updataEmploye(Context context) {
        return getServerAdd(context) + "group/employe/update";//修改科室成员属性
    }

    public static String removeEmploye(Context context) {
        return getServerAdd(context) + "group/employe/remove";//移除科室成员
    }

    /**
     * Class templates are read through "q/class/" and changed through the "class/class/" paths of
     * createClass, deleteClass and updateClass below.
     */
    public static String queryClassTemplate(Context context) {
        return getServerAdd(context) + "q/class/template";//查询班次模板
    }

    public static String queryClassAll(Context context) {
        return getServerAdd(context) + "q/class/all";//查询所有班次
    }

    public static String createClass(Context context) {
        return getServerAdd(context) + "class/class/create";//创建班次模板
    }

    public static String deleteClass(Context context) {
        return getServerAdd(context) + "class/class/delete";//删除班次模板
    }

    public static String updateClass(Context context) {
        return getServerAdd(context) + "class/class/update";//修改班次模板
    }

    public static String queryClassDetailsByDepartment(Context context) {
        return getServerAdd(context) + "q/class/detail/department";//科室排班查询
    }

    public static String queryMyClassDetails(Context context) {
        return getServerAdd(context) + "q/class/detail/personal";//个人排班查询
    }

    /**
     * Schedule entries are created, deleted, updated and applied for under "class/detail/", while
     * reads go through the "q/class/detail/" paths above.
     */
    public static String ceateScheduleClass(Context context) {
        return getServerAdd(context) + "class/detail/create";//排班创建
    }

    public static String deleteScheduleClass(Context context) {
        return getServerAdd(context) + "class/detail/delete";//排班删除
    }

    public static String updateScheduleClass(Context context) {
        return getServerAdd(context) + "class/detail/update";//排班编辑
    }

    /**
     * Group membership is read via the plural "q/group/members", but the add and delete builders
     * further down use the singular "group/member/".
     */
    public static String queryGroupMembers(Context context) {
        return getServerAdd(context) + "q/group/members";//查询组内成员
    }

    public static String findGroup(Context context) {
        return getServerAdd(context) + "q/department/group";//查找所有科室组
    }

    public static String createGroup(Context context) {
        return getServerAdd(context) + "group/group/create";//创建科室组
    }


    public static String deleteGroup(Context context) {
        return getServerAdd(context) + "group/group/delete";//删除科室组
    }

    public static String renameGroup(Context context) {
        return getServerAdd(context) + "group/group/rename";//重命名科室组
    }

    public static String addMember(Context context) {
        return getServerAdd(context) + "group/member/create";//科室组内添加成员
    }

    public static String deleteMember(Context context) {
        return getServerAdd(context) + "group/member/delete";//科室组内删除成员
    }

    /**
     * Sending, accepting and refusing go through "message/", while listing my messages, sent
     * messages and receivers goes through "q/message/".
     */
    public static String sendMessage(Context context) {
        return getServerAdd(context) + "message/send";//发送消息
    }

    public static String applyClass(Context context) {
        return getServerAdd(context) + "class/detail/apply";//申请班次
    }

    public static String startDepartment(Context context) {
        return getServerAdd(context) + "group/department/start";//开启科室
    }

    public static String Q_MyMessage(Context context) {
        return getServerAdd(context) + "q/message/my" ;//查询我的消息
    }

    public static String Q_MySendMessage(Context context) {
        return getServerAdd(context) + "q/message/mysend" ;//查询我发出的消息
    }

    public static String acceptMessage(Context context) {
        return getServerAdd(context) + "message/accept" ;//同意消息
    }

    public static String refuseMessage(Context context) {
        return getServerAdd(context) + "message/refuse" ;//拒绝消息
    }
    public static String updateUser(Context context) {
        return getServerAdd(context) + "power/user/update";//修改个人信息
    }
    public static String throughEmploye(Context context) {
        return getServerAdd(context) + "group/employe/through" ;//通过申请加入科室
    }
    /**
     * Token refresh is built on the same saved base as login, so both follow any server address
     * change made through saveServerAdd.
     */
    public static String referToken(Context context) {
        return getServerAdd(context) + "power/accesstoken/refresh" ;//刷新token
    }
    public static String queryEmployeByUserId(Context context) {
        return getServerAdd(context) + "q/employe/info" ;//查询成员信息
    }
    public static String sortEmployes(Context context) {
        return getServerAdd(context) + "friend/employe/sort" ;//成员排序
    }
    public static String copyClassdetails(Context context) {
        return getServerAdd(context) + "friend/classdetail/copy" ;//复制排班
    }
    public static String getMessageReceiver(Context context) {
        return getServerAdd(context) + "q/message/receive" ;//查询消息接收人
    }
    /**
     * The two export builders both sit under "export/" but differ after it: this one ends in
     * "class/detail/excel", while exportClassTotal uses "excel/xls/classdetail/tj".
     */
    public static String exportExcel(Context context) {
        return getServerAdd(context) + "export/class/detail/excel" ;//导出排班excel
    }
    /**
     * showmanhour and hidemanhour form a pair on the department path, and setweekmanhour below
     * shares the same "group/department/" prefix.
     */
    public static String showmanhour(Context context) {
        return getServerAdd(context) + "group/department/showmanhour" ;//显示工时
    }
    public static String hidemanhour(Context context) {
        return getServerAdd(context) + "group/department/hidemanhour" ;//隐藏工时
    }
    public static String publishClass(Context context) {
        return getServerAdd(context) + "group/department/publish" ;//科室公布班次
    }
    public static String personalClassTotal(Context context) {
        return getServerAdd(context) + "q/class/personal/statistics" ;//统计个人排班
    }
    public static String departmentClassTotal(Context context) {
        return getServerAdd(context) + "q/class/department/statistics" ;//统计科室排班
    }
    public static String setweekmanhour(Context context) {
        return getServerAdd(context) + "group/department/setweekmanhour" ;//周计划工时
    }
    /**
     * Holiday reads use "q/restholiday/", while create and update use "class/restholiday/", with
     * the update mapped to a final "set" segment instead of "update".
     */
    public static String restholiday(Context context) {
        return getServerAdd(context) + "q/restholiday/weekorder" ;//休假查询接口
    }
    public static String restholidayCreate(Context context) {
        return getServerAdd(context) + "class/restholiday/create" ;//创建休假
    }
    public static String restholidayUpdate(Context context) {
        return getServerAdd(context) + "class/restholiday/set" ;//修改休假
    }

    public static String exportClassTotal(Context context) {
        return getServerAdd(context) + "export/excel/xls/classdetail/tj" ;//班次统计的导出
    }

}
