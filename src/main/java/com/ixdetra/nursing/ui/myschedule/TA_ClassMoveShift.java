/*
 * Lets the user request a shift swap for the date passed in the "currentClickDate" extra. onCreate
 * loads the user's own assignments for that date, then lists every non-deleted shift except the
 * ones the user already works that day. Picking a shift refills the person spinner with the other
 * employees assigned to it on that date, or shows a disabled one-item placeholder. The apply
 * button runs checkInfo, which builds an ApplyClassBean. applyData wraps it in a JSON message
 * addressed to the chosen colleague, or to the department leader when there is none, and posts it
 * to the message endpoint. todayClassDetails has to be loaded before the shift list is filtered,
 * because the filter reads it.
 */
package com.ixdetra.nursing.ui.myschedule;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.ApplyClassBean;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.bean.ClassDetailsBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.ClassController;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.http.entity.StringEntity;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TA_ClassMoveShift extends NA_ToolbarActivity {
    @ViewInject(R.id.et_moveshiftperson)
    AppCompatSpinner et_moveshiftperson;
    @ViewInject(R.id.et_moveshifttime)
    EditText et_moveshifttime;
    @ViewInject(R.id.et_moveclassshift)
    AppCompatSpinner et_moveclassshift;
    @ViewInject(R.id.et_reason)
    EditText et_reason;
    @ViewInject(R.id.btn_apply)
    Button btn_apply;
    ClassController classController;
    List<ClassBean> classBeans;
    /**
     * Candidates in the same order as the person spinner. It is null while the placeholder is
     * shown, and checkInfo reads both null and empty as "no swap partner".
     */
    List<EmployesBean> employesBeanList;
    EmployesController employesController;
    EmployesBean myEmployesBean;
    String localdate;
    /**
     * Parsed once and used both for the displayed yyyy-MM-dd text and for the yyyyMMdd integer
     * date used in lookups.
     */
    DateTime dateTime1;
    /**
     * The user's own assignments on the chosen date. deleteClassByUserSelf reads them to hide the
     * user's own shifts.
     */
    List<ClassDetailsBean> todayClassDetails;

    @Override
    protected int getLayoutResource() {
        return R.layout.apply_moveclass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("申请调班");
        setToolbarBackClose(R.mipmap.tab_back);
        localdate = getIntent().getStringExtra("currentClickDate");
        dateTime1 = DateTime.parse(localdate);
        et_moveshifttime.setText(dateTime1.toString("yyyy-MM-dd"));
        classController = new ClassController(this);
        employesController = new EmployesController(this);
        myEmployesBean = employesController.getEmployeByUserId(appContext.getUserBean().getId());
        // If the user has no employee record, todayClassDetails stays null and no shift is hidden.
        if (myEmployesBean != null) {
            todayClassDetails = classController.getClassDateByEmployeId(myEmployesBean.getId(), Integer.parseInt((dateTime1.toString("yyyyMMdd"))));
            if (todayClassDetails != null && todayClassDetails.size() > 0) {

            }
        }
        classBeans = classController.getAllClassesExcDelete();
        if (classBeans != null) {
            // Filtering comes before the names are built, so spinner positions line up with the
            // filtered classBeans.
            deleteClassByUserSelf(classBeans);
            ListIterator<ClassBean> iter = classBeans.listIterator();
            String[] mItems = new String[classBeans.size()];
            int i = 0;
            while (iter.hasNext()) {
                mItems[i] = iter.next().getName();
                i++;
            }
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            et_moveclassshift.setAdapter(adapter);
            et_moveclassshift.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // A new list is made on every selection, so candidates from the previously
                    // picked shift never carry over.
                    employesBeanList = new ArrayList<EmployesBean>();
                    // Finds everyone assigned to the picked shift on the same date.
                    List<ClassDetailsBean> classDetails = classController.getClassDateByClassId(classBeans.get(pos).getId(), Integer.parseInt((dateTime1.toString("yyyyMMdd"))));
                    if (classDetails != null && classDetails.size() > 0) {
                        for (ClassDetailsBean cb : classDetails) {
                            EmployesBean eb = employesController.getEmployesBeanById(cb.getEmployeId());
                            // Assignments whose employee is not found locally are skipped.
                            if (eb != null) {
                                employesBeanList.add(eb);
                            }
                        }
                        if (employesBeanList.size() > 0) {
                            // The current user is removed after the size check. If the user was
                            // the only one on that shift, the list ends up empty and the spinner
                            // gets an empty adapter. checkInfo then treats that case as having no
                            // partner.
                            deletelistByUserSelf(employesBeanList);
                            ListIterator<EmployesBean> iter = employesBeanList.listIterator();
                            String[] mItems = new String[employesBeanList.size()];
                            int i = 0;
                            while (iter.hasNext()) {
                                mItems[i] = iter.next().getRealName();
                                i++;
                            }
                            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(TA_ClassMoveShift.this, android.R.layout.simple_spinner_item, mItems);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            et_moveshiftperson.setAdapter(adapter);
                            et_moveshiftperson.setEnabled(true);
                            et_moveshiftperson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {


                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                }
                            });
                        } else {
                            // Null marks that no partner exists, so checkInfo sends the request
                            // without a target employee.
                            employesBeanList = null;
                            String[] mItems = new String[1];
                            mItems[0] = "该班次无调班对象";
                            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(TA_ClassMoveShift.this, android.R.layout.simple_spinner_item, mItems);
                            et_moveshiftperson.setAdapter(adapter);
                            et_moveshiftperson.setEnabled(false);
                        }

                    } else {
                        employesBeanList = null;
                        String[] mItems = new String[1];
                        mItems[0] = "该班次无调班对象";
                        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(TA_ClassMoveShift.this, android.R.layout.simple_spinner_item, mItems);
                        et_moveshiftperson.setAdapter(adapter);
                        et_moveshiftperson.setEnabled(false);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }

    }

    /**
     * Removes each entry whose userId equals the signed-in user's id. Entries with a null userId
     * are kept.
     */
    private void deletelistByUserSelf(List<EmployesBean> nurseShiftModels) {//排除自己
        Iterator<EmployesBean> iter = nurseShiftModels.iterator();
        while (iter.hasNext()) {
            EmployesBean eb = iter.next();
            if (eb.getUserId() != null && eb.getUserId().equals(appContext.getUserBean().getId())) {
                iter.remove();
            }
        }
    }

    /**
     * Drops each shift whose id matches the classId of any of the user's assignments that day. For
     * example, an assignment with classId 3 hides the shift with id 3.
     */
    private void deleteClassByUserSelf(List<ClassBean> nurseShiftModels) {//排除自己排的班次
        Iterator<ClassBean> iter = nurseShiftModels.iterator();
        while (iter.hasNext()) {
            ClassBean eb = iter.next();
            if (todayClassDetails != null && todayClassDetails.size() > 0) {
                for (ClassDetailsBean detailsBean : todayClassDetails) {
                    if (detailsBean.getClassId() != null && detailsBean.getClassId().equals(eb.getId())) {
                        iter.remove();
                    }
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (item.getOrder() == 0) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void applyData(ApplyClassBean sendContent) {
        JSONArray ja = new JSONArray();
        // A null userId means no colleague was chosen, so the single recipient becomes the leader
        // of the department returned by InitDataController.
        if (sendContent.getUserId() == null) {//没有调班对象时发给部门负责人
            InitDataController initDataController = new InitDataController(this);
            ja.put(initDataController.getDepartment().getLeaderId());
        } else {
            ja.put(sendContent.getUserId());
        }
        Gson gson = GsonBuilderUtil.create();
        // The bean is serialised to a string and embedded as the string value of "content", so the
        // receiver must parse that value as JSON again.
        String content = gson.toJson(sendContent);
        JSONObject jo = new JSONObject();
        try {
            jo.put("msgType", 2001);
            jo.put("content", content);
            // toUserIds is always a one-element array.
            jo.put("toUserIds", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = URLs.sendMessage(this);
        RequestParams rq = new RequestParams();
        rq.addHeader("Content-Type", "application/json");
        try {
            StringEntity entity = new StringEntity(jo.toString(), "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
        }
        // The access token goes in the query string, not in the JSON body.
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                // Success only informs the user and closes the screen; nothing is written to the
                // local database here.
                UIHelper.ToastMessageShow("提交成功,请等待审核!");
                MobclickAgent.onEventValue(appContext, "ClassMoveShift", null, 1);
                finish();
            }

            @Override
            public void onOtherStatusData(String excdata) {

            }
        });


    }


    @OnClick(R.id.btn_apply)
    public void btn_apply(View v) {
        checkInfo();
    }

    private void checkInfo() {
        ApplyClassBean acb = new ApplyClassBean();
        // The apply date comes from the displayed field text, which onCreate set in yyyy-MM-dd
        // form.
        acb.setApplyDate(et_moveshifttime.getText().toString());
        if (classBeans != null && classBeans.size() > 0) {
            // The selected position indexes the filtered classBeans, because the spinner was built
            // from that same list.
            acb.setApplyClassId(classBeans.get(et_moveclassshift.getSelectedItemPosition()).getId());
            // The reason is required; whitespace alone is rejected, and the trimmed text is what
            // gets stored.
            if (TextUtils.isEmpty(et_reason.getText().toString().trim())) {
                et_reason.setError("请输入调班原因");
            } else {
                acb.setApplyReason(et_reason.getText().toString().trim());
                if (employesBeanList != null && employesBeanList.size() > 0) {
                    // The person spinner and employesBeanList share ordering, so the same position
                    // gives both the employee id and the user id used as the recipient.
                    acb.setApplyEmployeId(employesBeanList.get(et_moveshiftperson.getSelectedItemPosition()).getId());
                    acb.setUserId(employesBeanList.get(et_moveshiftperson.getSelectedItemPosition()).getUserId());
                } else {
                    acb.setApplyEmployeId(null);
                    acb.setUserId(null);
                    // Prefixing the reason marks a request made without a swap partner, which
                    // applyData sends to the department leader.
                    acb.setApplyReason("(无调班对象调班)" + acb.getApplyReason());
                }
                applyData(acb);
            }
        } else {
            UIHelper.ToastMessageShow("没有可选班次");
        }


    }
}
