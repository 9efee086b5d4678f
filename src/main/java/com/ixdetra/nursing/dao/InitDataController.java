/*
 * Fetches the user's department from the server and, when one comes back, stores it locally and
 * then refreshes that department's classes and employees. Each query sends the cached access token
 * through Client, parses the JSON reply with Gson, drops the matching local table before saving
 * fresh rows, and reports the outcome by posting events on the default EventBus. The three
 * department queries keep only the first department returned. queryClassAll and getAllEmployes
 * read that stored row back through getDepartment to get the department id, so they must run after
 * a department is saved. referToken swaps the cached access token for the one the server returns.
 */
package com.ixdetra.nursing.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化数据类
 */
public class InitDataController extends BaseController {

    public InitDataController(Context context) {
        super(context);
    }

    /**
     * 我所在的部门
     */
    public void QueryMyDepartment() {
        // Nothing is sent and no event is posted unless the user bean has an id.
        if (appContext.getUserBean().getId() != null) {
            String url = URLs.queryMyDepartment(context);
            RequestParams rq = new RequestParams();
            rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
            // The id is sent as a string query value, built by concatenating it with an empty
            // string.
            rq.addQueryStringParameter("userId", "" + appContext.getUserBean().getId());
            Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new
                    ReturnCallBack(context) {
                        @Override
                        public void onSuccessData(String data) {
                            // A null body or the literal text "[]" is treated as no department and
                            // reported with the NODATA event.
                            if (data != null && !data.equals("[]")) {
                                Gson gson = GsonBuilderUtil.create();
                                // The reply is an array, but only its first element, model[0], is
                                // used.
                                DepartmentBean[] model = gson.fromJson(data, DepartmentBean[].class);
                                if (model != null && model.length > 0) {
                                    try {
                                        // Dropping the table first leaves model[0] as the only
                                        // stored department, which getDepartment relies on when it
                                        // takes the first row.
                                        appContext.db.dropTable(DepartmentBean.class);
                                        appContext.db.save(model[0]);
                                        EventBus.getDefault().post(Common
                                                .E_Q_MYDEAPRTMENT_HASDATA);
                                        // The cached flag is set to "1" only when the status is
                                        // exactly 1. Any other or null status leaves an earlier
                                        // cached value as it was.
                                        if (model[0].getStatus() != null && model[0].getStatus
                                                () == 1) {
                                            appContext.setCacheStringValue("isHasMyDepartment",
                                                    "1");
                                        }
                                        EventBus.getDefault().post(20036);
                                        // The class and employee refreshes run only after the save
                                        // has succeeded, because both read the department id back
                                        // from the table.
                                        queryClassAll();
                                        getAllEmployes();
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                        try {
                                            appContext.db.saveOrUpdate(model[0]);
                                        } catch (DbException e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                } else {
                                    // A reply that parses to an empty array is reported the same
                                    // way as a null or "[]" body.
                                    EventBus.getDefault().post(Common.E_Q_MYDEAPRTMENT_NODATA);
                                }
                            } else {
                                EventBus.getDefault().post(Common.E_Q_MYDEAPRTMENT_NODATA);
                            }
                        }

                        @Override
                        public void onOtherStatusData(String excdata) {
                        }
                    });
        }
    }

    /**
     * 查询我创建的待审核部门
     */
    public void queryMyCreateWaitDepartment() {
        // Unlike QueryMyDepartment, the user id is not checked here. A null id is sent as the text
        // "null", because string concatenation turns null into that text.
        String url = URLs.queryMyCreateWaitDepartment(context);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        rq.addQueryStringParameter("userId", "" + appContext.getUserBean().getId());
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new
                ReturnCallBack(context) {
                    @Override
                    public void onSuccessData(String data) {
                        if (data != null && !data.equals("[]")) {
                            Gson gson = GsonBuilderUtil.create();
                            DepartmentBean[] model = gson.fromJson(data, DepartmentBean[].class);
                            if (model != null && model.length > 0) {
                                try {
                                    // Uses the same replace pattern as QueryMyDepartment: drop the
                                    // table, then store only the first department.
                                    appContext.db.dropTable(DepartmentBean.class);
                                    appContext.db.save(model[0]);

                                    EventBus.getDefault().post(Common
                                            .E_Q_MYCREATE_DEPARTMENT_HASDATA);
                                    // refercurrent is posted on every reply path that reaches the
                                    // database without a DbException, whether or not a department
                                    // came back.
                                    EventBus.getDefault().post(Common.refercurrent);
                                    queryClassAll();
                                    getAllEmployes();
                                } catch (DbException e) {
                                    // If the drop or the save fails, the row is retried with
                                    // saveOrUpdate. The HASDATA and refercurrent events and the
                                    // refreshes are skipped.
                                    try {
                                        appContext.db.saveOrUpdate(model[0]);
                                    } catch (DbException e1) {
                                        e1.printStackTrace();
                                    }
                                    e.printStackTrace();
                                }
                            } else {
                                // An empty parsed array counts as no data, and refercurrent is
                                // still posted.
                                EventBus.getDefault().post(Common
                                        .E_Q_MYCREATE_DEPARTMENT_NODATA);
                                EventBus.getDefault().post(Common.refercurrent);
                            }
                        } else {
                            EventBus.getDefault().post(Common
                                    .E_Q_MYCREATE_DEPARTMENT_NODATA);
                            EventBus.getDefault().post(Common.refercurrent);
                        }
                    }

                    @Override
                    public void onOtherStatusData(String excdata) {
                    }
                });
    }

