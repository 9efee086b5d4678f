/*
 * Reads class and class-detail rows from the local xUtils database, and fetches fresh rows from
 * the server. Each network method builds GET query parameters (access token, department id, dates)
 * and sends them through Client. On a success response, a nested AsyncTask parses the JSON off the
 * UI thread and writes the rows into the same tables the read methods query. It then posts an
 * EventBus constant so screens know to re-read. Reads return null when the database throws, so
 * callers must check for null before use.
 */
package com.ixdetra.nursing.dao;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.bean.ClassDetailsBean;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.PersonalTotalBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * Every query method catches DbException and returns null, so null means failure as well as
 * "nothing found".
 */
public class ClassController extends BaseController {
    public ClassController(Context context) {
        super(context);
    }

    public List<ClassBean> getAllClasses() {
        List<ClassBean> entity = null;
        try {
            entity = db.findAll(ClassBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * The status > -1 filter keeps rows with status 0 and 1 and drops those with -1 or lower.
     */
    public List<ClassBean> getAllClassesExcDelete() {
        List<ClassBean> entity = null;
        try {
            Selector selector = Selector.from(ClassBean.class).where("status",">",-1);
            entity = db.findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Only status exactly 1 is returned, so rows with status 0 are excluded here but kept by
     * getAllClassesExcDelete.
     */
    public List<ClassBean> getStartAllClasses() {
        List<ClassBean> entity = null;
        try {
            Selector selector = Selector.from(ClassBean.class).where("status","=",1);
            entity = db.findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public ClassBean getClassBeanById(Integer id) {
        ClassBean entity = null;
        try {
            entity = db.findById(ClassBean.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * SQL BETWEEN is inclusive, so rows dated exactly startDate or endDate are returned; the dates
     * are stored as integers and compared numerically.
     */
    public List<ClassDetailsBean> getMyAllClassDate(Integer employeId, Integer startDate, Integer endDate) {
        List<ClassDetailsBean> entity = null;
        try {
            entity = db.findAll(Selector.from(ClassDetailsBean.class).where("classDate", "between", new Integer[]{startDate, endDate}).and("employeId", "=", employeId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }
    
    public List<ClassDetailsBean> getClassDate(Integer startDate, Integer endDate) {
        List<ClassDetailsBean> entity = null;
        try {
            entity = db.findAll(Selector.from(ClassDetailsBean.class).where("classDate", "between", new Integer[]{startDate, endDate}));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public List<ClassDetailsBean> getClassDateByEmployeId(Integer employeId, Integer classDate) {
        List<ClassDetailsBean> entity = null;
        try {
            entity = db.findAll(Selector.from(ClassDetailsBean.class).where("employeId", "=", employeId).and("classDate", "=", classDate));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public List<ClassDetailsBean> getClassDateByClassId(Integer ClassId, Integer classDate) {
        List<ClassDetailsBean> entity = null;
        try {
            entity = db.findAll(Selector.from(ClassDetailsBean.class).where("classId", "=", ClassId).and("classDate", "=", classDate));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }
    
     /**
      * Counts the detail rows for one class and day that have no reason set and whose employee
      * passes EmployesController.getEmployesBeanById, which only returns employees with status >
      * 0. For example, three rows where one has a reason and one points at an employee with status
      * 0 give a count of 1. A new EmployesController is built on each call.
      */
     public int getCountByClassId(Integer ClassId, Integer classDate) {
        int count=0;
        List<ClassDetailsBean> classDetails = getClassDateByClassId(ClassId,classDate);
        EmployesController employesController = new EmployesController(context);
        if(classDetails != null && classDetails.size() > 0) {
            for(ClassDetailsBean cb : classDetails) {
                if(cb.getReason() == null) {
                    EmployesBean eb = employesController.getEmployesBeanById(cb.getEmployeId());
                    if(eb != null) {
                        count = count + 1;
                    }
                }
            }
        }
        return count;
    }
    
    /**
     * Posts EVENTBUS_QUERYCLASSDETAILSBYDEPARTMENT_SUCCESS on both paths: once the background save
     * finishes, or right away for any other status. Listeners therefore refresh from the database
     * either way.
     */
    public void queryClassDetailsByDepartment(String startDate, String endDate) {
        String url = URLs.queryClassDetailsByDepartment(context);
        DepartmentBean departmentBean = new InitDataController(context).getDepartment();
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        rq.addQueryStringParameter("departmentId", ""+departmentBean.getId());
        rq.addQueryStringParameter("startDate", startDate);
        rq.addQueryStringParameter("endDate", endDate);
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new ReturnCallBack(context) {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccessData(String data) {
                // Parsing and saving run in QueryClassDetailsByDepartment so the callback thread
                // is not blocked by the database writes.
                new QueryClassDetailsByDepartment().execute(data);
            }

            @Override
            public void onOtherStatusData(String excdata) {
                EventBus.getDefault().post(Common.EVENTBUS_QUERYCLASSDETAILSBYDEPARTMENT_SUCCESS);
            }
        });
    }
    
    /**
     * Sends the employee id together with the department and date range, using the same parameter
     * names as the other detail queries.
     */
    public void personalClassTotal(String employeId, String startDate, String endDate) {
        String url = URLs.personalClassTotal(context);
        DepartmentBean departmentBean = new InitDataController(context).getDepartment();
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        rq.addQueryStringParameter("employeId", employeId);
        rq.addQueryStringParameter("departmentId", ""+departmentBean.getId());
        rq.addQueryStringParameter("startDate", startDate);
        rq.addQueryStringParameter("endDate", endDate);
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new ReturnCallBack(context) {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccessData(String data) {
                if (data != null && !data.equals("[]")) {
                    Gson gson = GsonBuilderUtil.create();
                    List<PersonalTotalBean> list = gson.fromJson(data, new TypeToken<List<PersonalTotalBean>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                    }
                }
            }

            @Override
            public void onOtherStatusData(String excdata) {
            }
        });
    }
    
    /**
     * Calls the department URL but adds employeId to the parameters. It returns without sending
     * anything when no department row exists locally. startDate is final because the anonymous
     * callback captures it and passes it on to the task.
     */
    public void queryMyClassDetails(String employeId, final String startDate, String endDate) {
        String url = URLs.queryClassDetailsByDepartment(context);
        DepartmentBean departmentBean = new InitDataController(context).getDepartment();
        if (departmentBean == null) {
            return;
        }
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        rq.addQueryStringParameter("employeId", employeId);
        rq.addQueryStringParameter("departmentId", ""+departmentBean.getId());
        rq.addQueryStringParameter("startDate", startDate);
        rq.addQueryStringParameter("endDate", endDate);
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new ReturnCallBack(context) {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccessData(String data) {
                new QueryMyClassDetailsAsyncTask(startDate).execute(data);
                
            }

            @Override
            public void onOtherStatusData(String excdata) {
                EventBus.getDefault().post(Common.EVENTBUS_Q_MYCLASSDETAILS);
            }
        });
    }
    
    /**
     * Saves one user's detail rows in the background, then tells listeners which start date was
     * loaded.
     */
    public class QueryMyClassDetailsAsyncTask extends AsyncTask<String, Integer, Object> {

        String startDate=null;
        private QueryMyClassDetailsAsyncTask(String startDate) {
            this.startDate = startDate;
        }
        
        @Override
        protected Object doInBackground(String... params) {
            // An empty JSON array "[]" is treated like no data, so nothing is parsed or written.
            if (params[0] != null && !params[0].equals("[]")) {
                Gson gson = GsonBuilderUtil.create();
                List<ClassDetailsBean> list = gson.fromJson(params[0], new TypeToken<List<ClassDetailsBean>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    DbUtils db = appContext.getDbUtils();
                    try {
                        // saveAll is tried first. If it throws, each row is retried with
                        // saveOrUpdate and then with a plain save, and any error from those
                        // retries is ignored. A failure on one row therefore does not stop the
                        // rest from being stored.
                        db.saveAll(list);
                    } catch (DbException e) {
                        for (ClassDetailsBean cb : list) {
                            try {
                                db.saveOrUpdate(cb);
                            } catch (DbException e1) {
                                try {
                                    db.save(cb);
                                } catch (DbException e2) {
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, even when nothing was saved.
         */
        @Override
        protected void onPostExecute(Object result) {
            HashMap<Integer, Integer> hashMap = new HashMap<Integer, Integer>();
            // startDate must be a plain digit string, or Integer.parseInt throws
            // NumberFormatException here. The map carries it under the EVENTBUS_ADDDATA_TOMEMORY
            // key.
            hashMap.put(Common.EVENTBUS_ADDDATA_TOMEMORY, Integer.parseInt(startDate));
            EventBus.getDefault().post(hashMap);
            // The date-carrying map is posted before the completion constant, so subscribers see
            // the date first.
            EventBus.getDefault().post(Common.EVENTBUS_Q_MYCLASSDETAILS);
        }
    }
    
    /**
     * Same parse-and-save fallback as QueryMyClassDetailsAsyncTask, except that every failure is
     * logged. It ends with the department success event instead of a date map.
     */
    public class QueryClassDetailsByDepartment extends AsyncTask<String, Integer, Object> {

        @Override
        protected Object doInBackground(String... params) {
            if (params[0] != null && !params[0].equals("[]")) {
                Gson gson = GsonBuilderUtil.create();
                List<ClassDetailsBean> list = gson.fromJson(params[0], new TypeToken<List<ClassDetailsBean>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    DbUtils db = appContext.getDbUtils();
                    try {
                        db.saveAll(list);
                    } catch (DbException e) {
                        e.printStackTrace();
                        for (ClassDetailsBean cb : list) {
                            try {
                                db.saveOrUpdate(cb);
                            } catch (DbException e1) {
                                e1.printStackTrace();
                                try {
                                    db.save(cb);
                                } catch (DbException e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            EventBus.getDefault().post(Common.EVENTBUS_QUERYCLASSDETAILSBYDEPARTMENT_SUCCESS);
        }
    }
    
    /**
     * Returns the first department row, or null when the table is empty or the query throws.
     */
    public DepartmentBean getDepartment() {
        List<DepartmentBean> entity = null;
        try {
            entity = db.findAll(DepartmentBean.class);
            
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity != null && !entity.isEmpty() ? entity.get(0) : null;
    }
    
    /**
     * Replaces the local class table with the server list. A non-empty list is saved after the
     * table is dropped, so old rows never mix with the new ones. An empty or "[]" response only
     * drops the table.
     */
    public void queryClassAll() {
        String url = URLs.queryClassAll(context);
        DepartmentBean departmentBean = getDepartment();
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        rq.addQueryStringParameter("departmentId", ""+departmentBean.getId());
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new ReturnCallBack(context) {

            @Override
            public void onSuccessData(String data) {
                if (data != null && !data.equals("[]")) {
                    Gson gson = GsonBuilderUtil.create();
                    List<ClassBean> list = gson.fromJson(data, new TypeToken<List<ClassBean>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        DbUtils db = appContext.getDbUtils();
                        try {
                            db.dropTable(ClassBean.class);
                            db.saveAll(list);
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
                }
                // Posted whether or not the drop or save failed, since DbException is only logged.
                // A non-success status posts nothing.
                EventBus.getDefault().post(Common.EVENTBUS_Q_ALLCLASS_SUCCESS);
            }

            @Override
            public void onOtherStatusData(String excdata) {

            }
        });
    }
}