    /**
     * 查询我申请加入的待审核部门
     */
    public void queryMyAddWaitDepartment() {
        String url = URLs.queryMyAddWaitDepartment(context);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        rq.addQueryStringParameter("userId", "" + appContext.getUserBean().getId());
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new
                ReturnCallBack(context) {
                    @Override
                    public void onSuccessData(String data) {
                        if (data != null && !data.equals("[]")) {
                            Gson gson = GsonBuilderUtil.create();
                            DepartmentBean[] model = gson.fromJson(data, DepartmentBean[].class);
                            if (model != null && model.length > 0) {
                                try {
                                    appContext.db.dropTable(DepartmentBean.class);
                                    // This stores with saveOrUpdate directly and has no fallback,
                                    // so a DbException is only logged and no event is posted.
                                    appContext.db.saveOrUpdate(model[0]);
                                    EventBus.getDefault().post(Common
                                            .E_Q_MYJOIN_DEAPRTMENT_HASDATA);
                                    // Class and employee refreshes follow the same rule as in the
                                    // other department queries: they run only after the store
                                    // succeeds.
                                    EventBus.getDefault().post(Common.refercurrent);
                                    queryClassAll();
                                    getAllEmployes();
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                EventBus.getDefault().post(Common
                                        .E_Q_MYJOIN_DEAPRTMENT_NODATA);
                                EventBus.getDefault().post(Common.refercurrent);
                            }
                        } else {
                            EventBus.getDefault().post(Common
                                    .E_Q_MYJOIN_DEAPRTMENT_NODATA);
                            EventBus.getDefault().post(Common.refercurrent);
                        }
                    }

                    @Override
                    public void onOtherStatusData(String excdata) {
                    }
                });
    }

    /**
     * Returns the first stored department, or null when the table is empty or the read throws.
     * Several methods here take the department id from it.
     */
    public DepartmentBean getDepartment() {
        List<DepartmentBean> entity = null;
        try {
            entity = db.findAll(DepartmentBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return (entity != null && entity.size() > 0) ? entity.get(0) : null;
    }


    /**
     * Reloads the class list of the stored department and replaces the local class table. It needs
     * a department row to be stored already, because that row's id is read directly with no
     * fallback.
     */
    public void queryClassAll() {
        String url = URLs.queryClassAll(context);
        // getDepartment is called before the request is built, so the id sent is whichever
        // department was saved last.
        DepartmentBean departmentBean = getDepartment();
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken",
                appContext.getAccess_token());
        rq.addQueryStringParameter("departmentId",
                "" + departmentBean.getId());
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new
                ReturnCallBack(context) {
                    @Override
                    public void onSuccessData(String data) {
                        // Null or "[]" clears the class table and posts refercurrent.
                        if (data != null && !data.equals("[]")) {
                            Gson gson = GsonBuilderUtil.create();
                            List<ClassBean> classList = gson
                                    .fromJson(data, new TypeToken<List<ClassBean>>() {
                                    }.getType());
                            // A parsed list with no entries leaves the class table as it was. A
                            // non-empty list replaces it. Neither case posts an event.
                            if (classList != null && classList.size() > 0) {
                                DbUtils db = appContext.getDbUtils();
                                try {
                                    // The rows are written through appContext.getDbUtils(), while
                                    // getDepartment reads through the inherited db.
                                    db.dropTable(ClassBean.class);
                                    db.saveAll(classList);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            DbUtils db = appContext.getDbUtils();
                            try {
                                db.dropTable(ClassBean.class);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            EventBus.getDefault().post(Common.refercurrent);
                        }
                    }

                    @Override
                    public void onOtherStatusData(String excdata) {
                    }
                });
    }

    /**
     * 获取部门下所有的员工
     */
    public void getAllEmployes() {
        String url = URLs.queryDepartmentEmployes(context);
        RequestParams rq = new RequestParams();
        // Like queryClassAll, this needs a stored department, since getDepartment's result is used
        // without a check.
        DepartmentBean departmentBean = getDepartment();
        rq.addQueryStringParameter("accessToken",
                appContext.getAccess_token());
        rq.addQueryStringParameter("departmentId",
                "" + departmentBean.getId());
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new
                ReturnCallBack(context) {
                    @Override
                    public void onSuccessData(String data) {
                        // A null or "[]" body changes nothing: the employee table is kept and no
                        // event is posted.
                        if (data != null && !data.equals("[]")) {
                            Gson gson = GsonBuilderUtil.create();
                            List<EmployesBean> empList = gson.fromJson(data, new TypeToken<List<EmployesBean>>() {
                            }.getType());
                            // Any non-null parsed list replaces the employee table.
                            if (empList != null) {
                                DbUtils db = appContext.getDbUtils();
                                try {
                                    db.dropTable(EmployesBean.class);
                                    db.saveAll(empList);
                                    // The success event is posted only after the save completes. A
                                    // DbException skips it, but the event after the catch still
                                    // runs.
                                    EventBus.getDefault().post(Common
                                            .EVENTBUS_QUERYEMPLOYES_SUCCESS);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                // Posted whenever the list parsed, even when storing it failed.
                                EventBus.getDefault().post(Common.EVENTBUS_ISNURSINGHEAD_SHOW);
                                //添加自定义事件
                                MobclickAgent.onEventValue(appContext, "queryDepartmentEmployes", null, 1);
                            }
                        }
                    }

                    @Override
                    public void onOtherStatusData(String excdata) {
                        // A reply with another status posts the same success event as a stored
                        // list, and the employee table is left unchanged.
                        EventBus.getDefault().post(Common
                                .EVENTBUS_QUERYEMPLOYES_SUCCESS);
                    }
                });
    }


    /**
     * 刷新token
     */
    public void referToken() {
        // Refreshes the access token with a POST that sends the current token.
        String url = URLs.referToken(context);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken",
                appContext.getAccess_token());
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new
                ReturnCallBack(context) {
                    @Override
                    public void onSuccessData(String data) {
                        try {
                            // The reply must be a JSON object with an accessToken string.
                            // Otherwise the JSONException is logged, the token stays as it was and
                            // no event is posted.
                            JSONObject object = new JSONObject(data);
                            String newtoken = object.getString("accessToken");
                            // The new token is stored before the event is posted, so listeners
                            // that read it get the refreshed value.
                            appContext.setAccess_token(newtoken);
                            EventBus.getDefault().post(Common.EVENTBUS_REFERTOKEN);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onOtherStatusData(String excdata) {

                    }
                });
    }

    /**
     * 获取我部门下所有的班级
     */
    public void queryMyClassAll() {
        String url = URLs.queryClassAll(context);
        DepartmentBean departmentBean = getDepartment();
        // Unlike queryClassAll, this sends nothing and posts nothing when no department or
        // department id is stored.
        if (departmentBean != null && departmentBean.getId() != null) {
            RequestParams rq = new RequestParams();
            rq.addQueryStringParameter("accessToken",
                    appContext.getAccess_token());
            rq.addQueryStringParameter("departmentId",
                    "" + departmentBean.getId());
            Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new
                    ReturnCallBack(context) {
                        @Override
                        public void onSuccessData(String data) {
                            if (data != null && !data.equals("[]")) {
                                Gson gson = GsonBuilderUtil.create();
                                List<ClassBean> classList = gson
                                        .fromJson(data, new TypeToken<List<ClassBean>>() {
                                        }.getType());
                                // A parsed list with no entries keeps the existing class table. A
                                // non-empty list replaces it.
                                if (classList != null && classList.size() > 0) {
                                    DbUtils db = appContext.getDbUtils();
                                    try {
                                        db.dropTable(ClassBean.class);
                                        db.saveAll(classList);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // A null or "[]" body clears the class table, but unlike
                                // queryClassAll no refercurrent event is posted.
                                DbUtils db = appContext.getDbUtils();
                                try {
                                    db.dropTable(ClassBean.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }

                            }
                            // This init event is posted after every success reply, whether the
                            // list was stored, kept or cleared and whether the database write
                            // failed.
                            EventBus.getDefault().post(Common.EVENTBUS_Q_ALLCLASS_SUCCESS_FORINIT);
                        }

                        @Override
                        public void onOtherStatusData(String excdata) {

                        }
                    });
        }
    }


}
